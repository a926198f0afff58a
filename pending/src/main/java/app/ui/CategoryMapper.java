package app.ui;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates category labels word by word into the UI language: Slovak, Czech or Hungarian.
 */
public abstract class CategoryMapper {

    /**
     * Keys are lowercase and accent-free. Every value in KEY_BY_ALIAS must be a key here, or words
     * with that alias stay untranslated.
     */
    public static final Object NAMES_BY_KEY = v1.t_2.t0(new u1.b_2("slovenske", new LocalizedNames("Slovenské", "Slovenské", "Szlovák")), new u1.b_2("ceske", new LocalizedNames("České", "České", "Cseh")), new u1.b_2("madarske", new LocalizedNames("Maďarské", "Maďarské", "Magyar")), new u1.b_2("spravy", new LocalizedNames("Správy", "Zprávy", "Hírek")), new u1.b_2("sport", new LocalizedNames("Šport", "Sport", "Sport")), new u1.b_2("sportove", new LocalizedNames("Športové", "Sportovní", "Sport")), new u1.b_2("dokumentarne", new LocalizedNames("Dokumentárne", "Dokumentární", "Dokumentum")), new u1.b_2("detske", new LocalizedNames("Detské", "Dětské", "Gyerek")), new u1.b_2("filmove", new LocalizedNames("Filmové", "Filmové", "Film")), new u1.b_2("filmy", new LocalizedNames("Filmy", "Filmy", "Filmek")), new u1.b_2("hudobne", new LocalizedNames("Hudobné", "Hudební", "Zenei")), new u1.b_2("hudba", new LocalizedNames("Hudba", "Hudba", "Zene")), new u1.b_2("regionalne", new LocalizedNames("Regionálne", "Regionální", "Regionális")), new u1.b_2("zahranicne", new LocalizedNames("Zahraničné", "Zahraniční", "Külföldi")), new u1.b_2("vseobecne", new LocalizedNames("Všeobecné", "Všeobecné", "Általános")), new u1.b_2("ostatne", new LocalizedNames("Ostatné", "Ostatní", "Egyéb")), new u1.b_2("kanaly", new LocalizedNames("Kanály", "Kanály", "Csatornák")));

    /**
     * Aliases are normalized spellings from all three languages. Each key also maps to itself, so
     * the Slovak form matches too. Example: "Szlovák" normalizes to "szlovak", which maps to
     * "slovenske".
     */
    public static final Object KEY_BY_ALIAS = v1.t_2.t0(new u1.b_2("slovenske", "slovenske"), new u1.b_2("szlovak", "slovenske"), new u1.b_2("ceske", "ceske"), new u1.b_2("cseh", "ceske"), new u1.b_2("madarske", "madarske"), new u1.b_2("magyar", "madarske"), new u1.b_2("spravy", "spravy"), new u1.b_2("zpravy", "spravy"), new u1.b_2("hirek", "spravy"), new u1.b_2("sport", "sport"), new u1.b_2("sportove", "sportove"), new u1.b_2("sportovni", "sportove"), new u1.b_2("dokumentarne", "dokumentarne"), new u1.b_2("dokumentarni", "dokumentarne"), new u1.b_2("dokumentum", "dokumentarne"), new u1.b_2("detske", "detske"), new u1.b_2("gyerek", "detske"), new u1.b_2("filmove", "filmove"), new u1.b_2("film", "filmove"), new u1.b_2("filmy", "filmy"), new u1.b_2("filmek", "filmy"), new u1.b_2("hudobne", "hudobne"), new u1.b_2("hudebni", "hudobne"), new u1.b_2("zenei", "hudobne"), new u1.b_2("hudba", "hudba"), new u1.b_2("zene", "hudba"), new u1.b_2("regionalne", "regionalne"), new u1.b_2("regionalni", "regionalne"), new u1.b_2("regionalis", "regionalne"), new u1.b_2("zahranicne", "zahranicne"), new u1.b_2("zahranicni", "zahranicne"), new u1.b_2("kulfoldi", "zahranicne"), new u1.b_2("vseobecne", "vseobecne"), new u1.b_2("altalanos", "vseobecne"), new u1.b_2("ostatne", "ostatne"), new u1.b_2("ostatni", "ostatne"), new u1.b_2("egyeb", "ostatne"), new u1.b_2("kanaly", "kanaly"), new u1.b_2("csatornak", "kanaly"));

    public static String localizeCategory(h.k_2 activityHost, String str) {
        Iterable iterableSingletonListOf;
        G1.g_2.e(str, "original");
        // The two fixed labels use exact, case-sensitive matches and go straight to string
        // resources, skipping word translation.
        if (str.equals("Všetky")) {
            String string = activityHost.getString(2131755040);
            G1.g_2.d(string, "getString(...)");
            return string;
        }
        if (str.equals("Obľúbené")) {
            String string2 = activityHost.getString(2131755175);
            G1.g_2.d(string2, "getString(...)");
            return string2;
        }
        Locale localeD = org.videolan.libvlc.a_2.d(activityHost.getResources().getConfiguration().getLocales());
        String language;
        String string3;
        // Only the language code matters. With no locale, it becomes "" and falls through to
        // Slovak.
        if (localeD != null && (language = localeD.getLanguage()) != null) {
            Locale locale = Locale.ROOT;
            G1.g_2.d(locale, "ROOT");
            string3 = language.toLowerCase(locale);
            G1.g_2.d(string3, "toLowerCase(...)");
        } else {
            string3 = null;
        }
        if (string3 == null) {
            string3 = "";
        }
        int iHashCode = string3.hashCode();
        String str2 = "sk";
        // Both "cs" and "cz" select Czech. Every language other than "hu" gets Slovak.
        if (iHashCode == 3184 ? string3.equals("cs") : iHashCode == 3191 && string3.equals("cz")) {
            str2 = "cs";
        } else if (iHashCode == 3341 && string3.equals("hu")) {
            str2 = "hu";
        }
        String string4 = K1.i.n0(str).toString();
        Pattern patternCompile = Pattern.compile("\\s+");
        G1.g_2.d(patternCompile, "compile(...)");
        G1.g_2.e(string4, "input");
        K1.i.c0(0);
        // Splits on runs of whitespace; a label with no whitespace becomes a single word.
        Matcher matcher = patternCompile.matcher(string4);
        if (!matcher.find()) {
            iterableSingletonListOf = o.c_2.H(string4.toString());
        } else {
            ArrayList arrayList = new ArrayList(10);
            int iEnd = 0;
            do {
                arrayList.add(string4.subSequence(iEnd, matcher.start()).toString());
                iEnd = matcher.end();
            } while (matcher.find());
            arrayList.add(string4.subSequence(iEnd, string4.length()).toString());
            iterableSingletonListOf = arrayList;
        }
        ArrayList arrayList2 = new ArrayList(v1.k_2.i0(iterableSingletonListOf));
        Iterator it = iterableSingletonListOf.iterator();
        boolean translated = false;
        // Each word is reduced to a plain ASCII key and replaced by its localized name when known.
        while (it.hasNext()) {
            String word = (String) it.next();
            Object aliases = KEY_BY_ALIAS;
            String string5 = K1.i.n0(word).toString();
            Locale locale2 = Locale.ROOT;
            G1.g_2.d(locale2, "ROOT");
            String lowerCase2 = string5.toLowerCase(locale2);
            G1.g_2.d(lowerCase2, "toLowerCase(...)");
            // NFD decomposition followed by removing \p{Mn} marks strips diacritics. Example:
            // "Maďarské" becomes "madarske".
            String strNormalize = Normalizer.normalize(lowerCase2, Normalizer.Form.NFD);
            G1.g_2.d(strNormalize, "normalize(...)");
            Pattern patternMarks = Pattern.compile("\\p{Mn}+");
            G1.g_2.d(patternMarks, "compile(...)");
            String strStripped = patternMarks.matcher(strNormalize).replaceAll("");
            G1.g_2.d(strStripped, "replaceAll(...)");
            // These two letters have no NFD decomposition, so they are mapped by hand.
            String strReplaced = K1.q_2.P(K1.q_2.P(K1.q_2.P(K1.q_2.P(strStripped, "\u0111", "d"), "\u0142", "l"), "_", " "), "-", " ");
            Pattern patternSpaces = Pattern.compile("\\s+");
            G1.g_2.d(patternSpaces, "compile(...)");
            String strKey = patternSpaces.matcher(strReplaced).replaceAll(" ");
            G1.g_2.d(strKey, "replaceAll(...)");
            String categoryKey = (String) ((Map) aliases).get(strKey);
            LocalizedNames localizedNames;
            if (categoryKey != null) {
                localizedNames = (LocalizedNames) ((Map) NAMES_BY_KEY).get(categoryKey);
            } else {
                localizedNames = null;
            }
            // An unknown word is kept in its original spelling, not its normalized key.
            if (localizedNames != null) {
                word = str2.equals("cs") ? localizedNames.cs : str2.equals("hu") ? localizedNames.hu : localizedNames.sk;
                translated = true;
            }
            arrayList2.add(word);
        }
        // If any word matched, words are rejoined with single spaces. Example: "Filmy  HD" under
        // Hungarian gives "Filmek HD". Otherwise the original text is returned, so its spacing is
        // kept.
        if (translated) {
            return v1.i.p0(arrayList2, " ", null, null, null, 62);
        }
        return K1.i.n0(str).toString();
    }
}
