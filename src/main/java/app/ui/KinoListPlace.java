/*
 * Value holder that pairs a list position with a Parcelable layout state, with equality, hash and
 * text form built from both fields.
 */
package app.ui;

import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class KinoListPlace {
    public final Parcelable layoutState;
    public final int position;

    public KinoListPlace(int position, Parcelable layoutState) {
        this.position = position;
        this.layoutState = layoutState;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KinoListPlace)) {
            return false;
        }
        KinoListPlace place = (KinoListPlace) other;
        if (this.position != place.position) {
            return false;
        }
        return Intrinsics.areEqual(this.layoutState, place.layoutState);
    }

    @Override
    public final int hashCode() {
        // The hash is position × 31 plus the state's hash, with 0 for a null state; position 2
        // with a null state gives 62.
        int hash = this.position * 31;
        Parcelable state = this.layoutState;
        return hash + (state == null ? 0 : state.hashCode());
    }

    @Override
    public final String toString() {
        return "KinoListPlace(position=" + this.position + ", layoutState=" + this.layoutState + ")";
    }
}
