/*
 * Turns a category label into the app's language. Two fixed labels map to string resources. Any
 * other label is split into words, and each word is reduced to an accent-free lowercase key. That
 * key is looked up through an alias table to a canonical key, and then through a name table to its
 * Slovak, Czech or Hungarian form. The language comes from the first locale of the activity's
 * configuration, with Slovak as the fallback. If no word is known, the trimmed input is returned,
 * so unknown labels keep their own spacing.
 */
package app.ui;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CategoryMapper {

    /**
     * Canonical key to its three display names. Keys are accent-free lowercase words and must
     * match the values of KEY_BY_ALIAS for a lookup to succeed. The field is typed as Object and
     * cast to Map where it is read.
     */
    public static final Object NAMES_BY_KEY = MapsKt.mapOf(new Pair("slovenske", new LocalizedNames("Slovenské", "Slovenské", "Szlovák")), new Pair("ceske", new LocalizedNames("České", "České", "Cseh")), new Pair("madarske", new LocalizedNames("Maďarské", "Maďarské", "Magyar")), new Pair("spravy", new LocalizedNames("Správy", "Zprávy", "Hírek")), new Pair("sport", new LocalizedNames("Šport", "Sport", "Sport")), new Pair("sportove", new LocalizedNames("Športové", "Sportovní", "Sport")), new Pair("dokumentarne", new LocalizedNames("Dokumentárne", "Dokumentární", "Dokumentum")), new Pair("detske", new LocalizedNames("Detské", "Dětské", "Gyerek")), new Pair("filmove", new LocalizedNames("Filmové", "Filmové", "Film")), new Pair("filmy", new LocalizedNames("Filmy", "Filmy", "Filmek")), new Pair("hudobne", new LocalizedNames("Hudobné", "Hudební", "Zenei")), new Pair("hudba", new LocalizedNames("Hudba", "Hudba", "Zene")), new Pair("regionalne", new LocalizedNames("Regionálne", "Regionální", "Regionális")), new Pair("zahranicne", new LocalizedNames("Zahraničné", "Zahraniční", "Külföldi")), new Pair("vseobecne", new LocalizedNames("Všeobecné", "Všeobecné", "Általános")), new Pair("ostatne", new LocalizedNames("Ostatné", "Ostatní", "Egyéb")), new Pair("kanaly", new LocalizedNames("Kanály", "Kanály", "Csatornák")));

    /**
     * Normalized word to canonical key. Each canonical key maps to itself, plus Czech and
     * Hungarian spellings; for example both "hirek" and "zpravy" lead to "spravy". Entries must
     * already be in the normalized form: lowercase, no accents.
     */
    public static final Object KEY_BY_ALIAS = MapsKt.mapOf(new Pair("slovenske", "slovenske"), new Pair("szlovak", "slovenske"), new Pair("ceske", "ceske"), new Pair("cseh", "ceske"), new Pair("madarske", "madarske"), new Pair("magyar", "madarske"), new Pair("spravy", "spravy"), new Pair("zpravy", "spravy"), new Pair("hirek", "spravy"), new Pair("sport", "sport"), new Pair("sportove", "sportove"), new Pair("sportovni", "sportove"), new Pair("dokumentarne", "dokumentarne"), new Pair("dokumentarni", "dokumentarne"), new Pair("dokumentum", "dokumentarne"), new Pair("detske", "detske"), new Pair("gyerek", "detske"), new Pair("filmove", "filmove"), new Pair("film", "filmove"), new Pair("filmy", "filmy"), new Pair("filmek", "filmy"), new Pair("hudobne", "hudobne"), new Pair("hudebni", "hudobne"), new Pair("zenei", "hudobne"), new Pair("hudba", "hudba"), new Pair("zene", "hudba"), new Pair("regionalne", "regionalne"), new Pair("regionalni", "regionalne"), new Pair("regionalis", "regionalne"), new Pair("zahranicne", "zahranicne"), new Pair("zahranicni", "zahranicne"), new Pair("kulfoldi", "zahranicne"), new Pair("vseobecne", "vseobecne"), new Pair("altalanos", "vseobecne"), new Pair("ostatne", "ostatne"), new Pair("ostatni", "ostatne"), new Pair("egyeb", "ostatne"), new Pair("kanaly", "kanaly"), new Pair("csatornak", "kanaly"));

    public static String localizeCategory(AppCompatActivity activity, String original) {
        Iterable words;
        Intrinsics.checkNotNullParameter(original, "original");
        // These two labels are matched exactly, before any trimming, so " Všetky" with a leading
        // space falls through to the word lookup instead.
        if (original.equals("Všetky")) {
            String allLabel = activity.getString(2131755040);
            Intrinsics.checkNotNullExpressionValue(allLabel, "getString(...)");
            return allLabel;
        }
        if (original.equals("Obľúbené")) {
            String favoritesLabel = activity.getString(2131755175);
            Intrinsics.checkNotNullExpressionValue(favoritesLabel, "getString(...)");
            return favoritesLabel;
        }
        Locale firstLocale = activity.getResources().getConfiguration().getLocales().get(0);
        String language;
        String languageCode;
        if (firstLocale != null && (language = firstLocale.getLanguage()) != null) {
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            languageCode = language.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(languageCode, "toLowerCase(...)");
        } else {
            languageCode = null;
        }
        // With no usable locale the code is "", which matches none of the cases below and so
        // leaves Slovak.
        if (languageCode == null) {
            languageCode = "";
        }
        int hashCode = languageCode.hashCode();
        String lang = "sk";
        // The hash comparison is only a quick pre-test; equals decides. Both "cs" and "cz" select
        // Czech, "hu" selects Hungarian, and any other code, such as "en", keeps Slovak.
        if (hashCode == 3184 ? languageCode.equals("cs") : hashCode == 3191 && languageCode.equals("cz")) {
            lang = "cs";
        } else if (hashCode == 3341 && languageCode.equals("hu")) {
            lang = "hu";
        }
        String trimmed = StringsKt.trim(original).toString();
        Pattern patternCompile = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
        Intrinsics.checkNotNullParameter(trimmed, "input");
        // Splits on runs of whitespace and keeps the text between matches. With no match the whole
        // trimmed string is the single word, so an empty input yields one empty word that no alias
        // matches.
        Matcher matcher = patternCompile.matcher(trimmed);
        if (!matcher.find()) {
            words = CollectionsKt.listOf(trimmed.toString());
        } else {
            ArrayList arrayList = new ArrayList(10);
            int iEnd = 0;
            do {
                arrayList.add(trimmed.subSequence(iEnd, matcher.start()).toString());
                iEnd = matcher.end();
            } while (matcher.find());
            // The text after the last separator is added after the loop, so "Filmy  Detske" gives
            // ["Filmy", "Detske"].
            arrayList.add(trimmed.subSequence(iEnd, trimmed.length()).toString());
            words = arrayList;
        }
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(words, 10));
        Iterator it = words.iterator();
        // Set once any word is replaced; it decides between the rebuilt string and the original.
        boolean translated = false;
        // Each word is reduced to a plain ASCII key and replaced by its localized name when known.
        while (it.hasNext()) {
            String word = (String) it.next();
            Object aliases = KEY_BY_ALIAS;
            String trimmedWord = StringsKt.trim(word).toString();
            Locale locale2 = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale2, "ROOT");
            String lowerWord = trimmedWord.toLowerCase(locale2);
            Intrinsics.checkNotNullExpressionValue(lowerWord, "toLowerCase(...)");
            // NFD splits accented letters into a base letter plus combining marks, and the \p{Mn}
            // pass deletes the marks: "správy" becomes "spravy", which maps to the key "spravy".
            String strNormalize = Normalizer.normalize(lowerWord, Normalizer.Form.NFD);
            Intrinsics.checkNotNullExpressionValue(strNormalize, "normalize(...)");
            Pattern patternMarks = Pattern.compile("\\p{Mn}+");
            Intrinsics.checkNotNullExpressionValue(patternMarks, "compile(...)");
            String strStripped = patternMarks.matcher(strNormalize).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(strStripped, "replaceAll(...)");
            // Stroked letters have no decomposition, so they are mapped by hand. Underscores and
            // hyphens become spaces, so "a-b" yields the key "a b", which matches only an alias
            // that contains a space.
            String strReplaced = strStripped.replace("\u0111", "d").replace("\u0142", "l").replace("_", " ").replace("-", " ");
            Pattern patternSpaces = Pattern.compile("\\s+");
            Intrinsics.checkNotNullExpressionValue(patternSpaces, "compile(...)");
            String strKey = patternSpaces.matcher(strReplaced).replaceAll(" ");
            Intrinsics.checkNotNullExpressionValue(strKey, "replaceAll(...)");
            // Two-step lookup: alias to canonical key, then key to names. A miss at either step
            // leaves the word as it was.
            String categoryKey = (String) ((Map) aliases).get(strKey);
            LocalizedNames localizedNames;
            if (categoryKey != null) {
                localizedNames = (LocalizedNames) ((Map) NAMES_BY_KEY).get(categoryKey);
            } else {
                localizedNames = null;
            }
            if (localizedNames != null) {
                // The output comes from the table, so input casing is not kept: in Czech, "SPRÁVY"
                // becomes "Zprávy".
                word = lang.equals("cs") ? localizedNames.cs : lang.equals("hu") ? localizedNames.hu : localizedNames.sk;
                translated = true;
            }
            result.add(word);
        }
        if (translated) {
            // Words are rejoined with single spaces, so any run of whitespace between them
            // collapses to one.
            return String.join(" ", result);
        }
        return StringsKt.trim(original).toString();
    }
}
