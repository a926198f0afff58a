package app.ui;

import kotlin.collections.CollectionsKt;

/**
 * Shared starting values. emptyResult uses the empty list for both the channel list and the EPG URL
 * list.
 */
public abstract class PlaylistDefaults {
	public static Playlist emptyResult = new Playlist(CollectionsKt.emptyList(), CollectionsKt.emptyList());
	public static EpgData defaultState = EpgData.EMPTY;
}
