package app.ui;

/**
 * Immutable row for one video item. Equality covers all five fields, so two entries that differ
 * only in action are distinct.
 */
public final class VideoEntry2 {
    public final String title;
    public final String detail;
    public final String thumb;
    public final F1.a_2 action;
    public final String sectionId;

    public VideoEntry2(String title, String detail, String thumb, F1.a_2 action, String sectionId) {
        G1.g_2.e(sectionId, "sectionId");
        this.title = title;
        this.detail = detail;
        this.thumb = thumb;
        this.action = action;
        this.sectionId = sectionId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoEntry2)) {
            return false;
        }
        VideoEntry2 entry = (VideoEntry2) obj;
        if (!G1.g_2.a(this.title, entry.title)) {
            return false;
        }
        if (!G1.g_2.a(this.detail, entry.detail)) {
            return false;
        }
        if (!G1.g_2.a(this.thumb, entry.thumb)) {
            return false;
        }
        if (!G1.g_2.a(this.action, entry.action)) {
            return false;
        }
        if (!G1.g_2.a(this.sectionId, entry.sectionId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // hashCode is called directly on sectionId, action and title, so these three must be
        // non-null or this throws. detail and thumb are not dereferenced here.
        return this.sectionId.hashCode() + ((this.action.hashCode() + E.h_2.g(E.h_2.g(this.title.hashCode() * 31, 31, this.detail), 31, this.thumb)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("VideoEntry(title=");
        sb.append(this.title);
        sb.append(", detail=");
        sb.append(this.detail);
        sb.append(", thumb=");
        sb.append(this.thumb);
        sb.append(", action=");
        sb.append(this.action);
        sb.append(", sectionId=");
        return E.h_2.m(sb, this.sectionId, ")");
    }
}
