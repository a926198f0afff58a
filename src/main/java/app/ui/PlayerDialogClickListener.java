/*
 * Handles a dialog button for PlayerActivity by kind: kind 0 finishes the activity, while any
 * other kind deletes both cached playlist files, clears the playlist cache metadata, resets the
 * static PlaylistStore playlist to empty lists, opens LoginActivity with forceLogin set and
 * finishes.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.webshare.WebshareUtils;

import eu.belvavo.app.LoginActivity;
import eu.belvavo.app.PlayerActivity;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;

/**
 * A kind of 0 only closes the player. Any other value clears the cached playlist and forces a new
 * login.
 */
public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlayerActivity playerActivity = this.activity;
        switch (this.kind) {
            case 0:
                playerActivity.finish();
                break;
            default:
                // Drops the cached playlist and returns to the login screen.
                try {
                    // Each deletion has its own try, so an error on the encrypted file still lets
                    // the plain file be deleted; the caught error is wrapped by createFailure and
                    // the result is dropped.
                    playerActivity.deleteFile("last_playlist.m3u.enc");
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                try {
                    playerActivity.deleteFile("last_playlist.m3u");
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                // Mode 0 is MODE_PRIVATE; apply writes the cleared preferences in the background.
                playerActivity.getSharedPreferences("playlist_cache_meta", 0).edit().clear().apply();
                EmptyList empty = EmptyList.INSTANCE;
                // PlaylistStore.playlist is a static field, so any later reader sees the empty
                // Playlist rather than the old in-memory copy.
                PlaylistStore.playlist = new Playlist(empty, empty);
                playerActivity.startActivity(new Intent(playerActivity, LoginActivity.class).putExtra("forceLogin", true));
                // Finishing after startActivity takes the player off the back stack, so login is
                // not backed out of into it.
                playerActivity.finish();
                break;
        }
    }

    public PlayerDialogClickListener(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }
}
