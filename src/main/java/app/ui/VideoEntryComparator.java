package app.ui;

import java.text.Collator;
import java.util.Comparator;

/**
 * Kind 0 orders KinoVideoEntry and other kinds VideoEntry entries by title with the supplied Collator.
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
                KinoVideoEntry videoEntry2 = (KinoVideoEntry) obj;
                KinoVideoEntry videoEntry22 = (KinoVideoEntry) obj2;
                return ((Collator) this.collator).compare(videoEntry2.title, videoEntry22.title);
            default:
                VideoEntry videoEntry = (VideoEntry) obj;
                VideoEntry videoEntry3 = (VideoEntry) obj2;
                return ((Collator) this.collator).compare(videoEntry.title, videoEntry3.title);
        }
    }
}
