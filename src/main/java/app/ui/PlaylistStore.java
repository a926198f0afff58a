package app.ui;

import kotlin.collections.CollectionsKt;

/**
 * The current playlist and its EPG data, shared by the screens. Both start empty: playlist with the
 * empty list for the channel list and the EPG URL list.
 */
public abstract class PlaylistStore {
	public static Playlist playlist = new Playlist(CollectionsKt.emptyList(), CollectionsKt.emptyList());
	public static EpgData epgData = EpgData.EMPTY;
}
