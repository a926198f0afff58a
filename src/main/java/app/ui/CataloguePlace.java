package app.ui;

import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder for a list position plus saved layout state. equals and hashCode both use both
 * fields, so the two stay consistent.
 */
public final class CataloguePlace {
  public final int position;
  public final Parcelable layoutState;

  public CataloguePlace(int position, Parcelable layoutState) {
    this.position = position;
    this.layoutState = layoutState;
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CataloguePlace)) {
      return false;
    }
    CataloguePlace cataloguePlace = (CataloguePlace) obj;
    if (this.position != cataloguePlace.position) {
      return false;
    }
    // Equal when both states are null.
    return Intrinsics.areEqual(this.layoutState, cataloguePlace.layoutState);
  }

  public final int hashCode() {
    int i = this.position * 31;
    Parcelable parcelable = this.layoutState;
    // A null state hashes as 0. For example, position 2 with no state gives 62.
    return i + (parcelable == null ? 0 : parcelable.hashCode());
  }

  public final String toString() {
    return "CataloguePlace(position=" + this.position + ", layoutState=" + this.layoutState + ")";
  }
}
