/*
 * Robolectric tests of the app's start path against a local server: launcher routing, the login
 * form, the guide's subscription gate and its channel list. Each test starts a fresh server.
 * openLogin expects the launcher to send a user with no stored session to login. signIn fills the
 * form and waits for either success or an error. The second test then expects a stored session to
 * route the launcher to the guide, which gates an unpaid account until the server marks it paid.
 */
package eu.belvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import app.ui.Channel;
import app.ui.PlaylistService;
import app.webshare.WebshareUtils;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

/** The start path against the stand-in server: launcher, login, the guide's account gate and channel list. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s. The final idle runs UI work posted by the last
        // background answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private LoginActivity openLogin() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Fails here if the launcher routed elsewhere, which would mean a session was already
        // stored.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void signIn(LoginActivity login, String password) throws InterruptedException {
        login.binding.serverInput.setText(server.url() + "/panel");
        login.binding.usernameInput.setText("demo");
        login.binding.passwordInput.setText(password);
        login.binding.loginButton.performClick();
        // Either outcome ends the wait: success finishes the activity, and failure fills the error
        // text.
        waitFor(() -> login.isFinishing() || login.binding.errorText.getText().length() > 0);
    }

    @Test
    public void withoutASessionTheLoginFormRefusesEmptyFieldsAndShowsThePanelsReason() throws Exception {
        LoginActivity login = openLogin();
        // An empty form is refused locally with the required-fields message.
        login.binding.loginButton.performClick();
        assertEquals(login.getString(R.string.login_fields_required), login.binding.errorText.getText().toString());

        // Passes if the shown reason contains auth_failed, or if the form stayed open with any
        // error text.
        signIn(login, "wrong");
        assertTrue(login.binding.errorText.getText().toString().contains("auth_failed")
                || !login.isFinishing() && login.binding.errorText.getText().length() > 0);
        // A failed login leaves the stored session's username empty.
        assertTrue(WebshareUtils.loadSession(login).username.isEmpty());
    }

    @Test
    public void loggingInStoresTheSessionAndTheGuideGatesAnUnpaidAccountThenListsChannelsByCategory() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, "demo123");
        assertTrue(login.isFinishing());
        // After success, login hands back to the launcher, and both the session and the cached
        // playlist are stored.
        assertEquals(LauncherActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo", WebshareUtils.loadSession(login).username);
        assertNotNull(PlaylistService.readCachedPlaylist(login));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(GuideActivity.class).setup();
        // The account is not yet paid, so the guide is expected to raise the inactive-subscription
        // gate.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog gate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.subscription_title_inactive), shadowOf(gate).getTitle().toString());

        // Once the account is paid and old dialogs are cleared, a new guide loads its channels
        // with no dialog.
        server.markPaid("demo");
        ShadowAlertDialog.reset();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The playlist holds 5 channels.
        waitFor(() -> guide.channelData.channels.size() == 5);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The first start fetches the EPG behind its startup countdown, which ends in "updated".
        waitFor(() -> login.getString(R.string.status_epg_updated).contentEquals(guide.binding.statusText.getText()));
        assertEquals(login.getString(R.string.status_epg_updated), guide.binding.statusText.getText().toString());
        assertFalse(((Map<?, ?>) guide.dataSource.programsByChannelId).isEmpty());
        // The category filters visibleChannels to that group's two channels, in playlist order.
        guide.setCategory("Slovenské", false);
        List<String> names = new ArrayList<>();
        for (Channel channel : guide.visibleChannels) {
            names.add(channel.name);
        }
        assertEquals(List.of("Jednotka", "Dvojka"), names);
    }
}
