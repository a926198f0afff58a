/*
 * Collects up to 16 distinct artwork URLs from one library section as a Kotlin coroutine body that
 * returns List<String>. invoke builds a fresh instance through create and runs invokeSuspend on
 * it. invokeSuspend requests the first 30 entries of the section and gathers the Video elements,
 * then the Directory elements. From each element it takes the first non-blank value among thumb,
 * art and grandparentThumb.
 */
package app.ui;

import eu.belvavo.app.KinoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PlexLibraryFetch extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super List<String>>, Object> {
    public final KinoActivity activity;
    public final String sectionKey;

    public PlexLibraryFetch(KinoActivity activity, String sectionKey, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.sectionKey = sectionKey;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation continuation) {
        // A new instance for each call keeps each run's continuation separate.
        return ((PlexLibraryFetch) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new PlexLibraryFetch(activity, sectionKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resumption result is rethrown before any work starts.
        ResultKt.throwOnFailure(result);
        // Start 0 and size 30 limit the request to the first 30 entries, so the de-duplication
        // step sees at most 30 candidate URLs.
        String path = "/library/sections/" + sectionKey + "/all?X-Plex-Container-Start=0&X-Plex-Container-Size=30";
        Document document = KinoActivity.fetchDocument(activity, path);
        NodeList videoNodes = document.getElementsByTagName("Video");
        Intrinsics.checkNotNullExpressionValue(videoNodes, "getElementsByTagName(...)");
        ArrayList videos = KinoActivity.elementsOf(activity, videoNodes);
        NodeList directoryNodes = document.getElementsByTagName("Directory");
        Intrinsics.checkNotNullExpressionValue(directoryNodes, "getElementsByTagName(...)");
        // Video elements come first in the combined list, so their artwork fills the 16 slots
        // ahead of directories.
        List items = CollectionsKt.plus(videos, KinoActivity.elementsOf(activity, directoryNodes));
        ArrayList urls = new ArrayList<>();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Element item = (Element) iterator.next();
            Iterable keys = CollectionsKt.listOf(new String[]{"thumb", "art", "grandparentThumb"});
            ArrayList urlCandidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(keys, 10));
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                // DOM getAttribute returns an empty string for a missing attribute, so absent keys
                // become blank candidates rather than null.
                urlCandidates.add(item.getAttribute(key));
            }
            // first non-blank artwork attribute, if any
            Iterator candidateIterator = urlCandidates.iterator();
            Object firstNonBlank = null;
            // continue in this do-while jumps to the always-true condition and fetches the next
            // candidate. break ends the scan and leaves firstNonBlank null when all three
            // candidates are blank.
            do {
                if (candidateIterator.hasNext()) {
                    Object candidate = candidateIterator.next();
                    String attr = (String) candidate;
                    Intrinsics.checkNotNull(attr);
                    if (StringsKt.isBlank(attr)) {
                        continue;
                    }
                    firstNonBlank = candidate;
                }
                break;
            } while (true);
            String url = (String) firstNonBlank;
            if (url != null) {
                urls.add(url);
            }
        }
        // distinct keeps the first occurrence of each URL in its original order, take then caps
        // the result at 16, and an empty section gives an empty list.
        return CollectionsKt.take(CollectionsKt.distinct(urls), 16);
    }
}
