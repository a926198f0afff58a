/*
 * Resolves a playable URL for one item and passes the outcome to the UI thread through
 * runOnUiThread. On success it runs SaveFavoriteTask with the URL and the item's details; on any
 * Exception it runs StatusTextUpdater with code 4 and the exception. The "ws" source needs saved
 * credentials and looks up the file link by ident with the session token, while "skt" resolves
 * pageUrl through the activity. Any other source, a missing session or a blank URL becomes an
 * exception with a localized message, so it takes the same error path.
 */
package app.ui;

import eu.belvavo.app.BeltatorActivity;
import app.webshare.WebshareUtils;
import kotlin.text.StringsKt;

public final class StreamOpenTask implements Runnable {
    public final String source;
    public final BeltatorActivity activity;
    public final String ident;
    public final String pageUrl;
    public final String title;
    public final String origin;

    public StreamOpenTask(String source, BeltatorActivity activity, String ident, String pageUrl, String title, String origin) {
        this.source = source;
        this.activity = activity;
        this.ident = ident;
        this.pageUrl = pageUrl;
        this.title = title;
        this.origin = origin;
    }

    @Override
    public final void run() {
        String source = this.source;
        BeltatorActivity activity = this.activity;
        String title = this.title;
        String origin = this.origin;
        try {
            String url;
            // A null source throws NullPointerException here, and the catch below reports it like
            // any other failure.
            if (source.equals("ws")) {
                Session session = WebshareUtils.loadSavedCredentials(activity);
                if (session == null) {
                    throw new IllegalStateException(activity.localized("Webshare: neprihlásený", "Webshare: nepřihlášen", "Webshare: nincs bejelentkezve"));
                }
                url = WebshareUtils.getFileLink(this.ident, session.token);
            } else {
                if (!source.equals("skt")) {
                    throw new IllegalArgumentException(activity.localized("Neznámy zdroj", "Neznámý zdroj", "Ismeretlen forrás"));
                }
                url = activity.resolveVideoSource(this.pageUrl);
            }
            if (StringsKt.isBlank(url)) {
                throw new IllegalStateException(activity.localized("Prázdny prehrávací odkaz", "Prázdný odkaz pro přehrávání", "Üres lejátszási hivatkozás"));
            }
            activity.runOnUiThread(new SaveFavoriteTask(activity, source, this.ident, title, url, origin, this.pageUrl));
        } catch (Exception e) {
            activity.runOnUiThread(new StatusTextUpdater(4, activity, e));
        }
    }
}
