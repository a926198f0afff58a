package app.ui;

import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Saved list place: the position plus the layout state.
 */
public final class CataloguePlace2 {
    public final Parcelable layoutState;
    public final int position;

    public CataloguePlace2(int i, Parcelable parcelable) {
        this.position = i;
        this.layoutState = parcelable;
    }

    /**
     * Equality uses both fields. A null layout state equals only another null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CataloguePlace2)) {
            return false;
        }
        CataloguePlace2 catalogueplace = (CataloguePlace2) obj;
        if (this.position != catalogueplace.position) {
            return false;
        }
        return Intrinsics.areEqual(this.layoutState, catalogueplace.layoutState);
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
        return "CataloguePlace(position=" + this.position + ", layoutState=" + this.layoutState + ")";
    }
}
