/*
 * Turns an index chosen in a result list into a file menu on the activity, returning true when a
 * menu was shown and false otherwise. The mode fixed at construction tells invoke how to read the
 * shared list. It holds raw JSON records, FastShare files, or pairs whose second value is one of
 * three file types. Each branch maps its element to the provider tag, id, name, URL and type that
 * showFileMenu expects.
 */
package app.ui;

import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Opens the file menu for the item at the given index; returns whether an item was opened.
 */
public final class ItemOpener implements Function1 {
    /**
     * 0 for JSON entries, 1 for FastShareFile entries, anything else for Pair entries.
     */
    public final int mode;
    /**
     * Kept as a reference, so lookups see whatever the list holds when invoke runs.
     */
    public final ArrayList items;
    public final BeltatorActivity activity;

    public ItemOpener(ArrayList items, BeltatorActivity activity, int mode) {
        this.mode = mode;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object position) {
        boolean handled = true;
        ArrayList items = this.items;
        int mode = this.mode;
        // The argument must be a non-null Integer; null fails on unboxing.
        int index = (Integer) position;
        switch (mode) {
            // The list holds JSONObject entries in mode 0 ("ws") and FastShareFile entries in mode 1
            // ("fs"). In other modes it holds Pair results, and the type of their second picks
            // the source.
            case 0:
                {
                    // getOrNull returns null for an index outside the list, so e.g. index 5 in a
                    // three-item list yields false instead of throwing.
                    JSONObject object = (JSONObject) CollectionsKt.getOrNull(items, index);
                    if (object == null) {
                        handled = false;
                    } else {
                        // optString gives "" for a missing key, so an entry without an ident still
                        // opens a menu with an empty id.
                        String ident = object.optString("ident");
                        Intrinsics.checkNotNullExpressionValue(ident, "optString(...)");
                        String filename = object.optString("filename");
                        Intrinsics.checkNotNullExpressionValue(filename, "optString(...)");
                        BeltatorActivity activity = this.activity;
                        // Webshare entries carry no URL, hence the empty string, and use the
                        // activity's current type.
                        activity.showFileMenu("ws", ident, filename, "", activity.currentType);
                    }
                    return handled;
                }
            case 1:
                {
                    FastShareFile fastShareFile = (FastShareFile) CollectionsKt.getOrNull(items, index);
                    if (fastShareFile == null) {
                        handled = false;
                    } else {
                        BeltatorActivity activity = this.activity;
                        String type = activity.currentType;
                        String fileName = fastShareFile.fileName;
                        String downloadUrl = fastShareFile.downloadUrl;
                        activity.showFileMenu("fs", fastShareFile.fileId, fileName, downloadUrl, type);
                    }
                    return handled;
                }
            default:
                {
                    // Elements must be Pair instances; any other type fails the cast.
                    Pair result = (Pair) CollectionsKt.getOrNull(items, index);
                    if (result != null) {
                        Object value = result.getSecond();
                        boolean isWebshare = value instanceof WebshareFile;
                        BeltatorActivity activity = this.activity;
                        if (isWebshare) {
                            WebshareFile file = (WebshareFile) value;
                            // Search results pass "search" as the type, regardless of currentType.
                            activity.showFileMenu("ws", file.ident, file.name, "", "search");
                        } else if (value instanceof FastShareFile) {
                            FastShareFile file = (FastShareFile) value;
                            activity.showFileMenu("fs", file.fileId, file.fileName, file.downloadUrl, "search");
                        } else if (value instanceof ManualVideo) {
                            ManualVideo video = (ManualVideo) value;
                            activity.showFileMenu("skt", video.id, video.title, video.pageUrl, "search");
                        } else {
                            // A second value of any other type, or null, is reported as not
                            // handled.
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
        }
    }
}
