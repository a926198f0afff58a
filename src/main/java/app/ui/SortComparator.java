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
                Program program = (Program) obj;
                Program program2 = (Program) obj2;
                return compareValues(program.start, program2.start);
            case 1:
                Program program3 = (Program) obj;
                Program program4 = (Program) obj2;
                return compareValues(program3.start, program4.start);
            case 3:
                Program program5 = (Program) obj;
                Program program6 = (Program) obj2;
                return compareValues(program5.start, program6.start);
            case 4:
                Program program7 = (Program) obj;
                Program program8 = (Program) obj2;
                return compareValues(program7.start, program8.start);
            case 5:
                Program program9 = (Program) obj;
                Program program10 = (Program) obj2;
                return compareValues(program9.start, program10.start);
            case 6:
                return compareValues(((SwitchTimer) obj).start, ((SwitchTimer) obj2).start);
            case 7:
                SwitchTimer switchTimer = (SwitchTimer) obj;
                SwitchTimer switchTimer2 = (SwitchTimer) obj2;
                return compareValues(switchTimer.start, switchTimer2.start);
            default:
                Pair pair = (Pair) obj;
                Pair pair2 = (Pair) obj2;
                return compareValues((Comparable) pair.getFirst(), (Comparable) pair2.getFirst());
        }
    }
}
