package app.ui;

/**
 * Value holder for one guide entry. Equality covers all six fields, so two entries that differ
 * only in icon URL are not equal.
 */
public final class EpgProgram {

    public final String channelId;

    public final long start;

    public final long stop;

    public final String title;

    public final String desc;

    public final String iconUrl;

    public EpgProgram(String channelId, long start, long stop, String title, String desc, String iconUrl) {
        G1.g_2.e(channelId, "channelId");
        G1.g_2.e(title, "title");
        G1.g_2.e(desc, "desc");
        this.channelId = channelId;
        this.start = start;
        this.stop = stop;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpgProgram)) {
            return false;
        }
        EpgProgram epgProgram = (EpgProgram) obj;
        return G1.g_2.a(this.channelId, epgProgram.channelId) && this.start == epgProgram.start && this.stop == epgProgram.stop && G1.g_2.a(this.title, epgProgram.title) && G1.g_2.a(this.desc, epgProgram.desc) && G1.g_2.a(this.iconUrl, epgProgram.iconUrl);
    }

    @Override
    public final int hashCode() {
        // start and stop are each folded to an int by xoring their high and low 32 bits, the same
        // mixing Long.hashCode uses.
        int hash = E.h_2.g(E.h_2.g(((((this.channelId.hashCode() * 31) + ((int) (this.start ^ (this.start >>> 32)))) * 31) + ((int) (this.stop ^ (this.stop >>> 32)))) * 31, 31, this.title), 31, this.desc);
        // channelId is dereferenced directly above, but iconUrl may be null and then adds 0 to the
        // hash.
        String str = this.iconUrl;
        return hash + (str == null ? 0 : str.hashCode());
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
        return E.h_2.m(sb, this.iconUrl, ")");
    }
}
