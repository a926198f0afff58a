package app.ui;

import app.util.HashHelper;

/**
 * Value object. equals compares all five fields, including action, so entries with different
 * action objects are never equal.
 */
public final class VideoEntry {
    public final String title;
    public final String detail;
    public final String thumb;
    public final F1.a_2 action;
    public final String sectionId;

    /**
     * Only sectionId is checked here, yet hashCode dereferences title and action, so both must be
     * non-null too.
     */
    public VideoEntry(String title, String detail, String thumb, F1.a_2 action, String sectionId) {
        G1.g_2.e(sectionId, "sectionId");
        this.title = title;
        this.detail = detail;
        this.thumb = thumb;
        this.action = action;
        this.sectionId = sectionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoEntry)) {
            return false;
        }
        VideoEntry other = (VideoEntry) obj;
        String otherTitle = other.title;
        if (!G1.g_2.a(title, otherTitle)) {
            return false;
        }
        if (!G1.g_2.a(detail, other.detail)) {
            return false;
        }
        if (!G1.g_2.a(thumb, other.thumb)) {
            return false;
        }
        if (!G1.g_2.a(action, other.action)) {
            return false;
        }
        if (!G1.g_2.a(sectionId, other.sectionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same five fields as equals, so equal entries hash equally.
        int combined = HashHelper.combine(HashHelper.combine(title.hashCode() * 31, 31, detail), 31, thumb);
        int withAction = (action.hashCode() + combined) * 31;
        return sectionId.hashCode() + withAction;
    }

    @Override
    public final String toString() {
        return HashHelper.appendTail(new StringBuilder("VideoEntry(title=").append(title).append(", detail=").append(detail).append(", thumb=")
                .append(thumb).append(", action=").append(action).append(", sectionId="), sectionId, ")");
    }
}
