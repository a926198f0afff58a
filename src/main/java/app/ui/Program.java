package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder for one guide entry. Equality covers all six fields, so two entries that differ
 * only in icon URL are not equal.
 */
public final class Program {

    public final String channelId;

    public final long start;

    public final long stop;

    public final String title;

    public final String desc;

    public final String iconUrl;

    public Program(String channelId, long start, long stop, String title, String desc, String iconUrl) {
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(desc, "desc");
        this.channelId = channelId;
        this.start = start;
        this.stop = stop;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Program)) {
            return false;
        }
        Program epgProgram = (Program) other;
        return Intrinsics.areEqual(this.channelId, epgProgram.channelId) && this.start == epgProgram.start && this.stop == epgProgram.stop && Intrinsics.areEqual(this.title, epgProgram.title) && Intrinsics.areEqual(this.desc, epgProgram.desc) && Intrinsics.areEqual(this.iconUrl, epgProgram.iconUrl);
    }

    @Override
    public final int hashCode() {
        // start and stop are each folded to an int by xoring their high and low 32 bits, the same
        // mixing Long.hashCode uses.
        int hash = ((((((((this.channelId.hashCode() * 31) + ((int) (this.start ^ (this.start >>> 32)))) * 31) + ((int) (this.stop ^ (this.stop >>> 32)))) * 31) + this.title.hashCode()) * 31) + this.desc.hashCode()) * 31;
        // channelId is dereferenced directly above, but iconUrl may be null and then adds 0 to the
        // hash.
        String iconUrl = this.iconUrl;
        return hash + (iconUrl == null ? 0 : iconUrl.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Program(channelId=");
        sb.append(this.channelId);
        sb.append(", start=");
        sb.append(this.start);
        sb.append(", stop=");
        sb.append(this.stop);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", desc=");
        sb.append(this.desc);
        sb.append(", iconUrl=");
        sb.append(this.iconUrl);
        sb.append(")");
        return sb.toString();
    }
}
