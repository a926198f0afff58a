package eu.belvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;

import app.ui.PlayerEventListener;
import app.ui.SecureStorageKt;

import java.net.URL;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

/** The Beltator screen and its player against the stand-in backend, file hosts and SKTonline site. */
@RunWith(RobolectricTestRunner.class)
public class BeltatorActivityTest {
    /**
     * Started fresh for each test from the stubs/data folder and stopped after it.
     */
    private StandInServer server;
    /**
     * Set by open(); every helper that reads the screen needs open() to have run first.
     */
    private BeltatorActivity belt;

    @Before
    public void startServer() throws Exception {
        // Installed before the server and the screen start, so code that encrypts through an
        // Android key store finds a provider under Robolectric.
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
        // Points the hosts the app contacts at this server, which is why playback URLs are
        // asserted against server.url() and server.httpsUrl().
        server.pointHostsHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Gives up after 200 rounds of 50 ms, about 10 s, without failing, so a condition that never
     * holds only shows up in the assertions that follow. Each round advances the looper clock and
     * also sleeps, so both delayed posts and background threads move on. The final idle runs
     * whatever the last change posted.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null until any dialog has been shown.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /**
     * Lets then() take lambdas that throw checked exceptions, which BooleanSupplier and Runnable
     * can't.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Waits for a new dialog after the action. */
    private static void then(Action action) throws Exception {
        // A new dialog is told apart by identity from the one before the action; if the action
        // re-shows the same instance, the wait runs its full 10 s.
        AlertDialog before = dialog();
        action.run();
        waitFor(() -> dialog() != before);
    }

    /**
     * For list items that open another dialog; items that only change the status text are clicked
     * straight through shadowOf(dialog()).clickOnItem, so no wait is spent.
     */
    private static void item(int index) throws Exception {
        then(() -> shadowOf(dialog()).clickOnItem(index));
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; getButton returns null
     * for a button the dialog lacks, and the test then ends with a NullPointerException.
     */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills the dialog's form by child order, so the first values.length children must be
     * EditTexts in that order, for example user name, then password.
     */
    private static void fill(String... values) {
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        for (int i = 0; i < values.length; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * string exactly; returns null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void open() throws InterruptedException {
        // setup() takes the activity through create, start and resume, and the wait lets the first
        // catalogue load finish.
        belt = Robolectric.buildActivity(BeltatorActivity.class).setup().get();
        waitFor(() -> !belt.loading);
    }

    private void click(String text) throws InterruptedException {
        // A missing label makes find return null and this line throw, failing the test at the step
        // that went wrong.
        find(belt.getWindow().getDecorView(), text).performClick();
        waitFor(() -> !belt.loading);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Items without a "title" fall back to "name", and to an empty string when both are
        // absent.
        for (JSONObject item : belt.displayedItems) titles.add(item.optString("title", item.optString("name")));
        return titles;
    }

    /** Taps a card of the grid (taps closer than 450 ms apart are a double tap). */
    private void tapCard(int index, int taps) {
        // Lays out the grid at 1200 by 800 so child views exist to click; without a layout,
        // getChildAt gives null.
        int exactly = View.MeasureSpec.EXACTLY;
        belt.results.measure(View.MeasureSpec.makeMeasureSpec(1200, exactly), View.MeasureSpec.makeMeasureSpec(800, exactly));
        belt.results.layout(0, 0, 1200, 800);
        // The 500 ms before and after are longer than the 450 ms window, so taps from an earlier
        // call don't join these and a single tap is resolved before returning. The 100 ms between
        // taps keeps two taps inside one window.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        for (int i = 0; i < taps; i++) {
            belt.results.getChildAt(index).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private Intent started() throws InterruptedException {
        // Peeks first so the wait doesn't consume the intent, then getNextStartedActivity takes it
        // off the queue, so each started activity is returned once.
        waitFor(() -> shadowOf(belt).peekNextStartedActivity() != null);
        return shadowOf(belt).getNextStartedActivity();
    }

    /** Taps a card and plays it from the detail dialog: the source picker opens. */
    private void openTitle(int index) throws Exception {
        then(() -> tapCard(index, 1));
        then(() -> press(DialogInterface.BUTTON_POSITIVE));
        // In these tests, entry 0 leads to the Webshare files, entry 1 to FastShare and entry 2 to
        // the SKTonline parts.
        assertEquals(3, dialog().getListView().getCount());
    }

    /** The account dialog, then its Webshare (0) or FastShare (1) entry. */
    private void account(int which) throws Exception {
        // While signed out, the entry opens the credential form directly; once signed in,
        // item(which) opens a menu of account actions instead.
        then(() -> belt.accountButton.performClick());
        item(which);
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void catalogueShowsMoviesSeriesAndGenres() throws Exception {
        open();
        assertEquals(List.of("Horská cesta", "Tichá rieka", "Rýchla jazda"), titles());
        assertEquals("Načítané: 3", belt.status.getText().toString());
        // A genre label filters the current list, while the series tab replaces it with the single
        // series.
        click("Dráma");
        assertEquals(List.of("Horská cesta", "Tichá rieka"), titles());
        click("Seriály");
        assertEquals(List.of("Dedinka"), titles());
    }

    @Test
    public void aTitlesSourcesNeedTheirAccountsOrPlayWithAResumePrompt() throws Exception {
        // The resume key is "part_" plus the file ident asserted below; 65000 ms shows as 1:05 in
        // the prompt.
        prefs("beltator_resume_v1").edit().putLong("part_skt_skt1", 65000L).commit();
        open();
        openTitle(0);
        // Kept because clicking a source dismisses the picker; it is shown again before the third
        // source is tried.
        AlertDialog picker = dialog();
        item(0);
        // Each Webshare row is the file name followed by its size in GB with two decimals.
        assertEquals("Horska.cesta.2019.1080p.wav  0.00 GB", dialog().getListView().getItemAtPosition(0));
        // Without a Webshare login, a file click writes the credential hint to the status line and
        // opens no dialog, so no wait is used.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(belt.getString(R.string.webshare_credentials), belt.status.getText().toString());
        picker.show();
        item(2);
        item(0);
        // Answering yes hands the saved position to the player as beltator_start_ms.
        assertEquals("Pokračovať od 1:05?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent play = started();
        assertEquals(BeltatorPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.httpsUrl() + "/backend/skt/skt1", play.getStringExtra("beltator_url"));
        assertEquals("skt_skt1", play.getStringExtra("beltator_file_ident"));
        assertEquals(65000L, play.getLongExtra("beltator_start_ms", 0));
    }

    @Test
    public void freeSearchFindsAnSktonlineVideoAndPlaysItsSource() throws Exception {
        open();
        // The search dialog lists the sites to search on; entry 2 opens a form holding the query
        // field, a result count and the result list, in that child order.
        then(() -> click("Hľadať"));
        assertEquals("Hľadať na", title());
        item(2);
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(0)).setText("horská");
        // Advances the looper clock so that work the text change scheduled with a delay can run
        // before the list is polled.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = (ListView) form.getChildAt(2);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(((TextView) form.getChildAt(1)).getText().toString().startsWith("Nájdené: 1"));
        // Clicking a result goes straight to playback of its source, with no source picker in
        // between.
        list.performItemClick(null, 0, 0);
        assertEquals(server.httpsUrl() + "/backend/skt/skt1", started().getStringExtra("beltator_url"));
    }

    @Test
    public void postersAndFilesBecomeFavouritesThatPlay() throws Exception {
        open();
        // A double tap opens a dialog titled with the card's name instead of the detail dialog;
        // its first entry adds the poster to favourites, checked below by the "movies_2" key.
        then(() -> tapCard(1, 2));
        assertEquals("Tichá rieka", title());
        shadowOf(dialog()).clickOnItem(0);
        openTitle(0);
        item(2);
        ListView list = dialog().getListView();
        // A long press is made by sending only DPAD_CENTER down on the selected row while the
        // clock moves 3.1 s, which opens the file's own menu.
        list.setSelection(0);
        then(() -> {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        });
        assertEquals(belt.getString(R.string.ui_add_favorite), dialog().getListView().getItemAtPosition(0));
        shadowOf(dialog()).clickOnItem(0);
        // Favourite files are keyed by file ident, the same value the player gets as
        // beltator_file_ident.
        waitFor(() -> prefs("beltator_favorite_files_v1").contains("skt_skt1"));
        assertTrue(prefs("beltator_favorites_v1").contains("movies_2"));
        // The favourites view shows both the poster and the saved file.
        click("Obľúbené");
        assertEquals(List.of("Horská cesta", "Tichá rieka"), titles());
        // A single tap on the first favourite card is enough to start the SKTonline URL.
        tapCard(0, 1);
        assertEquals(server.httpsUrl() + "/backend/skt/skt1", started().getStringExtra("beltator_url"));
    }

    @Test
    public void accountsSignInAndOutAndUnlockWebshareAndFastSharePlayback() throws Exception {
        open();
        then(() -> belt.accountButton.performClick());
        // While signed out, the first entry carries a not-signed-in label.
        assertEquals("Webshare (neprihlásený)", dialog().getListView().getItemAtPosition(0));
        item(0);
        fill("wsdemo", "wrong");
        // A wrong password shows the server's error in the status line and must leave no secret
        // stored.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> belt.status.getText().toString().contains("Bad username"));
        assertNull(prefs("beltator_ws_private").getString("secret", null));
        account(0);
        fill("wsdemo", "wspass1");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> prefs("beltator_ws_private").contains("secret"));
        // The stored secret carries the "enc:v1:" prefix rather than the raw value.
        assertTrue(prefs("beltator_ws_private").getString("secret", "").startsWith("enc:v1:"));
        openTitle(0);
        item(0);
        shadowOf(dialog()).clickOnItem(0);
        Intent play = started();
        // Webshare playback goes to the plain-HTTP address with a token in the wst parameter,
        // unlike the HTTPS URL used for SKTonline.
        assertTrue(play.getStringExtra("beltator_url").startsWith(server.url() + "/webshare/files/ws1?wst="));
        assertEquals("ws_ws1", play.getStringExtra("beltator_file_ident"));
        // Now signed in, the entry opens a menu whose first item asks to sign out; confirming
        // clears the secret.
        account(0);
        item(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Webshare odhlásený", belt.status.getText().toString());
        assertNull(prefs("beltator_ws_private").getString("secret", null));

        // FastShare keeps its secret as Base64; the check below only requires more than 16 bytes
        // that don't contain the password.
        account(1);
        fill("fsdemo", "fspass1");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> belt.hasFastShareSession);
        byte[] secret = Base64.getDecoder().decode(prefs("beltator_fastshare_private").getString("secret", ""));
        assertTrue(secret.length > 16 && !new String(secret, "UTF-8").contains("fspass1"));
        openTitle(0);
        item(1);
        // FastShare lists its files in a custom ListView rather than as dialog items, so the click
        // goes through performItemClick.
        ListView files = (ListView) shadowOf(dialog()).getView();
        assertTrue(String.valueOf(files.getItemAtPosition(0)).startsWith("Horska cesta (2019).wav"));
        files.performItemClick(null, 0, 0);
        play = started();
        assertEquals("fs_fs1", play.getStringExtra("beltator_file_ident"));
        // FastShare playback carries the session cookie, "FASTSHARE=" plus a hash.
        assertTrue(play.getStringExtra("beltator_cookie").matches("FASTSHARE=\\w+"));
        account(1);
        AlertDialog menu = dialog();
        // Item 0 of the signed-in menu signs in again and reports it in the status line; the menu
        // is then shown again, and item 1 removes the account after confirmation.
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> belt.status.getText().toString().equals("FastShare prihlásený"));
        assertEquals("FastShare prihlásený", belt.status.getText().toString());
        menu.show();
        item(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("FastShare účet odstránený", belt.status.getText().toString());
        assertNull(prefs("beltator_fastshare_private").getString("secret", null));
    }

    @Test
    public void playerPlaysWithTheCookieRemembersTheAudioTrackAndHoldsADeviceSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor session = prefs("session").edit();
        // The player reports device sessions to the panel, so the panel address, user and password
        // are stored encrypted under the keys s, u and p.
        for (String[] entry : new String[][]{{"s", server.url() + "/panel"}, {"u", "demo"}, {"p", "demo123"}}) {
            session.putString(entry[0], SecureStorageKt.encryptString(context, entry[1]));
        }
        session.commit();
        // A saved position for fs_fs1 at 65000 ms, also passed as beltator_start_ms below; the
        // entry is expected to be gone after the player stops.
        prefs("beltator_resume_v1").edit().putLong("part_fs_fs1", 65000L).commit();
        String login = server.url() + "/fastshare/api/api_kodi.php?process=login&login=fsdemo&password=fspass1";
        String hash = new JSONObject(new String(new URL(login).openStream().readAllBytes(), "UTF-8")).getJSONObject("user").getString("hash");
        Intent intent = new Intent().putExtra("beltator_url", server.url() + "/fastshare/files/fs1").putExtra("beltator_cookie", "FASTSHARE=" + hash)
                .putExtra("beltator_title", "Horská cesta").putExtra("beltator_file_ident", "fs_fs1").putExtra("beltator_start_ms", 65000L);
        // Builds the player from the same extras BeltatorActivity sends.
        ActivityController<BeltatorPlayerActivity> controller = Robolectric.buildActivity(BeltatorPlayerActivity.class, intent).setup();
        BeltatorPlayerActivity player = controller.get();
        new PlayerEventListener(player, player.player).onPlayerError(new PlaybackException("unsupported", null, PlaybackException.ERROR_CODE_DECODING_FAILED));
        waitFor(() -> player.timeLabel.getText().toString().endsWith("00:00:01"));
        assertTrue(player.timeLabel.getText().toString().endsWith(" / 00:00:01"));
        waitFor(() -> !server.panelRequests().isEmpty());
        // The first panel call opens the session on the BELTATOR channel id.
        assertEquals("session_start", server.panelRequests().get(0).get("action"));
        assertEquals("BELTATOR", server.panelRequests().get(0).get("channel_id"));

        // The pause key flips the play button to ▶.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals("▶", player.playPauseButton.getText().toString());
        then(() -> player.audioButton.performClick());
        assertEquals(player.getString(R.string.choose_audio_track), title());
        shadowOf(dialog()).clickOnItem(0);
        // The audio choice is kept per file ident, as both its label and its index.
        assertEquals("Track 1", prefs("beltator_audio_v1").getString("audio_fs_fs1_label", null));
        assertEquals(0, prefs("beltator_audio_v1").getInt("audio_fs_fs1_index", -1));
        then(() -> player.subtitleButton.performClick());
        // The subtitle dialog lists "off" first.
        assertEquals(player.getString(R.string.off), dialog().getListView().getItemAtPosition(0));
        dialog().dismiss();

        controller.pause();
        // With the screen off when the player stops, the resume entry is gone and the panel gets
        // session_stop; coming back then starts the guide and finishes the player.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        controller.stop();
        assertTrue(prefs("beltator_resume_v1").getAll().isEmpty());
        waitFor(() -> server.panelRequests().size() > 1);
        assertEquals("session_stop", server.panelRequests().get(1).get("action"));
        controller.restart().start().resume();
        assertEquals(GuideActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}
