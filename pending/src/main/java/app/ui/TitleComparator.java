package app.ui;

import eu.belvavo.app.BeltatorActivity;

import java.util.Comparator;

import app.webshare.WebshareUtils;

/**
 * Orders by the delegate first and breaks ties by normalized title. Each item must be a Param
 * whose value is a Param wrapping the video. Unknown video types count as an empty title.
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

        Object itemA = ((Param)((Param)a).value).value;
        String rawTitleA = (itemA instanceof VideoFile2 vf2) ? vf2.title :
                           (itemA instanceof VideoFile vf) ? vf.title :
                           (itemA instanceof ManualVideo mv) ? mv.title : "";
        int i = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
        BeltatorActivity x = activity;
        x.getClass();
        String titleA = BeltatorActivity.normalizeTitle(rawTitleA);

        Object itemB = ((Param)((Param)b).value).value;
        String rawTitleB = (itemB instanceof VideoFile2 vf2) ? vf2.title :
                           (itemB instanceof VideoFile vf) ? vf.title :
                           (itemB instanceof ManualVideo mv) ? mv.title : "";
        String titleB = BeltatorActivity.normalizeTitle(rawTitleB);

        return WebshareUtils.compareValues(titleA, titleB);
    }
}
