package app.ui;

import java.text.Collator;
import java.util.Comparator;

/**
 * Kinds 0 and 1 order entries by field a with the supplied Collator. Other kinds expect a score
 * source in collator.
 */
public final class SortComparator2 implements Comparator {
    public final int kind;
    public final Object collator;

    public SortComparator2(int kind, Object obj) {
        this.kind = kind;
        this.collator = obj;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                VideoEntry2 videoEntry2 = (VideoEntry2) obj;
                VideoEntry2 videoEntry22 = (VideoEntry2) obj2;
                return ((Collator) this.collator).compare(videoEntry2.a, videoEntry22.a);
            case 1:
                VideoEntry videoEntry = (VideoEntry) obj;
                VideoEntry videoEntry3 = (VideoEntry) obj2;
                return ((Collator) this.collator).compare(videoEntry.a, videoEntry3.a);
            default:
                // Descending by the provided score.
                h0.w_2 scores = (h0.w_2) this.collator;
                // Scores 5 and 9 give 9 - 5 = 4, which places the 5-score entry after the 9-score
                // one.
                return scores.c(obj2) - scores.c(obj);
        }
    }
}
