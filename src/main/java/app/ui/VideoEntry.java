/*
 * Immutable card record that pairs display text and a thumbnail with an action to run and the id
 * of its section, with value equality over all five fields.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class VideoEntry {
    public final String title;
    public final String detail;
    public final String thumb;
    public final Function0 action;
    public final String sectionId;

    /**
     * Only sectionId is null-checked here.
     */
    public VideoEntry(String title, String detail, String thumb, Function0 action, String sectionId) {
        Intrinsics.checkNotNullParameter(sectionId, "sectionId");
        this.title = title;
        this.detail = detail;
        this.thumb = thumb;
        this.action = action;
        this.sectionId = sectionId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoEntry)) {
            return false;
        }
        VideoEntry entry = (VideoEntry) other;
        String otherTitle = entry.title;
        if (!Intrinsics.areEqual(title, otherTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(detail, entry.detail)) {
            return false;
        }
        if (!Intrinsics.areEqual(thumb, entry.thumb)) {
            return false;
        }
        // The action counts toward equality through its own equals, so entries with identical text
        // but separately created actions can compare unequal.
        if (!Intrinsics.areEqual(action, entry.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(sectionId, entry.sectionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the five fields in the order equals checks them, multiplying by 31 at each
        // step, so equal entries hash alike.
        int combined = (((title.hashCode() * 31 + detail.hashCode()) * 31) + thumb.hashCode()) * 31;
        int withAction = (action.hashCode() + combined) * 31;
        return sectionId.hashCode() + withAction;
    }

    @Override
    public final String toString() {
        return new StringBuilder("VideoEntry(title=").append(title).append(", detail=").append(detail).append(", thumb=")
                .append(thumb).append(", action=").append(action).append(", sectionId=").append(sectionId).append(")").toString();
    }
}
