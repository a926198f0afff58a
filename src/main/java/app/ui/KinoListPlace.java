package app.ui;

import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Saved list place: the position plus the layout state.
 */
public final class KinoListPlace {
    public final Parcelable layoutState;
    public final int position;

    public KinoListPlace(int position, Parcelable layoutState) {
        this.position = position;
        this.layoutState = layoutState;
    }

    /**
     * Equality uses both fields. A null layout state equals only another null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KinoListPlace)) {
            return false;
        }
        KinoListPlace other = (KinoListPlace) obj;
        if (this.position != other.position) {
            return false;
        }
        return Intrinsics.areEqual(this.layoutState, other.layoutState);
    }

    @Override
    public final int hashCode() {
        // Position 3 with a null state hashes to 93.
        int i = this.position * 31;
        Parcelable parcelable = this.layoutState;
        return i + (parcelable == null ? 0 : parcelable.hashCode());
    }

    @Override
    public final String toString() {
        return "KinoListPlace(position=" + this.position + ", layoutState=" + this.layoutState + ")";
    }
}
