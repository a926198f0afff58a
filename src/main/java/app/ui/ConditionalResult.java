/*
 * Immutable value holder for an int code, an optional byte array and two optional strings, with
 * equals, hashCode and toString built over all four fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ConditionalResult {
    public final int code;
    public final byte[] bytes;
    public final String etag;
    public final String lastModified;

    /**
     * Arguments arrive as code, etag, lastModified, bytes, which differs from the field order, so
     * callers must pass the byte array last.
     */
    public ConditionalResult(int code, String etag, String lastModified, byte[] bytes) {
        this.code = code;
        this.bytes = bytes;
        this.etag = etag;
        this.lastModified = lastModified;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConditionalResult)) {
            return false;
        }
        ConditionalResult conditionalResult = (ConditionalResult) other;
        // Any differing field makes the results unequal; Intrinsics.areEqual treats two nulls as
        // equal and otherwise delegates to equals.
        if (this.code != conditionalResult.code || !Intrinsics.areEqual(this.bytes, conditionalResult.bytes) || !Intrinsics.areEqual(this.etag, conditionalResult.etag) || !Intrinsics.areEqual(this.lastModified, conditionalResult.lastModified)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields with a multiplier of 31, and null fields add 0: code 1 with every other
        // field null gives 31, then 961, then 29791.
        int codeHash = this.code * 31;
        byte[] bytes = this.bytes;
        int bytesHash = (codeHash + (bytes == null ? 0 : Arrays.hashCode(bytes))) * 31;
        String etag = this.etag;
        int etagHash = (bytesHash + (etag == null ? 0 : etag.hashCode())) * 31;
        String lastModified = this.lastModified;
        return etagHash + (lastModified != null ? lastModified.hashCode() : 0);
    }

    public final String toString() {
        // Arrays.toString lists the array's elements, or gives "null" when bytes is null.
        String bytesText = Arrays.toString(this.bytes);
        int code = this.code;
        String etag = this.etag;
        String lastModified = this.lastModified;
        StringBuilder sb = new StringBuilder("ConditionalResult(code=");
        sb.append(code);
        sb.append(", bytes=");
        sb.append(bytesText);
        sb.append(", etag=");
        sb.append(etag);
        sb.append(", lastModified=");
        sb.append(lastModified);
        sb.append(")");
        return sb.toString();
    }
}
