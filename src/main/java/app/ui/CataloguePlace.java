/*
 * Pairs a list position with a saved layout state. Equality, hash and text form are all derived
 * from both fields.
 */
package app.ui;

import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class CataloguePlace {
  public final int position;
  public final Parcelable layoutState;

  public CataloguePlace(int position, Parcelable layoutState) {
    this.position = position;
    this.layoutState = layoutState;
  }

  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // Null and any other type compare unequal.
    if (!(other instanceof CataloguePlace)) {
      return false;
    }
    CataloguePlace place = (CataloguePlace) other;
    if (this.position != place.position) {
      return false;
    }
    // areEqual treats two null states as equal.
    return Intrinsics.areEqual(this.layoutState, place.layoutState);
  }

  public final int hashCode() {
    // Position 2 with a null state gives 2*31+0 = 62.
    int hash = this.position * 31;
    Parcelable state = this.layoutState;
    return hash + (state == null ? 0 : state.hashCode());
  }

  public final String toString() {
    return "CataloguePlace(position=" + this.position + ", layoutState=" + this.layoutState + ")";
  }
}
