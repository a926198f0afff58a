package eu.belvavo.app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.beltator.BeltatorUtils;
import app.ui.Channel;
import app.ui.ChannelPrefs;
import app.ui.EpgData;
import app.ui.Playlist;
import app.ui.PlaylistStore;
import app.ui.PlaylistService;
import app.ui.Program;
import app.ui.SecureStorageKt;
import app.webshare.WebshareUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

/** The guide's jobs against the stand-in: gate outcomes, log out, folders, programmes, reminders, lock, menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * One day in milliseconds, used for reminder times and offline grace ages.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Captured so tearDown can restore the default locale after the language tests.
     */
    private final Locale locale = Locale.getDefault();
    private StandInServer server;
    private Context context;
    private ActivityController<GuideActivity> controller;
    private GuideActivity guide;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
        server.pointHostsHere();
        context = RuntimeEnvironment.getApplication();
        clearShared();
    }

    @After
    public void tearDown() {
        server.stop();
        clearShared();
        Locale.setDefault(locale);
    }

    /** The playlist and EPG the app keeps for the whole process. */
    private static void clearShared() {
        // Static state outlives each activity and test, so without this reset the channels of one
        // test would show up in the next.
        PlaylistStore.playlist = new Playlist(List.of(), List.of());
        PlaylistStore.epgData = EpgData.EMPTY;
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (at most 30 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms is about 30 s; unlike a plain wait, the closing assert fails the
        // test when the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String s(int id) {
        return context.getString(id);
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    private void saveSession(String base, String user) {
        prefs("session").edit().putString("s", SecureStorageKt.encryptString(context, base)).putString("u", SecureStorageKt.encryptString(context, user))
                .putString("p", SecureStorageKt.encryptString(context, user + "123")).commit();
    }

    private void start() {
        // Forgets earlier dialogs, so title() and dialog() only see what this guide shows.
        ShadowAlertDialog.reset();
        controller = Robolectric.buildActivity(GuideActivity.class).setup();
        guide = controller.get();
    }

    private void openGuide() throws Exception {
        saveSession(server.url() + "/panel", "demo");
        server.markPaid("demo");
        start();
        await(() -> guide.visibleChannels.size() == 5);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        // Gives "" instead of failing while no dialog exists, so it can be polled inside await.
        return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getTitle());
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The dialog's custom view must be the EditText itself, as in the PIN and folder name prompts.
     */
    private static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
    }

    private void menu(int id) {
        // Opens the options popup, then calls its click listener with the item found by id; an id
        // the menu lacks passes null to the listener.
        guide.binding.optionsButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        ShadowLooper.idleMainLooper();
    }

    /** The row's options, as a double tap or long OK opens them. */
    private void options(int position) {
        // Calls the adapter's callback with the channel and its position, skipping the gesture
        // that normally leads there.
        guide.getChannelAdapter().optionsAction.invoke(guide.visibleChannels.get(position), position);
        ShadowLooper.idleMainLooper();
    }

    private static View row(RecyclerView list, int position) {
        // A 2000 by 2000 layout lets the list bind holders for the rows used here; a position left
        // out of the layout gives null and this helper throws.
        int spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A remote's key, pressed and released on the focused view. */
    private void key(int code) {
        // Sent to the activity as down and then up, so the focused view handles it as one press.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    private Intent started(Class<?> activity) throws InterruptedException {
        await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later call only sees the next start.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void accountGateRefusesAnExtraDeviceAndAllowsSevenOfflineDays() throws Exception {
        String base = server.url() + "/panel";
        saveSession(base, "solo");
        // Registers the solo account's device once, then forgets this device's identity, so the
        // guide looks like a second device.
        assertTrue(PlaylistService.authenticate(context, base, "solo", "solo123", "device_register").ok);
        prefs("itv_device_identity").edit().clear().commit();
        start();
        // The device-limit dialog's confirm button sends the user to a forced login.
        await(() -> s(R.string.device_limit_title).equals(title()));
        press(BUTTON_POSITIVE);
        assertTrue(started(LoginActivity.class).getBooleanExtra("forceLogin", false));

        // Caches the playlist from the stream URL so the guide has channels to show without the
        // panel.
        PlaylistService.savePlaylistCache(context, WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(context, base, "demo", "demo123")));
        // The session now points at port 1 on the local host, where the account check fails, so
        // the guide decides by the time of the last successful check.
        saveSession("http://127.0.0.1:1/panel", "demo");
        long now = System.currentTimeMillis();
        // Eight days since the last good check exceeds the seven allowed, so the count label shows
        // the verify failure; one day is within them, and the five cached channels load.
        prefs("offline_grace").edit().putLong("last_server_ok_ms", now - 8 * DAY).commit();
        start();
        await(() -> s(R.string.subscription_verify_failed_title).contentEquals(guide.binding.countLabel.getText()));
        prefs("offline_grace").edit().putLong("last_server_ok_ms", now - DAY).commit();
        start();
        await(() -> guide.visibleChannels.size() == 5);
    }

    @Test
    public void logOutClearsTheAccountAndForcesLogin() throws Exception {
        openGuide();
        // The guide has stored a videoteka permission by startup, which logging out must clear.
        assertFalse(prefs("videoteka_permission").getAll().isEmpty());
        // The menu item with id 6 opens the confirmation whose positive button logs out.
        menu(6);
        assertEquals(s(2131755223), title());
        press(BUTTON_POSITIVE);
        assertTrue(prefs("session").getAll().isEmpty());
        assertTrue(prefs("videoteka_permission").getAll().isEmpty());
        // The encrypted playlist cache file is removed as well.
        assertFalse(new File(context.getFilesDir(), "last_playlist.m3u.enc").exists());
        assertTrue(started(LoginActivity.class).getBooleanExtra("forceLogin", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void foldersAreCreatedFilledAndEmptiedFromChannelOptions() throws Exception {
        openGuide();
        // Options on the first channel, then the folder entry, then the new-folder entry; that
        // channel becomes the folder's first member.
        options(0);
        choose(0);
        choose(0); // the only entry: new folder
        type("Šport");
        press(BUTTON_POSITIVE);
        // The second channel, Dvojka, is added to the same folder, so in the folder view it sits
        // at index 1.
        options(1);
        choose(0);
        choose(0); // folder "Šport"
        guide.setCategory("Obľúbené / Šport", false);
        assertEquals("Dvojka", guide.visibleChannels.get(1).name);
        options(0);
        choose(0);
        choose(0); // move, by the arrow keys until OK
        // One step down moves Jednotka below Dvojka, and OK ends the move with focus on the moved
        // row.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Jednotka", guide.visibleChannels.get(1).name);
        assertTrue(row(guide.binding.channelList, 1).isFocused());
        // Index 0 is now Dvojka, so removing it leaves only the first guide channel's URL in the
        // folder.
        options(0);
        choose(0);
        choose(1); // remove, then confirm
        press(BUTTON_POSITIVE);
        assertEquals(List.of(guide.channelData.channels.get(0).url), BeltatorUtils.loadFolders(context).get("Šport"));
    }

    @Test
    public void programmeClickRemindsAheadAndPlaysThePastFromTheArchive() throws Exception {
        openGuide();
        // Focusing a channel row selects it, which shows its name and loads its programmes.
        row(guide.binding.channelList, 1).requestFocus();
        await(() -> "Dvojka".contentEquals(guide.binding.channelNameLabel.getText()));
        RecyclerView programmes = guide.binding.programList;
        // Tomorrow's last programme is still ahead, so clicking it offers a reminder, and
        // confirming stores one timer.
        guide.binding.nextDayButton.performClick();
        await(() -> programmes.getAdapter().getItemCount() > 0);
        row(programmes, programmes.getAdapter().getItemCount() - 1).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(1, WebshareUtils.loadTimers(context).size());

        // Two steps back from tomorrow reach yesterday, whose first programme has ended and is
        // offered from the archive.
        guide.binding.prevDayButton.performClick();
        guide.binding.prevDayButton.performClick();
        await(() -> programmes.getAdapter().getItemCount() > 0);
        row(programmes, 0).performClick();
        assertEquals(s(2131755086), title());
        press(BUTTON_POSITIVE);
        Intent play = started(PlayerActivity.class);
        // Archive playback uses the channel's archive URL with a start parameter and is marked as
        // launched from the guide.
        assertTrue(play.getStringExtra("url").startsWith(server.url() + "/media/dvojka/archive.wav?start="));
        assertTrue(play.getBooleanExtra("launchedFromGuide", false));
    }

    @Test
    public void remindersAreListedRemovedAndSwitchWhenDue() throws Exception {
        openGuide();
        Channel dvojka = guide.channelData.channels.get(1);
        long now = System.currentTimeMillis();
        // A timer a day ahead is listed under reminders; choosing it opens a dialog titled with
        // the programme, and its confirm button deletes it.
        WebshareUtils.addTimer(context, dvojka, new Program("dvojka", now + DAY, now + DAY + 60_000, "Koncert", "", null));
        guide.binding.remindersButton.performClick();
        assertEquals(s(2131755297), title());
        choose(0);
        assertEquals("Koncert", title());
        press(BUTTON_POSITIVE);
        assertTrue(WebshareUtils.loadTimers(context).isEmpty());

        // A timer 3 s ahead becomes due while await runs the clock, which brings up the scheduled
        // dialog and starts the player on the channel's URL.
        WebshareUtils.addTimer(context, dvojka, new Program("dvojka", now + 3000, now + 60_000, "Správy", "", null));
        await(() -> s(R.string.scheduled_record).equals(title()));
        assertEquals(dvojka.url, started(PlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void parentalPinIsChangedFrom0000AndGuardsALockedChannel() throws Exception {
        openGuide();
        // The PIN starts as 0000, and the new one is saved only as ChannelPrefs.sha256Hex of it
        // under ui_state.
        menu(3);
        choose(0); // change PIN, behind the current one
        type("0000");
        press(BUTTON_POSITIVE);
        type("1234");
        press(BUTTON_POSITIVE);
        assertEquals(ChannelPrefs.sha256Hex("1234"), prefs("ui_state").getString("parental_pin_hash", null));

        // Locking a channel asks for the PIN first.
        options(0);
        choose(1); // lock
        type("1234");
        press(BUTTON_POSITIVE);
        // Opening a locked channel shows a PIN prompt titled with a lock and the channel name; the
        // right PIN plays it.
        row(guide.binding.channelList, 0).performClick();
        await(() -> title().equals("🔒 Jednotka"));
        type("1234");
        press(BUTTON_POSITIVE);
        assertEquals(guide.channelData.channels.get(0).url, started(PlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void engineAndLanguageAreChosenFromTheMenu() throws Exception {
        openGuide();
        // Item 91 picks the video engine; the second entry stores "vlc", and channel 4's player
        // reads "vlc" at once.
        menu(91);
        choose(1);
        assertEquals("vlc", prefs("video_engine_settings").getString("main_video_engine", null));
        assertEquals("vlc", guide.channelData.channels.get(4).player);
        // Item 4 picks the language, and its second entry sets "cs".
        menu(4);
        choose(1);
        assertEquals("cs", BeltatorUtils.getAppLanguage(context));
    }

    @Test
    public void aboutOpensPrivacyAndTheManualInTheAppLanguage() throws Exception {
        openGuide();
        // Item 9 opens the about dialog with the version text; its neutral button opens the
        // privacy screen and its negative button opens the manual.
        menu(9);
        assertEquals(s(2131755035), title());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Verzia 1.0\n"));
        press(BUTTON_NEUTRAL);
        started(PrivacyActivity.class);
        menu(9);
        press(BUTTON_NEGATIVE);
        Intent manual = started(ManualActivity.class);
        // The language is changed after the intent is made and the manual still loads the
        // Hungarian page, so ManualActivity reads the language itself when it is created.
        prefs("app_language").edit().putString("language", "hu").commit();
        ManualActivity page = Robolectric.buildActivity(ManualActivity.class, manual).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/manual/hu.html"));
    }

    @Test
    public void updateDownloadsAsksForInstallPermissionAndInstallsOnReturn() throws Exception {
        openGuide();
        // Reports free space for the updates cache folder so the download has room under
        // Robolectric.
        ShadowStatFs.registerStats(new File(context.getCacheDir(), "updates"), 1_000_000, 1_000_000, 1_000_000);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // With installs from unknown sources not allowed, the guide downloads the APK and then
        // opens the system setting that allows them.
        packages.setCanRequestPackageInstalls(false);
        menu(8);
        press(BUTTON_POSITIVE);
        await(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(guide).getNextStartedActivity().getAction());
        assertTrue(new File(context.getCacheDir(), "updates/BelvaVo-update.apk").length() > 0);
        packages.setCanRequestPackageInstalls(true);
        // Once allowed, coming back to the guide starts an ACTION_VIEW for the APK's
        // package-archive type.
        controller.pause().resume();
        Intent install = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        openGuide();
        // Leaves the default category so the category saved on exit can be checked.
        guide.setCategory("Slovenské", false);
        guide.onBackPressed();
        assertEquals(s(R.string.exit_title), title());
        press(BUTTON_POSITIVE);
        assertTrue(guide.isFinishing());
        // After exit the saved category is "Všetky", not the one open when back was pressed.
        assertEquals("Všetky", prefs("ui_state").getString("last_category", null));
    }
}
