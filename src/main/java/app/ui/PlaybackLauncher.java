/*
 * Receives the resume position in milliseconds and starts playback. Kind 0 launches
 * BeltatorPlayerActivity with the URL, title, a "skt_"-prefixed file identifier and the start
 * time. Kind 1 hands the FastShare file, account, start time and title to the activity's
 * resolveFastShare.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import eu.belvavo.app.BeltatorActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlaybackLauncher implements Function1 {
    public final int kind;
    public final BeltatorActivity activity;
    public final String url;
    public final Object item;
    public final Object extra;

    /**
     * Kind 0. fileIdent may be blank, in which case the URL takes its place in the identifier.
     */
    public PlaybackLauncher(BeltatorActivity activity, String url, String title, String fileIdent) {
        this.kind = 0;
        this.activity = activity;
        this.url = url;
        this.item = title;
        this.extra = fileIdent;
    }

    public PlaybackLauncher(BeltatorActivity activity, FastShareFile file, Account account, String title) {
        this.kind = 1;
        this.activity = activity;
        this.item = file;
        this.extra = account;
        // For kind 1 the url field holds the title, not a URL.
        this.url = title;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object resumePosition) {
        Object extra = this.extra;
        Object item = this.item;
        // Expects a Long; a null position would fail when unboxed below.
        Long resumeMs = (Long) resumePosition;
        switch (this.kind) {
            case 0: {
                long startMs = resumeMs;
                Context context = this.activity;
                // Example: fileIdent "abc" gives "skt_abc", and a blank fileIdent gives "skt_"
                // followed by the URL.
                Intent intent = new Intent(context, (Class<?>) BeltatorPlayerActivity.class).putExtra("beltator_url", this.url).putExtra("beltator_title", (String) item).putExtra("beltator_file_ident", "skt_" + (StringsKt.isBlank((String) extra) ? this.url : (String) extra)).putExtra("beltator_start_ms", startMs);
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
            default: {
                long startMs = resumeMs;
                // url here carries the title, passed as the last argument.
                this.activity.resolveFastShare((FastShareFile) item, (Account) extra, startMs, this.url);
                return Unit.INSTANCE;
            }
        }
    }
}
