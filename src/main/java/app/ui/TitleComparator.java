package app.ui;

import eu.belvavo.app.BeltatorActivity;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders by the delegate first and breaks ties by normalized title. Each item must be a Pair
 * whose second is a Pair wrapping the video. Unknown video types count as an empty title.
 */
public final class TitleComparator implements Comparator {
    public final SortComparator delegate;
    public final BeltatorActivity activity;

    public TitleComparator(SortComparator delegate, BeltatorActivity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = delegate.compare(a, b);
        if (result != 0) {
            return result;
        }

        Object itemA = ((Pair) ((Pair) a).getSecond()).getSecond();
        String rawTitleA = (itemA instanceof WebshareFile webshareFile) ? webshareFile.name :
                           (itemA instanceof FastShareFile fastShareFile) ? fastShareFile.fileName :
                           (itemA instanceof ManualVideo manualVideo) ? manualVideo.title : "";
        String titleA = BeltatorActivity.normalizeTitle(rawTitleA);

        Object itemB = ((Pair) ((Pair) b).getSecond()).getSecond();
        String rawTitleB = (itemB instanceof WebshareFile webshareFile) ? webshareFile.name :
                           (itemB instanceof FastShareFile fastShareFile) ? fastShareFile.fileName :
                           (itemB instanceof ManualVideo manualVideo) ? manualVideo.title : "";
        String titleB = BeltatorActivity.normalizeTitle(rawTitleB);

        return ComparisonsKt.compareValues(titleA, titleB);
    }
}
