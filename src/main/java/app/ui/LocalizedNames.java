/*
 * Value type holding one category name in Slovak, Czech and Hungarian; equality, hashing and the
 * text form all use the three names in that order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class LocalizedNames {

    public final String sk;

    public final String cs;

    public final String hu;

    public LocalizedNames(String sk, String cs, String hu) {
        this.sk = sk;
        this.cs = cs;
        this.hu = hu;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalizedNames)) {
            return false;
        }
        LocalizedNames localizedNames = (LocalizedNames) other;
        return Intrinsics.areEqual(this.sk, localizedNames.sk) && Intrinsics.areEqual(this.cs, localizedNames.cs) && Intrinsics.areEqual(this.hu, localizedNames.hu);
    }

    @Override
    public final int hashCode() {
        // Equals ((sk*31)+cs)*31+hu over the names' hashes. Unlike equals, this needs all three
        // names to be non-null.
        return this.hu.hashCode() + ((this.sk.hashCode() * 31) + this.cs.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // The text starts with "Names(", not with the class name.
        StringBuilder sb = new StringBuilder("Names(sk=");
        sb.append(this.sk);
        sb.append(", cs=");
        sb.append(this.cs);
        sb.append(", hu=");
        sb.append(this.hu);
        sb.append(")");
        return sb.toString();
    }
}
