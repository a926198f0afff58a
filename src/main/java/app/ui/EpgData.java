/*
 * Immutable value object holding three per-channel maps: aliases, programmes and channel icons. It
 * compares by content. EMPTY uses a single empty map for all three fields.
 */
package app.ui;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EpgData {
    public static final EpgData EMPTY;
    public final Map channelIconsByChannelId;
    /**
     * Typed as Object although the constructor takes a Map. equals and hashCode still use the
     * map's own equality, because the call dispatches at run time.
     */
    public final Object aliasesByChannelId;
    public final Object programsByChannelId;

    static {
        Map empty = MapsKt.emptyMap();
        EMPTY = new EpgData(empty, empty, empty);
    }

    public EpgData(Map aliasesByChannelId, Map programsByChannelId, Map channelIconsByChannelId) {
        this.aliasesByChannelId = aliasesByChannelId;
        this.programsByChannelId = programsByChannelId;
        this.channelIconsByChannelId = channelIconsByChannelId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpgData)) return false;
        EpgData epgData = (EpgData) other;
        if (!aliasesByChannelId.equals(epgData.aliasesByChannelId)) return false;
        if (!programsByChannelId.equals(epgData.programsByChannelId)) return false;
        if (!channelIconsByChannelId.equals(epgData.channelIconsByChannelId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = aliasesByChannelId.hashCode();
        // Combines in the order aliases, programmes, icons as (a·31 + p)·31 + i. For example,
        // hashes 1, 2 and 3 give (31 + 2)·31 + 3 = 1026.
        return channelIconsByChannelId.hashCode() + ((programsByChannelId.hashCode() + hash * 31) * 31);
    }

    @Override
    public final String toString() {
        return "EpgData(aliasesByChannelId=" + aliasesByChannelId + ", programsByChannelId=" + programsByChannelId + ", channelIconsByChannelId=" + channelIconsByChannelId + ")";
    }
}
