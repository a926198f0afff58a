/*
 * Collects preview image paths for a Plex library section inside a coroutine. invoke builds a
 * fresh copy through create and runs invokeSuspend, which does all the work in one pass with no
 * suspension point. It fetches the section's XML through the player activity, gathers the Video
 * and Directory elements, picks one image attribute per element, then deduplicates and trims the
 * paths.
 */
package app.ui;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Suspend block that reads the first 30 entries of a Plex library section and returns at most 16
 * distinct image paths (per entry the first non-blank of thumb, art and grandparentThumb).
 */
public final class FetchPlexThumbnails extends SuspendLambda implements Function2<Object, Object, Object> {

    public final BeltatorPlayerActivity activity;
    public final String sectionId;

    public FetchPlexThumbnails(BeltatorPlayerActivity activity, String sectionId, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.sectionId = sectionId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchPlexThumbnails)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new FetchPlexThumbnails(this.activity, this.sectionId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String path = "/library/sections/" + sectionId + "/all?X-Plex-Container-Start=0&X-Plex-Container-Size=30";
        BeltatorPlayerActivity playerActivity = this.activity;
        // fetchXml is called directly, not as a suspend call. Anything it throws propagates out of
        // invokeSuspend to the awaiting coroutine.
        Document document = BeltatorPlayerActivity.fetchXml(playerActivity, path);
        NodeList videoNodes = document.getElementsByTagName("Video");
        Intrinsics.checkNotNullExpressionValue(videoNodes, "getElementsByTagName(...)");
        List<Element> videoElements = BeltatorPlayerActivity.toElementList(playerActivity, videoNodes);
        NodeList directoryNodes = document.getElementsByTagName("Directory");
        Intrinsics.checkNotNullExpressionValue(directoryNodes, "getElementsByTagName(...)");
        List<Element> directoryElements = BeltatorPlayerActivity.toElementList(playerActivity, directoryNodes);
        // Videos come before directories, so in a mixed response a video's image wins both the
        // dedupe order and the cut to 16.
        List<Element> items = CollectionsKt.plus(videoElements, directoryElements);
        List images = new ArrayList();
        for (Element element : items) {
            // List order sets priority: thumb over art, art over grandparentThumb.
            Iterable keys = CollectionsKt.listOf(new String[]{"thumb", "art", "grandparentThumb"});
            List values = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
            for (String key : (Iterable<String>) keys) {
                // getAttribute gives an empty string for an absent attribute, so a missing key is
                // treated like a blank one by the check below.
                values.add(element.getAttribute(key));
            }
            Iterator iterator = values.iterator();
            String imagePath;
            // Example: thumb empty, art "/a.jpg", grandparentThumb "/g.jpg" yields "/a.jpg". If
            // all three are blank, the result is null and the element adds nothing.
            for (;;) {
                if (iterator.hasNext()) {
                    imagePath = (String) iterator.next();
                    Intrinsics.checkNotNull(imagePath);
                    if (!StringsKt.isBlank(imagePath)) break;
                }
                else { imagePath = null; break; }
            }
            if (imagePath != null) {
                images.add(imagePath);
            }
        }
        // distinct keeps the first occurrence of each path, and take returns fewer than 16 when
        // fewer exist. A response with no usable elements gives an empty list.
        List distinctImages = CollectionsKt.distinct(images);
        return CollectionsKt.take(distinctImages, 16);
    }
}
