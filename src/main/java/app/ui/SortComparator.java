package app.ui;

import java.util.Comparator;

import kotlin.Pair;

import static kotlin.comparisons.ComparisonsKt.compareValues;

/**
 * One comparator for several element types, where kind picks the type. Kinds 0, 1, 3, 4 and 5
 * compare Program.start, and kinds 6 and 7 compare SwitchTimer.start. Kind 8 and the default
 * compare each Pair's first value, which must be Comparable.
 * The wrong element type throws ClassCastException on the first compare.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Program article = (Program) obj;
                Program article2 = (Program) obj2;
                return compareValues(article.start, article2.start);
            case 1:
                Program article3 = (Program) obj;
                Program article4 = (Program) obj2;
                return compareValues(article3.start, article4.start);
            case 3:
                Program article5 = (Program) obj;
                Program article6 = (Program) obj2;
                return compareValues(article5.start, article6.start);
            case 4:
                Program article7 = (Program) obj;
                Program article8 = (Program) obj2;
                return compareValues(article7.start, article8.start);
            case 5:
                Program article9 = (Program) obj;
                Program article10 = (Program) obj2;
                return compareValues(article9.start, article10.start);
            case 6:
                return compareValues(((SwitchTimer) obj).start, ((SwitchTimer) obj2).start);
            case 7:
                SwitchTimer switchTimer = (SwitchTimer) obj;
                SwitchTimer switchTimer2 = (SwitchTimer) obj2;
                return compareValues(switchTimer.start, switchTimer2.start);
            default:
                Pair param = (Pair) obj;
                Pair param2 = (Pair) obj2;
                return compareValues((Comparable) param.getFirst(), (Comparable) param2.getFirst());
        }
    }
}
