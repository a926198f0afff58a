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
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Program program = (Program) first;
                Program program2 = (Program) second;
                return compareValues(program.start, program2.start);
            case 1:
                Program program3 = (Program) first;
                Program program4 = (Program) second;
                return compareValues(program3.start, program4.start);
            case 3:
                Program program5 = (Program) first;
                Program program6 = (Program) second;
                return compareValues(program5.start, program6.start);
            case 4:
                Program program7 = (Program) first;
                Program program8 = (Program) second;
                return compareValues(program7.start, program8.start);
            case 5:
                Program program9 = (Program) first;
                Program program10 = (Program) second;
                return compareValues(program9.start, program10.start);
            case 6:
                return compareValues(((SwitchTimer) first).start, ((SwitchTimer) second).start);
            case 7:
                SwitchTimer switchTimer = (SwitchTimer) first;
                SwitchTimer switchTimer2 = (SwitchTimer) second;
                return compareValues(switchTimer.start, switchTimer2.start);
            default:
                Pair pair = (Pair) first;
                Pair pair2 = (Pair) second;
                return compareValues((Comparable) pair.getFirst(), (Comparable) pair2.getFirst());
        }
    }
}
