/*
 * Robolectric tests of PlayerActivity, the live TV player, against a local server that answers the
 * panel API and serves the playlist, EPG and media. Setup signs in through the launcher and login
 * activities, then fills PlaylistStore's static playlist and EPG, which the player reads when it
 * starts. Every test therefore depends on that setup having run first. The play helper builds the
 * intent a guide channel click would send, and key, touch and dialog helpers drive the UI while
 * the main looper's clock is advanced. The tests cover choosing ExoPlayer or VLC, switching
 * channels with PIN locks, control buttons, categories, EPG archive playback and seeking, day
 * lists, remembered audio tracks, and the panel session lifecycle with its refusal dialogs.
 */
package eu.belvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.Channel;
import app.ui.ChannelPrefs;
import app.ui.EpgData;
import app.ui.EpgLoader;
import app.ui.PlaylistStore;
import app.ui.PlaylistService;
import app.ui.Program;

import java.net.URL;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Deferred;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

/** The live player as the guide starts it, against the stand-in panel, playlist, EPG and streams. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private StandInServer server;
    private LoginActivity login;
    /**
     * Taken from the cached playlist, and tests pick channels by index: for example, index 3 is
     * the one expected on VLC and the one reached with key 4.
     */
    private List<Channel> channels;

    @Before
    public void signInAndLoadThePlaylistAndEpg() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
        // Marked paid before anyone signs in; StartPathTest shows an unpaid account stopped by a
        // gate in the guide.
        server.markPaid("demo");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no session the launcher starts the login activity, and its started intent is reused
        // so login gets the same extras.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        login.binding.serverInput.setText(server.url() + "/panel");
        login.binding.usernameInput.setText("demo");
        login.binding.passwordInput.setText("demo123");
        login.binding.loginButton.performClick();
        // Login finishes on success. If it fails, waitFor still returns, and the playlist steps
        // below fail instead.
        waitFor(login::isFinishing);
        // As the guide does before it opens the player: the shared playlist and EPG.
        PlaylistStore.playlist = PlaylistService.loadCachedPlaylist(login);
        channels = PlaylistStore.playlist.channels;
        Deferred<?> epg = EpgLoader.loadEpg(login, PlaylistStore.playlist.epgUrls, true);
        // The coroutine is polled with the looper pumped rather than blocked on, and getCompleted
        // would throw if it had not finished.
        waitFor(() -> !epg.isActive());
        PlaylistStore.epgData = (EpgData) epg.getCompleted();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s. The final idle runs work posted by the last
        // background answer even when the condition already held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's clock in 500 ms steps (20 s at most) while background work answers. */
    private static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // Unlike waitFor, this advances the looper's clock, so work posted with a delay, such as
        // periodic session pings, gets to run.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            idle(500);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The player as the guide's channel click starts it. */
    private ActivityController<PlayerActivity> play(int position, boolean fromGuide) {
        // The extras mirror a guide click. launchedFromGuide decides what back does when playback
        // is live, as the back test shows.
        Channel channel = channels.get(position);
        Intent intent = new Intent().putExtra("name", channel.name).putExtra("url", channel.url).putExtra("channelGlobalPos", position)
                .putExtra("sourceCategory", "Všetky").putExtra("launchedFromGuide", fromGuide);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // 400 ms lets the player's delayed startup work run before the test inspects it.
        idle(400);
        return controller;
    }

    private static String exoUri(PlayerActivity player) {
        // Null when the channel did not use ExoPlayer, so VLC channels compare as null instead of
        // throwing.
        return player.exoPlayer == null ? null : player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * A full press, down then up, as a remote sends it, followed by 400 ms so delayed reactions
     * run.
     */
    private static void press(PlayerActivity player, int key) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle(400);
    }

    /** A finger put down at x (window coordinates) and lifted at toX, as the screen sends it. */
    private static void drag(PlayerActivity player, float x, float toX, float y) {
        // All three events share down time t and are spaced 50 ms apart. With x equal to toX the
        // gesture is a tap.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle(400);
    }

    private static void tap(PlayerActivity player, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Taps the view's centre in window coordinates. An unlaid view has zero size, so the tap
        // would land on its corner.
        drag(player, at[0] + view.getWidth() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Another device of the same account, as the panel sees it. */
    private void panel(String query) throws Exception {
        // Calls the panel API directly with the demo account, as another device would. The stream
        // is closed at once because only the request matters.
        new URL(server.url() + "/panel/player_api.php?username=demo&password=demo123&" + query).openStream().close();
    }

    private List<String> sessionCalls(PlayerActivity player) {
        List<String> calls = new ArrayList<>();
        for (Map<String, String> request : server.panelRequests()) {
            // Keeps, in server log order, the actions of the panel requests carrying this player's
            // session id. It needs sessionId to be set already.
            if (player.sessionId.equals(request.get("session_id"))) calls.add(request.get("action"));
        }
        return calls;
    }

    @Test
    public void playsWithExoOrVlcByTheChannelsPlayerAndFallsBackToVlc() throws Exception {
        PlayerActivity exo = play(0, true).get();
        // Channel 0 is expected on ExoPlayer with the channel's own URL and without the view's
        // built-in controls.
        assertEquals("Jednotka", exo.binding.channelNameText.getText().toString());
        assertEquals(channels.get(0).url, exoUri(exo));
        assertEquals(View.VISIBLE, exo.binding.playerView.getVisibility());
        assertFalse(exo.binding.playerView.getUseController());

        // Channel 3 is expected on VLC: there is no ExoPlayer and the VLC surface is shown.
        PlayerActivity vlc = play(3, true).get();
        assertNull(vlc.exoPlayer);
        assertEquals(View.VISIBLE, vlc.binding.vlcSurface.getVisibility());
        waitFor(vlc.mediaPlayer::isPlaying);
        assertTrue(vlc.mediaPlayer.isPlaying());

        // A stream in which ExoPlayer finds no audio goes to VLC.
        Intent intent = new Intent().putExtra("name", "Šport 1").putExtra("url", server.url() + "/files/logo.png").putExtra("channelGlobalPos", 4);
        PlayerActivity fallback = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The switch comes only after ExoPlayer has inspected the stream, so the clock is advanced
        // until VLC exists.
        tickUntil(() -> fallback.mediaPlayer != null);
        assertNull(fallback.exoPlayer);
        assertNotNull(fallback.mediaPlayer);
    }

    @Test
    public void channelKeysAskThePinOfALockedChannelNumbersSwitchAndRecentOnesAreListed() throws Exception {
        // ČT24 is locked by storing its key in ui_state before the player starts.
        login.getSharedPreferences("ui_state", 0).edit().putStringSet("locked_channels", Set.of("id|ct24")).commit();
        PlayerActivity player = play(0, true).get();
        // From channel 0, CHANNEL_UP goes to index 1. The second press reaches locked index 2,
        // which asks for the PIN instead of switching at once.
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("Dvojka", player.binding.channelNameText.getText().toString());
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        AlertDialog pin = dialog();
        assertEquals("🔒 ČT24", title(pin));
        ((EditText) shadowOf(pin).getView()).setText("0000");
        // The test enters 0000 and expects the switch to ČT24 once the PIN is confirmed.
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        assertEquals("ČT24", player.binding.channelNameText.getText().toString());
        assertEquals(channels.get(2).url, exoUri(player));

        press(player, KeyEvent.KEYCODE_4);
        // After digit 4 the extra 1000 ms lets the pending number entry complete, and the channel
        // at index 3 is selected.
        idle(1000);
        assertEquals("M1", player.binding.channelNameText.getText().toString());

        // DOWN opens the recent-channel list in the EPG panel. Its first three entries are the
        // earlier channels, newest first.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, player.binding.epgPanel.getVisibility());
        List<String> recent = new ArrayList<>();
        for (Channel channel : player.getSecondaryAdapter().items) recent.add(channel.name);
        assertEquals(List.of("ČT24", "Dvojka", "Jednotka"), recent.subList(0, 3));
        // Back only closes the panel; the activity keeps running.
        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.binding.epgPanel.getVisibility());
        assertFalse(player.isFinishing());
        // Picking a recent channel closes the list.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        // Row 1 of the recent list is Dvojka, and clicking it both switches the channel and hides
        // the list.
        player.binding.epgList.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(400);
        assertEquals("Dvojka", player.binding.channelNameText.getText().toString());
        assertEquals(View.GONE, player.binding.epgPanel.getVisibility());
    }

    @Test
    public void onLiveOkOrATapShowsTheControlButtonsAndBackHidesThem() throws Exception {
        PlayerActivity player = play(0, true).get();
        // OK shows the live controls with the menu button focused, RIGHT moves focus to the audio
        // button, and BACK hides the controls without leaving the activity.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.binding.liveMenuButton.isShown());
        assertTrue(player.binding.liveMenuButton.isFocused());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(player.binding.audioButton.isFocused());
        press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.binding.liveMenuButton.isShown());
        assertFalse(player.isFinishing());

        // A tap on the root shows the controls too. A tap on the menu button then opens the
        // sidebar.
        tap(player, player.binding.root);
        assertTrue(player.binding.guideButton.isShown());
        tap(player, player.binding.liveMenuButton);
        assertEquals(View.VISIBLE, player.binding.sidebar.getVisibility());
    }

    @Test
    public void leftOnAChannelRowOpensTheCategoriesAndTheOverlayBackButtonClosesThem() throws Exception {
        PlayerActivity player = play(0, true).get();
        // LEFT in the channel panel opens the category sidebar.
        player.binding.channelsButton.performClick();
        idle(400);
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, player.binding.sidebar.getVisibility());
        // The two Slovenské channels give one group.
        assertEquals(List.of("Všetky", "Magyar", "Slovenské", "Zprávy", "Šport", "Obľúbené"), PlayerActivity.buildCategoryOptions());
        // One button per category option, with the all-channels category focused first.
        assertEquals(PlayerActivity.buildCategoryOptions().size(), player.binding.categoryContainer.getChildCount());
        assertEquals(player.getString(R.string.category_all), ((Button) player.binding.categoryContainer.getFocusedChild()).getText().toString());

        assertTrue(player.binding.overlayButton.isShown());
        // The overlay button closes the sidebar and the channel panel together, then hides itself.
        tap(player, player.binding.overlayButton);
        assertEquals(View.GONE, player.binding.sidebar.getVisibility());
        assertEquals(View.GONE, player.binding.channelPanel.getVisibility());
        assertFalse(player.binding.overlayButton.isShown());
        assertFalse(player.isFinishing());
    }

    @Test
    public void theEpgPanelPlaysFromTheArchiveAndArrowsSeekThirtySeconds() throws Exception {
        PlayerActivity player = play(1, true).get();
        // The guide button opens the channel panel with Dvojka's EPG header.
        player.binding.guideButton.performClick();
        assertEquals(View.VISIBLE, player.binding.channelPanel.getVisibility());
        assertTrue(player.binding.epgHeaderText.getText().toString().startsWith("Dvojka   •   "));
        RecyclerView list = player.binding.programList;
        int exactly = View.MeasureSpec.EXACTLY;
        // The list is measured and laid out by hand so it creates view holders. Without that,
        // findViewHolderForAdapterPosition returns null for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        list.layout(0, 0, 1000, 2000);
        // The programme on air (the stand-in's day has two halves) began hours ago: its click offers the archive.
        Program program = PlayerActivity.findCurrentProgram(channels.get(1));
        // The row of the current programme is found by title. If no row matches, the loop runs
        // past the list and throws.
        int row = 0;
        while (!((Program) player.programAdapter.getValue().items.get(row)).title.equals(program.title)) row++;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals(program.title, title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        // The archive URL carries the programme's start in seconds, its millisecond start divided
        // by 1000, followed by a duration.
        assertTrue(player.url.startsWith(server.url() + "/media/dvojka/archive.wav?start=" + program.start / 1000 + "&duration="));
        assertEquals(program.title, player.binding.titleText.getText().toString());

        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.binding.channelPanel.getVisibility());
        // The playing archive moves the position by itself: the app reads it between these two reads.
        long before = Math.max(player.getCurrentTime(), 0L);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One RIGHT sets the pending seek to the current position plus 30000 ms. Subtracting that
        // step recovers the position read at the key, which must lie between the two reads around
        // it.
        long position = player.pendingSeekPosition - 30_000L;
        assertTrue(before <= position && position <= Math.max(player.getCurrentTime(), 0L));
        // The start time shows the clock time of programme start plus pending position: for a
        // position of 120000 ms, start plus 150000 ms.
        assertEquals(PlayerActivity.formatTime(program.start + position + 30_000L), player.binding.startTimeText.getText().toString());
        // Two LEFT presses from position + 30 s land at position − 30 s. That is clamped to 0, the
        // programme's start, when less than 30 s has played.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(PlayerActivity.formatTime(program.start + Math.max(position - 30_000L, 0L)), player.binding.startTimeText.getText().toString());
    }

    @Test
    public void theEpgButtonShowsTheDaysADayButtonListsThatDayAndLeftGoesBackToIt() throws Exception {
        // A remote, no touch screen: the day buttons take the focus.
        shadowOf(login.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        PlayerActivity player = play(1, true).get();
        player.binding.guideButton.performClick();
        idle(400);
        assertEquals(View.VISIBLE, player.binding.dayContainer.getVisibility());
        List<String> days = new ArrayList<>();
        for (Button day : player.dayButtons) days.add(day.getText().toString());
        // Tomorrow, today and Dvojka's two catch-up days.
        assertEquals(List.of("Zajtra", "Dnes", "Včera"), days.subList(0, 3));
        // Four buttons in all: tomorrow, today and two catch-up days.
        assertEquals(4, days.size());

        // The today button at index 1 takes focus first. DOWN moves focus to yesterday's button,
        // and OK opens that day.
        assertTrue(player.dayButtons.get(1).isFocused());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // Midnight today is computed first, then moved back one day. The header must end with
        // yesterday's date in dd.MM.yyyy format.
        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        long today = yesterday.getTimeInMillis();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(player.binding.epgHeaderText.getText().toString().endsWith(new SimpleDateFormat("dd.MM.yyyy").format(yesterday.getTime())));
        List<?> programs = player.programAdapter.getValue().items;
        assertFalse(programs.isEmpty());
        // Every listed programme overlaps yesterday: it starts before today's midnight and ends
        // after yesterday's midnight.
        for (Object program : programs) {
            assertTrue(((Program) program).start < today && ((Program) program).stop > yesterday.getTimeInMillis());
        }
        // LEFT in the day's programmes goes back to its day button.
        assertTrue(player.binding.programList.findViewHolderForAdapterPosition(0).itemView.isFocused());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT returns focus to index 2, the day that was opened, rather than to the today button.
        assertTrue(player.dayButtons.get(2).isFocused());
        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.binding.channelPanel.getVisibility());
    }

    @Test
    public void draggingTheSeekBarSeeksTheArchive() throws Exception {
        PlayerActivity player = play(1, true).get();
        Program onAir = PlayerActivity.findCurrentProgram(channels.get(1));
        // Play/pause on live Dvojka is expected to switch to the archive of the programme on air,
        // which shows the seek bar.
        player.binding.playPauseButton.performClick();
        idle(400);
        SeekBar bar = player.binding.seekBar;
        assertTrue(bar.isShown());
        // Dragged to half of what has been aired so far.
        long duration = onAir.stop - onAir.start;
        // Half of the aired time as a fraction of the whole programme: for a 12 h programme with 4
        // h aired, this is 2/12, about 0.167.
        float half = (System.currentTimeMillis() - onAir.start) / 2f / duration;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Maps that fraction onto the bar's track between its paddings, in window coordinates.
        float x = at[0] + bar.getPaddingLeft() + half * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        drag(player, at[0] + bar.getWidth() - 1, x, at[1] + bar.getHeight() / 2f);
        // The test reads progress as thousandths of the duration: progress 167 in a 12 h programme
        // gives 167/1000 × 43 200 000 ≈ 7 214 400 ms.
        assertEquals(Long.valueOf((long) (bar.getProgress() / 1000.0 * duration)), player.lastSeekTime);
        // The archive URL is expected to span the whole programme, with start and duration both in
        // seconds.
        assertTrue(player.url.startsWith(server.url() + "/media/dvojka/archive.wav?start=" + onAir.start / 1000 + "&duration=" + duration / 1000));

        // RIGHT on the focused bar, then BACK before its release: leaving the bar applies the pending seek.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Key down only, with no release, so the seek is still pending when BACK arrives.
        assertNotNull(player.pendingSeekPosition);
        press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(bar.hasFocus());
        // Null afterwards: leaving the bar consumed the pending seek instead of keeping it for a
        // later key.
        assertNull(player.pendingSeekPosition);
    }

    @Test
    public void backLeavesTheArchiveForLiveThenReturnsToTheGuide() throws Exception {
        // Three BACK presses: the first hides the info panel, the second leaves the archive for
        // the live URL, and the third finishes because the player came from the guide.
        PlayerActivity player = play(1, true).get();
        Program onAir = PlayerActivity.findCurrentProgram(channels.get(1));
        player.binding.playPauseButton.performClick();
        idle(400);
        assertTrue(player.url.startsWith(server.url() + "/media/dvojka/archive.wav?start=" + onAir.start / 1000));
        assertEquals(View.VISIBLE, player.binding.infoPanel.getVisibility());
        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.binding.infoPanel.getVisibility());
        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(channels.get(1).url, player.url);
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());

        // Not started by the guide: back opens the guide for a result.
        PlayerActivity alone = play(0, false).get();
        press(alone, KeyEvent.KEYCODE_BACK);
        ShadowActivity.IntentForResult guide = shadowOf(alone).getNextStartedActivityForResult();
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertTrue(guide.intent.getBooleanExtra("openedFromPlayer", false));
        // The request code the guide is expected to be started with when the player was not opened
        // from it.
        assertEquals(9110, guide.requestCode);
    }

    @Test
    public void theAudioTrackChosenIsRememberedForItsChannel() throws Exception {
        // The test waits until VLC plays, so its audio tracks are known before the dialog opens.
        PlayerActivity player = play(3, true).get();
        waitFor(player.mediaPlayer::isPlaying);
        player.binding.audioButton.performClick();
        AlertDialog tracks = dialog();
        assertEquals("Audio", title(tracks));
        // The current track is marked with a check in the list.
        assertEquals("✓ Track 1", String.valueOf(shadowOf(tracks).getItems()[0]));
        shadowOf(tracks).clickOnItem(0);
        // The choice is saved for this channel only; channel 0 still has none.
        assertEquals("Track 1", ChannelPrefs.loadAudioChoice(player, channels.get(3)).displayName);
        assertNull(ChannelPrefs.loadAudioChoice(player, channels.get(0)));
    }

    @Test
    public void sessionStartPingStopReachThePanelAndItsRefusalsShowDialogs() throws Exception {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<PlayerActivity> controller = play(0, true);
        PlayerActivity player = controller.get();
        // session_start comes first. The ping needs the clock advanced, and destroying the
        // activity must send session_stop.
        waitFor(() -> sessionCalls(player).contains("session_start"));
        tickUntil(() -> sessionCalls(player).contains("session_ping"));
        controller.pause().stop().destroy();
        waitFor(() -> sessionCalls(player).contains("session_stop"));
        // Exactly one call of each kind in this order, since tickUntil stops advancing as soon as
        // the first ping is logged.
        assertEquals(List.of("session_start", "session_ping", "session_stop"), sessionCalls(player));

        // The server ended the session: the next ping says so.
        PlayerActivity expired = play(1, true).get();
        waitFor(() -> sessionCalls(expired).contains("session_start"));
        // Ends the player's own session from the panel side with its device and session ids. The
        // next ping is expected to show the ended-playback dialog, and OK finishes the activity.
        panel("action=session_stop&device_id=" + PlaylistService.getDeviceId(login) + "&session_id=" + expired.sessionId);
        tickUntil(() -> dialog() != null);
        assertEquals("Prehrávanie bolo ukončené", title(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(expired.isFinishing());

        // Another device plays on the same account: the connection limit.
        ShadowAlertDialog.reset();
        // Device tv2 registers and starts a session on the same account, and the next player is
        // expected to show the connection-limit dialog.
        panel("action=device_register&device_id=tv2");
        panel("action=session_start&device_id=tv2&session_id=other");
        play(2, true);
        waitFor(() -> dialog() != null);
        assertEquals("Limit prehrávaní", title(dialog()));

        // No answer from the server for longer than the offline grace.
        ShadowAlertDialog.reset();
        // The last successful server contact is set 8 days back, 8 × 86 400 000 ms. With the
        // server stopped, the test expects the server error dialog once the grace has run out.
        login.getSharedPreferences("offline_grace", 0).edit().putLong("last_server_ok_ms", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        server.stop();
        play(1, true);
        tickUntil(() -> dialog() != null);
        assertEquals(login.getString(R.string.xc_server_title), title(dialog()));
    }
}
