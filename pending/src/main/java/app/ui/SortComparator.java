package app.ui;

import java.util.Comparator;

import app.webshare.WebshareUtils;

/**
 * One comparator for several element types, where kind picks the type. Kinds 0, 1, 3, 4 and 5
 * compare Article.sortKey, and kinds 6 and 7 compare SwitchTimer.sortKey. Kind 2 and the default
 * compare the view holders' sortKey(). Kind 8 compares each u1.b_2's g, which must be Comparable.
 * The wrong element type throws ClassCastException on the first compare.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Article article = (Article) obj;
                Article article2 = (Article) obj2;
                return WebshareUtils.compareNullable(article.sortKey, article2.sortKey);
            case 1:
                Article article3 = (Article) obj;
                Article article4 = (Article) obj2;
                return WebshareUtils.compareNullable(article3.sortKey, article4.sortKey);
            case 2:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) obj;
                SectionViewHolder sectionViewHolder2 = (SectionViewHolder) obj2;
                return WebshareUtils.compareNullable(sectionViewHolder.sortKey(), sectionViewHolder2.sortKey());
            case 3:
                Article article5 = (Article) obj;
                Article article6 = (Article) obj2;
                return WebshareUtils.compareNullable(article5.sortKey, article6.sortKey);
            case 4:
                Article article7 = (Article) obj;
                Article article8 = (Article) obj2;
                return WebshareUtils.compareNullable(article7.sortKey, article8.sortKey);
            case 5:
                Article article9 = (Article) obj;
                Article article10 = (Article) obj2;
                return WebshareUtils.compareNullable(article9.sortKey, article10.sortKey);
            case 6:
                return WebshareUtils.compareNullable(((SwitchTimer) obj).sortKey, ((SwitchTimer) obj2).sortKey);
            case 7:
                SwitchTimer switchTimer = (SwitchTimer) obj;
                SwitchTimer switchTimer2 = (SwitchTimer) obj2;
                return WebshareUtils.compareNullable(switchTimer.sortKey, switchTimer2.sortKey);
            case 8:
                u1.b_2 param = (u1.b_2) obj;
                u1.b_2 param2 = (u1.b_2) obj2;
                return WebshareUtils.compareNullable((Comparable) param.g, (Comparable) param2.g);
            default:
                CardViewHolder cardViewHolder = (CardViewHolder) obj;
                CardViewHolder cardViewHolder2 = (CardViewHolder) obj2;
                return WebshareUtils.compareNullable(cardViewHolder.sortKey(), cardViewHolder2.sortKey());
        }
    }
}
