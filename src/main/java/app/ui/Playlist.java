/*
 * Pairs a channel list with a list of EPG URLs and compares them by value. equals holds when both
 * lists match element by element. hashCode is 31 times the channels hash plus the epgUrls hash, so
 * equal playlists get equal hashes.
 */
package app.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Playlist {
    public final List<Channel> channels;
    public final List<String> epgUrls;

    public Playlist(List<Channel> channels, List<String> epgUrls) {
        this.channels = channels;
        this.epgUrls = epgUrls;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        return Intrinsics.areEqual(this.channels, playlist.channels) && Intrinsics.areEqual(this.epgUrls, playlist.epgUrls);
    }

    public final int hashCode() {
        return this.epgUrls.hashCode() + (this.channels.hashCode() * 31);
    }

    public final String toString() {
        return "Playlist(channels=" + this.channels + ", epgUrls=" + this.epgUrls + ')';
    }
}
