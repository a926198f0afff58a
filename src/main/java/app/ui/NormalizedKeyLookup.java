/*
 * Wraps one LinkedHashMap as a value object. Its equality, hash and text form all come from that
 * map alone, so two lookups with the same entries are equal whatever their insertion order.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class NormalizedKeyLookup {
    public final LinkedHashMap idsByNormKey;

    public NormalizedKeyLookup(LinkedHashMap idsByNormKey) {
        this.idsByNormKey = idsByNormKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NormalizedKeyLookup)) {
            return false;
        }
        return this.idsByNormKey.equals(((NormalizedKeyLookup) other).idsByNormKey);
    }

    @Override
    public final int hashCode() {
        return this.idsByNormKey.hashCode();
    }

    @Override
    public final String toString() {
        return "Lookup(idsByNormKey=" + this.idsByNormKey + ")";
    }
}
