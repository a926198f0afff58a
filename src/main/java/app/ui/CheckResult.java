/*
 * Immutable result of a check: an ok flag, a reason and two counts, active and max. equals
 * compares all four fields. hashCode folds them with the multiplier 31, starting from 1231 or 1237
 * for the flag, so equal results give equal hashes. toString prints all four fields after the
 * prefix "Result(".
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class CheckResult {
    public final int active;
    public final boolean ok;
    public final int max;
    public final String reason;

    public CheckResult(boolean ok, String reason, int active, int max) {
        // A null reason is rejected here. Because of this, hashCode can call reason.hashCode
        // without a null check.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.ok = ok;
        this.reason = reason;
        this.active = active;
        this.max = max;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CheckResult)) {
            return false;
        }
        CheckResult checkResult = (CheckResult) other;
        return this.ok == checkResult.ok && Intrinsics.areEqual(this.reason, checkResult.reason) && this.active == checkResult.active && this.max == checkResult.max;
    }

    public final int hashCode() {
        return (((
                (this.ok ? 1231 : 1237) * 31 + this.reason.hashCode()) * 31
                        + this.active)
                * 31)
                + this.max;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Result(ok=");
        sb.append(this.ok);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", active=");
        sb.append(this.active);
        sb.append(", max=");
        sb.append(this.max);
        sb.append(")");
        return sb.toString();
    }
}
