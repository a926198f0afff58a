/*
 * Holds a list of programmes, a set of found ids and a map of channel icons together, with value
 * equality, hashing and a readable string over all three fields.
 */
package app.ui;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScheduleResult {
    /**
     * Declared as Object although the constructor accepts only List, Set and Map. equals and
     * hashCode call methods on each field, so none may be null.
     */
    public final Object programs;
    public final Object foundIds;
    public final Object channelIcons;

    public ScheduleResult(List programs, Set foundIds, Map channelIcons) {
        this.programs = programs;
        this.foundIds = foundIds;
        this.channelIcons = channelIcons;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScheduleResult)) {
            return false;
        }
        ScheduleResult scheduleResult = (ScheduleResult) other;
        if (!this.programs.equals(scheduleResult.programs) || !this.foundIds.equals(scheduleResult.foundIds) || !this.channelIcons.equals(scheduleResult.channelIcons)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (programs.hashCode() * 31 + foundIds.hashCode()) * 31 +
        // channelIcons.hashCode(), in the same field order that equals compares.
        return this.channelIcons.hashCode() + ((this.foundIds.hashCode() + (this.programs.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ScheduleResult(programs=" + this.programs + ", foundIds=" + this.foundIds + ", channelIcons=" + this.channelIcons + ")";
    }
}
