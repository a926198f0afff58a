/*
 * Robolectric tests drive KinoActivity, a media library browser, against a local HTTP server that
 * serves the files under stubs/data. Each test starts a fresh server and installs the keystore
 * provider first. Helpers pump the main looper while background loading finishes, and read the
 * status text, the carousel's items and the latest dialog. One test covers the server settings
 * form: the scheme check, the HTTP warning, and a saved token stored with an encryption prefix
 * that a new activity can still use. The other walks down to an episode, resumes it from a saved
 * position, then checks the switch from ExoPlayer to VLC and the cleanup on back.
 */
package eu.belvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.media3.common.PlaybackException;

import app.ui.CarouselAdapter;
import app.ui.DeviceSession;
import app.ui.SectionViewHolder;
import app.ui.KinoVideoEntry;
import app.ui.KinoPlayerListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KinoActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private StandInServer server;
    /**
     * Read from the same data directory the server is started on, so the test and the server share
     * one token.
     */
    private String token;

    @Before
    public void startServer() throws Exception {
        // Installed before any activity exists, since the first test expects the saved token to be
        // encrypted.
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
        token = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/accounts.json")), "UTF-8")).getJSONObject("plex").getString("token");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Each round idles the main looper so posted UI work runs, then sleeps so background
        // threads can answer. A timeout returns quietly, so callers must assert the condition
        // themselves afterwards, as waitForStatus does.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void waitForStatus(KinoActivity kino, String text) throws Exception {
        // Asserting after the wait makes a timeout fail with the expected and actual text instead
        // of passing silently.
        waitFor(() -> kino.statusView.getText().toString().equals(text));
        assertEquals(text, kino.statusView.getText().toString());
    }

    /**
     * Calls the entry's action directly instead of clicking a view, so the row need not be laid
     * out. The cast fails if the item at index is not a KinoVideoEntry.
     */
    private static void open(KinoActivity kino, int index) {
        ((KinoVideoEntry) ((CarouselAdapter) kino.listView.getAdapter()).items.get(index)).action.invoke();
        ShadowLooper.idleMainLooper();
    }

    private static Object posterOf(KinoActivity kino, int index) {
        SectionViewHolder holder = (SectionViewHolder) kino.listView.findViewHolderForAdapterPosition(index);
        // Null while no holder is bound at that position, which lets waitFor poll until the
        // poster's drawable arrives.
        return holder == null ? null : holder.poster.getDrawable();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverSettingsRefuseOtherSchemesWarnOnHttpAndKeepTheTokenEncrypted() throws Exception {
        KinoActivity kino = Robolectric.setupActivity(KinoActivity.class);
        // With no saved settings the activity opens the server form at once. The test uses the
        // form's children 1 and 3 as the URL and token inputs.
        LinearLayout form = (LinearLayout) shadowOf(latestDialog()).getView();
        ((EditText) form.getChildAt(1)).setText("ftp://example");
        ((EditText) form.getChildAt(3)).setText(token);
        // The test expects a non-http scheme to be refused with the invalid-URL status text.
        confirm();
        assertEquals(kino.getString(R.string.plex_invalid_url), kino.statusView.getText().toString());

        kino.showServerDialog();
        form = (LinearLayout) shadowOf(latestDialog()).getView();
        ((EditText) form.getChildAt(1)).setText(server.url() + "/plex/");
        ((EditText) form.getChildAt(3)).setText(token);
        // A plain http URL is not saved at once: the first confirm raises a warning titled
        // plex_http_title, and the second confirm accepts it.
        confirm();
        assertEquals(kino.getString(R.string.plex_http_title), shadowOf(latestDialog()).getTitle());
        confirm();
        waitForStatus(kino, "Videotéka (2)");

        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("kino_test86", 0);
        // The trailing slash typed in the form is expected to be dropped from the saved server
        // value.
        assertEquals(server.url() + "/plex", settings.getString("server", null));
        // The "enc:v1:" prefix shows the token was saved encrypted rather than as typed.
        assertTrue(settings.getString("token", "").startsWith("enc:v1:"));
        // A second activity reaches the same status from the saved settings alone.
        waitForStatus(Robolectric.setupActivity(KinoActivity.class), "Videotéka (2)");
    }

    @Test
    public void browsesToAnEpisodeResumesItAndFallsBackToVlc() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("kino_test86", 0).edit()
                .putString("server", server.url() + "/plex").putString("token", token).commit();
        // A resume position of 65000 ms is saved under the key for part 2001 before the activity
        // starts. Later it is expected in the resume dialog and in startPosition.
        RuntimeEnvironment.getApplication().getSharedPreferences("videoteka_resume_v1", 0).edit().putLong("part_2001", 65000L).commit();
        KinoActivity kino = Robolectric.setupActivity(KinoActivity.class);
        waitForStatus(kino, "Videotéka (2)");
        // The sections' cards show their posters.
        waitFor(() -> posterOf(kino, 0) != null);
        assertNotNull(posterOf(kino, 0));
        // Index 1 of the root list opens the next section. Each open is followed by a wait for
        // that level's status before the next index is used.
        open(kino, 1);
        waitForStatus(kino, "Seriály (1)");
        open(kino, 0);
        waitForStatus(kino, "Dedinka (1)");
        open(kino, 0);
        waitForStatus(kino, "Séria 1 (2)");
        open(kino, 0);
        waitForStatus(kino, "Epizóda 1 (1)");

        open(kino, 0);
        // 65000 ms is 65 s, which is 1 min 5 s and is shown as 00:01:05.
        assertEquals("Pokračovať od 00:01:05?", shadowOf(latestDialog()).getMessage());
        confirm();
        assertTrue(kino.inPlayer);
        assertEquals("2001", kino.partKey);
        assertEquals(65000L, kino.startPosition);
        assertNotNull(kino.exoPlayer);

        // Reporting a decoding failure to the listener stands for ExoPlayer failing on the stream.
        // The test expects the activity to release ExoPlayer, start VLC and turn progress saving
        // back on.
        new KinoPlayerListener(kino).onPlayerError(new PlaybackException("unsupported", null, PlaybackException.ERROR_CODE_DECODING_FAILED));
        waitFor(() -> kino.progressSaveEnabled);
        assertNull(kino.exoPlayer);
        assertTrue(kino.progressSaveEnabled);
        assertNotNull(kino.vlcPlayer);
        // A playback session id is expected while VLC plays.
        assertNotNull(((DeviceSession) kino.session.getValue()).sessionId);

        // Back is expected to return to the episode's list, release VLC and clear the session id.
        kino.onBackPressed();
        waitForStatus(kino, "Epizóda 1 (1)");
        assertNull(kino.vlcPlayer);
        assertNull(((DeviceSession) kino.session.getValue()).sessionId);
    }
}
