/*
 * An immutable record of one source URL's cache state. It holds whether a cache exists, the last
 * success value, and the fresh and interrupted flags. Equality, hash and text form are built from
 * all five fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SourceCacheStatus {
    public final String url;
    public final boolean hasCache;
    public final long lastSuccess;
    public final boolean fresh;
    public final boolean interrupted;

    public SourceCacheStatus(String url, boolean hasCache, long lastSuccess, boolean fresh, boolean interrupted) {
        // Only url can be null-checked, because the other four fields are primitives.
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.hasCache = hasCache;
        this.lastSuccess = lastSuccess;
        this.fresh = fresh;
        this.interrupted = interrupted;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SourceCacheStatus)) {
            return false;
        }
        SourceCacheStatus sourceCacheStatus = (SourceCacheStatus) other;
        return Intrinsics.areEqual(this.url, sourceCacheStatus.url) && this.hasCache == sourceCacheStatus.hasCache && this.lastSuccess == sourceCacheStatus.lastSuccess && this.fresh == sourceCacheStatus.fresh && this.interrupted == sourceCacheStatus.interrupted;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiplier 31, with Boolean.hashCode values of 1231 for true and 1237 for
        // false. For example, a url hash of 0 with hasCache true gives (0*31+1231)*31 = 38161
        // before the next field is added.
        int hash = ((this.url.hashCode() * 31) + (this.hasCache ? 1231 : 1237)) * 31;
        long lastSuccess = this.lastSuccess;
        // The long is folded as in Long.hashCode, by XOR of its high and low 32 bits. A
        // lastSuccess of 1 gives 1, and -1 gives 0.
        return ((((hash + (int) (lastSuccess ^ (lastSuccess >>> 32))) * 31) + (this.fresh ? 1231 : 1237)) * 31) + (this.interrupted ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        boolean hasCache = this.hasCache;
        long lastSuccess = this.lastSuccess;
        boolean fresh = this.fresh;
        boolean interrupted = this.interrupted;
        StringBuilder sb = new StringBuilder("SourceCacheStatus(url=");
        sb.append(this.url);
        sb.append(", hasCache=");
        sb.append(hasCache);
        sb.append(", lastSuccess=");
        sb.append(lastSuccess);
        sb.append(", fresh=");
        sb.append(fresh);
        sb.append(", interrupted=");
        sb.append(interrupted);
        sb.append(")");
        return sb.toString();
    }
}
