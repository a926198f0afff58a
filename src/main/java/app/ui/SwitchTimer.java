/*
 * Immutable value for one switch timer: an id, a channel URL and name, a program title and a start
 * value. The constructor rejects null strings through Kotlin null checks. equals, hashCode and
 * toString each cover all five fields, so two timers are equal only when all five match.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchTimer {
    public final String id;
    public final String channelUrl;
    /**
     * start is compared exactly in equals; hashCode folds its 64 bits into 32.
     */
    public final String channelName; public final String programTitle; public final long start;

    public SwitchTimer(String id, String channelUrl, String channelName, String programTitle, long start) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(channelUrl, "channelUrl");
        Intrinsics.checkNotNullParameter(channelName, "channelName");
        Intrinsics.checkNotNullParameter(programTitle, "programTitle");
        this.id = id;
        this.channelUrl = channelUrl;
        this.channelName = channelName;
        this.programTitle = programTitle;
        this.start = start;
    }

    public boolean equals(Object other) {
        if (this == other) return true; if (!(other instanceof SwitchTimer)) return false;
        SwitchTimer timer = (SwitchTimer) other;
        if (!Intrinsics.areEqual(this.id, timer.id)) return false;
        if (!Intrinsics.areEqual(this.channelUrl, timer.channelUrl)) return false;
        if (!Intrinsics.areEqual(this.channelName, timer.channelName)) return false;
        if (!Intrinsics.areEqual(this.programTitle, timer.programTitle)) return false; return this.start == timer.start;
    }

    public int hashCode() {
        // Folds the four strings with multiplier 31, then adds start with its high half xored into
        // its low half. Example: start 0x100000002 contributes 2 ^ 1 = 3.
        long start = this.start; return ((((((this.id.hashCode() * 31) + this.channelUrl.hashCode()) * 31 + this.channelName.hashCode()) * 31) + this.programTitle.hashCode()) * 31) + ((int)(start ^ (start >>> 32)));
    }

    public String toString() {
        return "SwitchTimer(id=" + this.id + ", channelUrl=" + this.channelUrl + ", channelName=" + this.channelName + ", programTitle=" + this.programTitle + ", start=" + this.start + ")";
    }
}
