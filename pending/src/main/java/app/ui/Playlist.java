package app.ui;

import java.util.List;

import G1.Intrinsics;

/**
 * Value holder. Equality compares both lists, and the hash combines them with factor 31.
 */
public final class Playlist {
    public final List channels;
    public final List epgUrls;

    public Playlist(List list, List list2) {
        this.channels = list;
        this.epgUrls = list2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) obj;
        return Intrinsics.a(this.channels, playlist.channels) && Intrinsics.a(this.epgUrls, playlist.epgUrls);
    }

    public final int hashCode() {
        // Calls hashCode on both lists directly, so a null list throws NullPointerException here.
        return this.epgUrls.hashCode() + (this.channels.hashCode() * 31);
    }

    public final String toString() {
        return "Playlist(channels=" + this.channels + ", epgUrls=" + this.epgUrls + ')';
    }
}
