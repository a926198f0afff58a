package app.ui;

import java.text.Collator;
import java.util.Comparator;

/**
 * Kind 0 orders VideoEntry2 and other kinds VideoEntry entries by title with the supplied Collator.
 */
public final class VideoEntryComparator implements Comparator {
    public final int kind;
    public final Object collator;

    public VideoEntryComparator(int kind, Object collator) {
        this.kind = kind;
        this.collator = collator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                VideoEntry2 videoEntry2 = (VideoEntry2) obj;
                VideoEntry2 videoEntry22 = (VideoEntry2) obj2;
                return ((Collator) this.collator).compare(videoEntry2.title, videoEntry22.title);
            default:
                VideoEntry videoEntry = (VideoEntry) obj;
                VideoEntry videoEntry3 = (VideoEntry) obj2;
                return ((Collator) this.collator).compare(videoEntry.title, videoEntry3.title);
        }
    }
}
