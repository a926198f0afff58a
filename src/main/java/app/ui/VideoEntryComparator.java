/*
 * Orders entries by title through a java.text.Collator held as Object, so a sort follows the
 * collator's locale rules instead of raw character codes. The kind fixed at construction decides
 * which entry type both arguments are cast to.
 */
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
    public final int compare(Object left, Object right) {
        // Both arguments must match kind, and the collator must really be a Collator, or the cast
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                KinoVideoEntry leftKinoEntry = (KinoVideoEntry) left;
                KinoVideoEntry rightKinoEntry = (KinoVideoEntry) right;
                return ((Collator) this.collator).compare(leftKinoEntry.title, rightKinoEntry.title);
            default:
                VideoEntry leftEntry = (VideoEntry) left;
                VideoEntry rightEntry = (VideoEntry) right;
                return ((Collator) this.collator).compare(leftEntry.title, rightEntry.title);
        }
    }
}
