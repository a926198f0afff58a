package app.ui;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Suspend block that reads the first 30 entries of a Plex library section and returns at most 16
 * distinct image paths (per entry the first non-blank of thumb, art and grandparentThumb).
 */
public final class FetchPlexThumbnails extends A1.i implements F1.p_2 {

    public final BeltatorPlayerActivity activity;
    public final String sectionId;

    public FetchPlexThumbnails(BeltatorPlayerActivity activity, String sectionId, y1.d_2 completion) {
        super(completion);
        this.activity = activity;
        this.sectionId = sectionId;
    }

    @Override
    public final Object f(Object arg1, Object arg2) {
        return ((FetchPlexThumbnails)this.g((L1.s_2)arg1, (y1.d_2)arg2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 completion) {
        return new FetchPlexThumbnails(this.activity, this.sectionId, completion);
    }

    @Override
    public final Object i(Object $result) {
        n0.v_2.h0($result);
        // At most 30 entries from offset 0 are requested. The result is cut again to 16 below.
        String path = "/library/sections/" + sectionId + "/all?X-Plex-Container-Start=0&X-Plex-Container-Size=30";
        BeltatorPlayerActivity playerActivity = this.activity;
        Document document = BeltatorPlayerActivity.fetchXml(playerActivity, path);
        NodeList videoNodes = document.getElementsByTagName("Video");
        G1.g_2.d(videoNodes, "getElementsByTagName(...)");
        List<Element> videoElements = BeltatorPlayerActivity.toElementList(playerActivity, videoNodes);
        NodeList directoryNodes = document.getElementsByTagName("Directory");
        G1.g_2.d(directoryNodes, "getElementsByTagName(...)");
        List<Element> directoryElements = BeltatorPlayerActivity.toElementList(playerActivity, directoryNodes);
        // Videos come before directories, so video images take precedence when more than 16
        // distinct paths exist.
        List<Element> items = v1.i.r0(videoElements, directoryElements);
        List images = new ArrayList();
        for (Element element : items) {
            // The array order sets the priority: thumb, then art, then grandparentThumb.
            Iterable keys = v1.j_2.e0(new String[]{"thumb", "art", "grandparentThumb"});
            List values = new ArrayList(v1.k_2.i0(keys));
            for (String key : (Iterable<String>) keys) {
                // A missing attribute counts as blank and is skipped below.
                values.add(element.getAttribute(key));
            }
            Iterator iterator = values.iterator();
            String thumb;
            for (;;) {
                if (iterator.hasNext()) {
                    thumb = (String) iterator.next();
                    G1.g_2.b(thumb);
                    if (!K1.i.W(thumb)) break;
                }
                else { thumb = null; break; }
            }
            // An entry whose three attributes are all blank adds nothing.
            if (thumb != null) {
                images.add(thumb);
            }
        }
        // Duplicates are removed before the cap, so up to 16 different paths can be returned.
        List distinctImages = v1.i.l0(images);
        return v1.i.t0(16, distinctImages);
    }
}
