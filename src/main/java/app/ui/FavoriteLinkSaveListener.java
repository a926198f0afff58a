package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Dialog button that adds or removes a file favorite in fileFavoritesPrefs.
 */
public final class FavoriteLinkSaveListener implements DialogInterface.OnClickListener {
    public final BeltatorActivity activity;
    public final boolean isRemoval;
    public final String itemKey;
    public final String kind;
    public final String url;
    public final String title;
    public final String label;
    public final String extra;

    public FavoriteLinkSaveListener(BeltatorActivity beltatorActivity, boolean z, String str, String str2, String str3, String str4, String str5, String str6) {
        this.activity = beltatorActivity;
        this.isRemoval = z;
        this.itemKey = str;
        this.kind = str2;
        this.url = str3;
        this.title = str4;
        this.label = str5;
        this.extra = str6;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        BeltatorActivity beltatorActivity = this.activity;
        SharedPreferences.Editor editorEdit = beltatorActivity.fileFavoritesPrefs().edit();
        if (this.isRemoval) {
            editorEdit.remove(this.itemKey);
        } else {
            String str = this.kind;
            String str2 = this.url;
            String str3 = this.title;
            String str4 = this.label;
            String str5 = this.extra;
            // These sources need a direct link resolved before the favorite can be stored.
            if (str.equals("ws") || (str.equals("skt") && BeltatorActivity.isSktorrentVideoUrl(str2))) {
                TextView textView = beltatorActivity.status;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText(beltatorActivity.localized("Získavam priamy odkaz: " + str4, "Získávám přímý odkaz: " + str4, "Közvetlen hivatkozás lekérése: " + str4));
                // The resolving runs on a new thread, and the method returns before commit.
                // Nothing in this editor is written for these kinds.
                new Thread(new StreamOpenTask(str, beltatorActivity, str3, str2, str4, str5)).start();
                return;
            }
            // When this check holds, the status reports a missing direct playback link and nothing
            // is saved.
            if (StringsKt.isBlank(str2)) {
                TextView textView2 = beltatorActivity.status;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView2.setText(beltatorActivity.localized(str4 + ": chýba priamy prehrávací odkaz", str4 + ": chybí přímý odkaz pro přehrávání", str4 + ": hiányzik a közvetlen lejátszási hivatkozás"));
                return;
            }
            editorEdit.putString(this.itemKey, BeltatorActivity.buildFavoriteJson(str, str3, str4, str2, str5).toString());
        }
        // Removal reaches this commit too. A failure only sets the status text.
        if (!editorEdit.commit()) {
            TextView textView3 = beltatorActivity.status;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            textView3.setText(beltatorActivity.localized("Nepodarilo sa uložiť obľúbený súbor", "Nepodařilo se uložit oblíbený soubor", "Nem sikerült menteni a kedvenc fájlt"));
        }
        // Only the favorites view reloads. Unlike poster favorites, other views are not refreshed.
        if (Intrinsics.areEqual(beltatorActivity.currentType, "favorites")) {
            beltatorActivity.loadMore(true);
        }
    }
}
