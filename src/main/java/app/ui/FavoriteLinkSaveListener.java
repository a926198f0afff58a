/*
 * Handles the confirm button of a file favorite dialog on BeltatorActivity. Removal deletes
 * itemKey from fileFavoritesPrefs. Adding normally stores the JSON from buildFavoriteJson. Two
 * cases differ: "ws" links and sktorrent video URLs go to a StreamOpenTask thread instead, and a
 * blank url only shows a message. Each status message is passed to localized in three language
 * variants. After a commit, loadMore(true) reloads the list if the favorites view is showing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FavoriteLinkSaveListener implements DialogInterface.OnClickListener {
    public final BeltatorActivity activity;
    public final boolean isRemoval;
    public final String itemKey;
    public final String provider;
    public final String url;
    public final String ident;
    public final String title;
    public final String origin;

    public FavoriteLinkSaveListener(BeltatorActivity activity, boolean isRemoval, String itemKey, String provider, String url, String ident, String title, String origin) {
        this.activity = activity;
        this.isRemoval = isRemoval;
        this.itemKey = itemKey;
        this.provider = provider;
        this.url = url;
        this.ident = ident;
        this.title = title;
        this.origin = origin;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The early returns, for stream resolving and for a blank url, skip both the commit and
        // the favorites reload.
        BeltatorActivity beltatorActivity = this.activity;
        SharedPreferences.Editor editor = beltatorActivity.fileFavoritesPrefs().edit();
        if (this.isRemoval) {
            editor.remove(this.itemKey);
        } else {
            String provider = this.provider;
            String url = this.url;
            String ident = this.ident;
            String title = this.title;
            String origin = this.origin;
            // These sources need a direct link resolved before the favorite can be stored.
            if (provider.equals("ws") || (provider.equals("skt") && BeltatorActivity.isSktorrentVideoUrl(url))) {
                TextView textView = beltatorActivity.status;
                // status is null until the activity assigns it. Reading it earlier throws
                // UninitializedPropertyAccessException, so the throw null that follows never runs.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView.setText(beltatorActivity.localized("Získavam priamy odkaz: " + title, "Získávám přímý odkaz: " + title, "Közvetlen hivatkozás lekérése: " + title));
                // The resolving runs on a new thread, and the method returns before commit.
                // Nothing in this editor is written for these providers.
                new Thread(new StreamOpenTask(provider, beltatorActivity, ident, url, title, origin)).start();
                return;
            }
            // isBlank is true both for an empty url and for one of only whitespace, so neither is
            // saved.
            if (StringsKt.isBlank(url)) {
                TextView textView2 = beltatorActivity.status;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                textView2.setText(beltatorActivity.localized(title + ": chýba priamy prehrávací odkaz", title + ": chybí přímý odkaz pro přehrávání", title + ": hiányzik a közvetlen lejátszási hivatkozás"));
                return;
            }
            editor.putString(this.itemKey, BeltatorActivity.buildFavoriteJson(provider, ident, title, url, origin).toString());
        }
        // commit writes synchronously on this thread and returns false on failure, which is what
        // lets the dialog report a failed save. The same check covers a removal.
        if (!editor.commit()) {
            TextView textView3 = beltatorActivity.status;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            textView3.setText(beltatorActivity.localized("Nepodarilo sa uložiť obľúbený súbor", "Nepodařilo se uložit oblíbený soubor", "Nem sikerült menteni a kedvenc fájlt"));
        }
        if (Intrinsics.areEqual(beltatorActivity.currentType, "favorites")) {
            beltatorActivity.loadMore(true);
        }
    }
}
