/*
 * Handles choices from the guide screen's dialogs, with the action picked by kind. The actions are
 * a forced re-login, a video-engine choice, a PIN prompt, opening the privacy or manual screen, a
 * category reset that closes the app, a full logout, and switching the parental lock off. The
 * logout helper clears in-memory channel entries, several preference files, cached playlist files
 * and the shared playlist and EPG before forcing login. Kind 2 is the only one that dismisses the
 * dialog itself.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.LoginActivity;
import eu.belvavo.app.ManualActivity;
import eu.belvavo.app.PrivacyActivity;
import eu.belvavo.app.R;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;

/**
 * Dispatches dialog choices by kind. Here which is the clicked item index, used only by kinds 2
 * and 3.
 */
public final class GuideDialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final GuideActivity activity;

  public GuideDialogClickListener(GuideActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  /**
   * Parameters are unused; the helper wipes stored state in a fixed order and then replaces this
   * activity with the login screen.
   */
  private final void logout(DialogInterface dialogInterface, int which) {
    ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
    // Clears under the ChannelPrefs lock, the same one kind 6 uses.
    synchronized (channelPrefs) {
      ChannelPrefs.entries.clear();
    }
    // Mode 0 is MODE_PRIVATE; apply() writes in the background and does not report failure.
    activity.getSharedPreferences("videoteka_permission", 0).edit().clear().apply();
    activity.getSharedPreferences("beltator_permission", 0).edit().clear().apply();
    activity.getSharedPreferences("session", 0).edit().clear().apply();
    // Each delete has its own try, so a failure on the encrypted file does not skip the plain one.
    // Errors are discarded.
    try {
      activity.deleteFile("last_playlist.m3u.enc");
    } catch (Throwable error) {
      ResultKt.createFailure(error);
    }
    try {
      activity.deleteFile("last_playlist.m3u");
    } catch (Throwable error) {
      ResultKt.createFailure(error);
    }
    activity.getSharedPreferences("playlist_cache_meta", 0).edit().clear().apply();
    Playlist previousPlaylist = PlaylistStore.playlist;
    // Shared playlist and EPG are reset to empty values, so channel data does not carry over into
    // the next login.
    PlaylistStore.playlist = new Playlist(EmptyList.INSTANCE, EmptyList.INSTANCE);
    EpgData source = EpgData.EMPTY;
    PlaylistStore.epgData = source;
    Intent intent = new Intent(activity, LoginActivity.class);
    // finish() after the start means Back does not return to the guide.
    intent.putExtra("forceLogin", true);
    activity.startActivity(intent);
    activity.finish();
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (this.kind) {
      // Kinds 0 and 1 behave the same: a forced login that replaces this activity.
      case 0:
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("forceLogin", true);
        activity.startActivity(intent);
        activity.finish();
        return;
      case 1:
        Intent intent2 = new Intent(activity, LoginActivity.class);
        intent2.putExtra("forceLogin", true);
        activity.startActivity(intent2);
        activity.finish();
        return;
      case 2:
        // Item 1 selects "vlc" and any other index "media3". The saved preference and the rebuilt
        // playlist use the same which == 1 test, so they agree.
        activity.getSharedPreferences("video_engine_settings", 0).edit().putString("main_video_engine", which == 1 ? "vlc" : "media3").apply();
        // The rebuilt playlist is stored both on the activity and in PlaylistStore.
        Playlist playlist = activity.channelData = PlaylistService.updatePlaylist(activity.channelData, which == 1);
        Playlist previousPlaylist = PlaylistStore.playlist;
        PlaylistStore.playlist = playlist;
        dialogInterface.dismiss();
        return;
      case 3:
        // Items 0 and 1 open the PIN dialog with different follow-up kinds; other indices do
        // nothing.
        if (which == 0) {
          activity.showPinDialog(new GuideInitializer(activity, 3));
          return;
        } else if (which == 1) {
          activity.showPinDialog(new GuideInitializer(activity, 4));
          return;
        } else {
          return;
        }
      case 4:
        Context context = this.activity;
        Object result;
        // A failing startActivity, such as a missing activity, is caught and shown as a toast
        // instead of crashing.
        try {
          context.startActivity(new Intent(context, PrivacyActivity.class));
          result = Unit.INSTANCE;
        } catch (Throwable error) {
          result = ResultKt.createFailure(error);
        }
        if (result instanceof Result.Failure) {
          BeltatorUtils.makeToast(context, R.string.privacy_open_failed).show();
        }
        return;
      case 5:
        Context context2 = this.activity;
        Object result2;
        try {
          context2.startActivity(new Intent(context2, ManualActivity.class));
          result2 = Unit.INSTANCE;
        } catch (Throwable error) {
          result2 = ResultKt.createFailure(error);
        }
        if (result2 instanceof Result.Failure) {
          BeltatorUtils.makeToast(context2, R.string.manual_open_failed).show();
        }
        return;
      case 6:
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        Activity activity5 = this.activity;
        // The saved category is reset to the literal "Všetky" before the in-memory entries are
        // cleared.
        ChannelPrefs.saveCategory(activity5, "Všetky");
        synchronized (channelPrefs) {
          ChannelPrefs.entries.clear();
        }
        BeltatorUtils.deleteSubtitleCache(activity5);
        // finishAffinity closes this activity and the ones below it in the same task.
        activity5.finishAffinity();
        return;
      case 7:
        logout(dialogInterface, which);
        return;
      // Any kind other than 0-7 lands here: the parental flag is turned off and the three lock
      // lists are removed in one edit.
      default:
        activity.getSharedPreferences("ui_state", 0).edit().putBoolean("parental_enabled", false).remove("locked_channels").remove("xxx_unlocked_channels").remove("locked_groups").apply();
        BeltatorUtils.unlockedChannel = null;
        // Categories are rebuilt and the adapter refreshed, so the list redraws without the
        // removed locks.
        activity.rebuildChannelCategories();
        activity.getChannelAdapter().notifyDataSetChanged();
        String string = activity.getString(R.string.settings_parental_lock_disabled);
        BeltatorUtils.makeStyledToast(activity, string, 0).show();
        return;
    }
  }
}
