/*
 * Immutable snapshot of catalogue screen state: mode, category, query, offset and total, the item
 * list, two scroll offsets and a focused item id. equals, hashCode and toString cover all nine
 * fields, so two snapshots match only when every field, including the items list's contents, is
 * equal.
 */
package app.ui;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RotationCatalogue {
    public final String mode;
    public final String category; public final String query;
    public final int offset; public final int total;
    public final ArrayList items;
    public final int scrollY; public final int categoryScrollY;
    /**
     * A long; hashCode folds it to an int by xoring its high and low halves. Example: 0x100000005
     * gives 5 ^ 1 = 4.
     */
    public final long focusedId;
    /**
     * Only mode, category and query are null-checked; items is stored as the given reference.
     */
    public RotationCatalogue(String mode, String category, String query, int offset, int total, ArrayList items, int scrollY, int categoryScrollY, long focusedId) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(query, "query");
        this.mode = mode;
        this.category = category;
        this.query = query;
        this.offset = offset;
        this.total = total;
        this.items = items;
        this.scrollY = scrollY;
        this.categoryScrollY = categoryScrollY;
        this.focusedId = focusedId;
    }
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RotationCatalogue)) {
            return false;
        }
        RotationCatalogue catalogue = (RotationCatalogue) other;
        if (!Intrinsics.areEqual(this.mode, catalogue.mode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, catalogue.category)) return false;
        if (!Intrinsics.areEqual(this.query, catalogue.query)) {
            return false;
        }
        if (this.offset != catalogue.offset) return false;
        if (this.total != catalogue.total) return false;
        if (!this.items.equals(catalogue.items)) return false;
        if (this.scrollY != catalogue.scrollY) return false;
        if (this.categoryScrollY != catalogue.categoryScrollY) return false;
        return this.focusedId == catalogue.focusedId;
    }
    public int hashCode() {
        long id = this.focusedId;
        // Folds the fields in declaration order with multiplier 31, matching the fields equals
        // compares, so equal snapshots hash the same.
        return ((((((this.items.hashCode() + ((((((((this.mode.hashCode() * 31 + this.category.hashCode()) * 31) + this.query.hashCode()) * 31) + this.offset) * 31) + this.total) * 31)) * 31) + this.scrollY) * 31) + this.categoryScrollY) * 31) + ((int) (id ^ (id >>> 32)));
    }
    public String toString() {
        return "RotationCatalogue(mode=" + this.mode + ", category=" + this.category + ", query=" + this.query + ", offset=" + this.offset + ", total=" + this.total + ", items=" + this.items + ", scrollY=" + this.scrollY + ", categoryScrollY=" + this.categoryScrollY + ", focusedId=" + this.focusedId + ")";
    }
}
