/*
 * Holds one video item as an immutable value: a title, a detail line, a thumbnail, an action to
 * run and the section it belongs to, with equality, hash and text form built from all five fields.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class KinoVideoEntry {
    public final String title;
    public final String detail;
    public final String thumb;
    public final Function0 action;
    public final String sectionId;

    public KinoVideoEntry(String title, String detail, String thumb, Function0 action, String sectionId) {
        // Only sectionId is checked for null here; the other four values are stored as given.
        Intrinsics.checkNotNullParameter(sectionId, "sectionId");
        this.title = title;
        this.detail = detail;
        this.thumb = thumb;
        this.action = action;
        this.sectionId = sectionId;
    }

    /**
     * Two entries are equal only when all five fields match, and that includes the action object.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KinoVideoEntry)) {
            return false;
        }
        KinoVideoEntry entry = (KinoVideoEntry) other;
        if (!Intrinsics.areEqual(this.title, entry.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.detail, entry.detail)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thumb, entry.thumb)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.action, entry.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sectionId, entry.sectionId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Expands to (((title*31 + detail)*31 + thumb)*31 + action)*31 + sectionId, using the same
        // fields in the same order as equals.
        return this.sectionId.hashCode() + ((this.action.hashCode() + (((this.title.hashCode() * 31 + this.detail.hashCode()) * 31) + this.thumb.hashCode()) * 31) * 31);
    }

    public final String toString() {
        // Produces text such as "KinoVideoEntry(title=A, detail=B, thumb=C, action=...,
        // sectionId=S)".
        StringBuilder sb = new StringBuilder("KinoVideoEntry(title=");
        sb.append(this.title);
        sb.append(", detail=");
        sb.append(this.detail);
        sb.append(", thumb=");
        sb.append(this.thumb);
        sb.append(", action=");
        sb.append(this.action);
        sb.append(", sectionId=");
        return sb.append(this.sectionId).append(")").toString();
    }
}
