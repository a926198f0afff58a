package app.ui;

/**
 * Shared starting values. emptyResult uses v1.q_2.g for both the channel list and the EPG URL
 * list.
 */
public abstract class PlaylistDefaults {
	public static Playlist emptyResult = new Playlist(v1.q_2.g, v1.q_2.g);
	public static EpgData defaultState = EpgData.DEFAULT;
}
