/*
 * Immutable record of one remote file holding its ident, name and size, with equals, hashCode and
 * toString based on all three fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class WebshareFile {
    public final String ident;
    public final String name;
    public final long size;

    public WebshareFile(String ident, String name, long size) {
        this.ident = ident;
        this.name = name;
        this.size = size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebshareFile)) {
            return false;
        }
        WebshareFile file = (WebshareFile) other;
        if (!Intrinsics.areEqual(this.ident, file.ident)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, file.name)) {
            return false;
        }
        return this.size == file.size;
    }

    @Override
    public int hashCode() {
        // The long size is folded like Long.hashCode: for 5000000000 the high word 1 XOR the low
        // word 705032704 gives 705032705.
        return (this.ident.hashCode() * 31 + this.name.hashCode()) * 31
                        + ((int) (this.size ^ (this.size >>> 32)));
    }

    @Override
    public String toString() {
        return "WebshareFile(ident=" + this.ident + ", name=" + this.name + ", size=" + this.size + ")";
    }
}
