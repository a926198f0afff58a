package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value class compared on all four fields: ok, reason, active and max.
 */
public final class CheckResult {
    public final int active;
    public final boolean ok;
    public final int max;
    public final String reason;

    public CheckResult(boolean z, String str, int i, int i2) {
        Intrinsics.checkNotNullParameter(str, "reason");
        this.ok = z;
        this.reason = str;
        this.active = i;
        this.max = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckResult)) {
            return false;
        }
        CheckResult checkResult = (CheckResult) obj;
        // Uses the same fields as hashCode, so equal results always have equal hashes.
        return this.ok == checkResult.ok && Intrinsics.areEqual(this.reason, checkResult.reason) && this.active == checkResult.active && this.max == checkResult.max;
    }

    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The fields are
        // then folded in with multiplier 31 in order: ok, reason, active, max.
        return (((
                (this.ok ? 1231 : 1237) * 31 + this.reason.hashCode()) * 31
                        + this.active)
                * 31)
                + this.max;
    }

    public final String toString() {
        boolean z = this.ok;
        String str = this.reason;
        int i = this.active;
        int i2 = this.max;
        StringBuilder sb = new StringBuilder("Result(ok=");
        sb.append(z);
        sb.append(", reason=");
        sb.append(str);
        sb.append(", active=");
        sb.append(i);
        sb.append(", max=");
        sb.append(i2);
        sb.append(")");
        return sb.toString();
    }
}
