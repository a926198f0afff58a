/*
 * Exercises the data layer end to end against a local HTTP server that setUp starts from
 * stubs/data and tearDown stops: device registration, playlist download, parsing and encrypted
 * caching, account status with offline grace, EPG storage in SQLite, channel folders, switch
 * timers and device session requests. Each test runs under Robolectric with a fresh application
 * context. saveSession and newDevice set up the stored login and device identity the calls read.
 * Several tests depend on earlier steps in the same method, such as registering before the device
 * limit check.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.beltator.BeltatorUtils;
import app.webshare.WebshareUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.Deferred;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreProvider;
import stubs.StandInServer;

/** The data layer against the stand-in panel: registration, playlist, account, EPG, folders, reminders, sessions. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One day in milliseconds, 86,400,000, used for the grace periods and EPG day windows.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StandInServer server;
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Installed before any test so the encrypting calls below have a key store provider under
        // Robolectric.
        AndroidKeyStoreProvider.install();
        server = StandInServer.start(Paths.get("stubs/data"));
        context = RuntimeEnvironment.getApplication();
        // Every panel call goes to this path; the playlist test also passes it with a trailing
        // slash, so both forms must be accepted.
        base = server.url() + "/panel";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores server, user and password encrypted under the keys the app reads; commit writes
     * synchronously, so the next call sees the session.
     */
    private void saveSession(String user, String password) {
        context.getSharedPreferences("session", 0).edit().putString("s", SecureStorageKt.encryptString(context, base))
                .putString("u", SecureStorageKt.encryptString(context, user)).putString("p", SecureStorageKt.encryptString(context, password)).commit();
    }

    /**
     * Clearing the stored identity makes the next call count as a different device for the panel's
     * device limit.
     */
    private void newDevice() {
        context.getSharedPreferences("itv_device_identity", 0).edit().clear().commit();
    }

    @Test
    public void deviceRegistrationIsAcceptedOrRefusedWithItsReason() {
        CheckResult ok = PlaylistService.authenticate(context, base, "solo", "solo123", "device_register");
        assertTrue(ok.ok);
        // The user solo may register one device, which this call uses up.
        assertEquals(1, ok.max);
        CheckResult wrongPassword = PlaylistService.authenticate(context, base, "solo", "bad", "device_register");
        assertEquals("auth_failed", wrongPassword.reason);
        assertEquals("user_missing", PlaylistService.authenticate(context, base, "nobody", "x", "device_register").reason);
        // A second device for solo is refused once the single slot is taken.
        newDevice();
        CheckResult limit = PlaylistService.authenticate(context, base, "solo", "solo123", "device_register");
        assertFalse(limit.ok);
        assertEquals("device_limit", limit.reason);
    }

    @Test
    public void playlistIsDownloadedParsedAndCachedEncrypted() throws Exception {
        String body = WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(context, base + "/", "demo", "demo123"));
        Playlist playlist = M3uParser.parse(body);
        assertEquals(Collections.singletonList(server.url() + "/epg"), playlist.epgUrls);
        assertEquals(5, playlist.channels.size());
        Channel jednotka = playlist.channels.get(0);
        // Checks name, tvg id, group, catchup type and catchup days of the first channel in one
        // comparison.
        assertEquals(Arrays.asList("Jednotka", "jednotka", "Slovenské", "flussonic", 3), Arrays.asList(jednotka.name, jednotka.tvgId, jednotka.group, jednotka.catchup, jednotka.catchupDays));
        // The catchup template placeholders stay literal in the parsed source.
        assertEquals(server.url() + "/media/dvojka/archive.wav?start=${start}&duration=${duration}", playlist.channels.get(1).catchupSource);
        assertEquals("vlc", playlist.channels.get(3).player);
        assertNull(playlist.channels.get(4).player);
        // Calling the parsing coroutine's body directly with a null completion must give a
        // playlist equal to the synchronous parse.
        assertEquals(playlist, new M3uParseCoroutine(body, null).invokeSuspend(Unit.INSTANCE));
        // The engine setting forces VLC on every channel; switching back restores the playlist's own players.
        Playlist forced = PlaylistService.updatePlaylist(playlist, true);
        assertEquals("vlc", forced.channels.get(4).player);
        assertNull(PlaylistService.updatePlaylist(forced, false).channels.get(4).player);

        PlaylistService.savePlaylistCache(context, body);
        byte[] stored = Files.readAllBytes(new File(context.getFilesDir(), "last_playlist.m3u.enc").toPath());
        // ISO-8859-1 maps each stored byte to one character, so a plain channel name in the
        // encrypted file would show up here.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("Jednotka"));
        assertEquals(playlist, PlaylistService.loadCachedPlaylist(context));
        // A wrong password makes the fetch throw IllegalStateException instead of returning a
        // body.
        assertThrows(IllegalStateException.class, () -> WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(context, base, "demo", "bad")));
    }

    @Test
    public void accountStatusFollowsPaymentDevicesAndTheOfflineGrace() {
        saveSession("demo", "demo123");
        // An unpaid account reads as INACTIVE and gets no videoteka permission until markPaid.
        assertEquals(SubscriptionStatus.INACTIVE, BeltatorUtils.INSTANCE.checkAccountStatus(context));
        assertFalse(BeltatorUtils.INSTANCE.hasVideotekaPermission(context));
        server.markPaid("demo");
        assertEquals(SubscriptionStatus.ACTIVE, BeltatorUtils.INSTANCE.checkAccountStatus(context));
        assertTrue(BeltatorUtils.INSTANCE.hasVideotekaPermission(context));
        assertTrue(WebshareUtils.hasValidPermission(context));
        // Permissions hold for 7 days without a server answer, then lapse.
        long now = System.currentTimeMillis();
        // Six days since the last server answer is still inside the seven-day grace, so permission
        // holds.
        context.getSharedPreferences("offline_grace", 0).edit().putLong("last_server_ok_ms", now - 6 * DAY).commit();
        assertTrue(WebshareUtils.hasValidPermission(context));
        // Eight days is past the grace, and both permission checks now fail.
        context.getSharedPreferences("offline_grace", 0).edit().putLong("last_server_ok_ms", now - 8 * DAY).commit();
        assertFalse(BeltatorUtils.INSTANCE.hasVideotekaPermission(context));
        assertFalse(WebshareUtils.hasValidPermission(context));

        saveSession("solo", "solo123");
        assertTrue(PlaylistService.authenticate(context, base, "solo", "solo123", "device_register").ok);
        newDevice();
        // After solo's one slot is used, a new identity reads as DEVICE_LIMIT rather than
        // INACTIVE.
        assertEquals(SubscriptionStatus.DEVICE_LIMIT, BeltatorUtils.INSTANCE.checkAccountStatus(context));
        server.stop();
        // With the server stopped, the status is UNKNOWN rather than a failure status.
        assertEquals(SubscriptionStatus.UNKNOWN, BeltatorUtils.INSTANCE.checkAccountStatus(context));
    }

    @Test
    public void epgIsFetchedIntoSqliteAndReadBackByDayAndOnDemand() throws Exception {
        Playlist playlist = M3uParser.parse(WebshareUtils.fetchUrlBody(WebshareUtils.buildStreamUrl(context, base, "demo", "demo123")));
        PlaylistStore.playlist = playlist;
        // loadEpg returns a Deferred, so the test polls every 10 ms until it completes before
        // reading the result.
        Deferred job = EpgLoader.loadEpg(context, playlist.epgUrls, true);
        while (job.isActive()) {
            Thread.sleep(10);
        }
        EpgData data = (EpgData) job.getCompleted();
        assertTrue(((Map) data.programsByChannelId).containsKey("jednotka"));
        assertTrue(((Map) data.channelIconsByChannelId).containsKey("sport1"));

        long now = System.currentTimeMillis();
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The expected current title depends on the UTC hour: at 07:00 UTC the slot from 6 to 9
        // gives "Ranné správy".
        String onAir = hour < 6 ? "Nočný program" : hour < 9 ? "Ranné správy" : hour < 18 ? "Denné vysielanie" : "Večerný film";
        Set<String> jednotka = Collections.singleton("jednotka");
        assertEquals(onAir, PlaylistService.queryPrograms(jednotka, null, null, now).get(0).title);
        assertEquals(onAir, EpgRepository.currentProgram(playlist.channels.get(0), data).title);

        // Midnight UTC three days ahead, a day the initial load leaves empty until fetchPrograms
        // asks for it.
        long day = LocalDate.now(ZoneOffset.UTC).plusDays(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        assertTrue(PlaylistService.queryPrograms(jednotka, day, day + DAY, null).isEmpty());
        EpgRepository.fetchPrograms(jednotka, day, day + DAY);
        List<String> titles = new ArrayList<>();
        for (Program program : PlaylistService.queryPrograms(jednotka, day, day + DAY, null)) {
            titles.add(program.title);
        }
        assertEquals(Arrays.asList("Nočný program", "Ranné správy", "Denné vysielanie", "Večerný film"), titles);
        // Two channels airing the same title in the same slot each keep their programme.
        PlaylistService.saveEpgPrograms(context, Arrays.asList(new Program("dvojka", day, day + 3600_000L, "Správy", "", null), new Program("ct24", day, day + 3600_000L, "Správy", "", null)));
        assertEquals(2, PlaylistService.queryPrograms(Set.of("dvojka", "ct24"), day, day + DAY, null).size());
    }

    @Test
    public void channelFoldersAreKeptEncrypted() {
        Channel a = new Channel("A", "http://a", "a", null, null, null, null, 0, null);
        Channel b = new Channel("B", "http://b", "b", null, null, null, null, 0, null);
        assertTrue(BeltatorUtils.INSTANCE.createFolder(context, "Šport"));
        // Folder names are compared without case, so "šport" duplicates "Šport" and is refused.
        assertFalse(BeltatorUtils.INSTANCE.createFolder(context, "šport"));
        BeltatorUtils.INSTANCE.addChannelToFolder(context, "Šport", a);
        BeltatorUtils.INSTANCE.addChannelToFolder(context, "Šport", b);
        // Moving index 1 to 0 swaps the two channels, so b's URL comes first.
        BeltatorUtils.INSTANCE.moveChannelInFolder(context, "Šport", 1, 0);
        assertEquals(Arrays.asList("http://b", "http://a"), BeltatorUtils.INSTANCE.loadFolders(context).get("Šport"));
        BeltatorUtils.INSTANCE.removeChannelFromFolder(context, "Šport", b);
        assertEquals(Collections.singletonList("http://a"), BeltatorUtils.INSTANCE.loadFolders(context).get("Šport"));
        // Folders are stored as a string with the "enc:v1:" prefix, not as plain names.
        assertTrue(context.getSharedPreferences("favorites_v1", 0).getString("folders", "").startsWith("enc:v1:"));
    }

    @Test
    public void remindersAreAddedListedRemovedAndExpiredOnesDropped() {
        Channel channel = new Channel("Jednotka", "http://tv/1", "jednotka", null, null, null, null, 0, null);
        long now = System.currentTimeMillis();
        Program later = new Program("jednotka", now + 3_600_000L, now + 7_200_000L, "Film", "", null);
        Program soon = new Program("jednotka", now + 60_000L, now + 3_600_000L, "Správy", "", null);
        WebshareUtils.addTimer(context, channel, later);
        WebshareUtils.addTimer(context, channel, soon);
        assertTrue(WebshareUtils.isTimerSet(context, channel, later));
        List<SwitchTimer> timers = WebshareUtils.loadTimers(context);
        // Timers come back ordered by start, so "Správy", starting one minute from now, precedes
        // "Film".
        assertEquals(Arrays.asList("Správy", "Film"), Arrays.asList(timers.get(0).programTitle, timers.get(1).programTitle));
        // Timer ids are the channel URL and the programme start joined by "|".
        WebshareUtils.removeTimerById(context, "http://tv/1|" + later.start);
        assertFalse(WebshareUtils.isTimerSet(context, channel, later));
        // "Správy" starts at now + 60,000, before the cutoff of now + 120,000, and is dropped
        // although it ends later.
        WebshareUtils.removeExpiredTimers(context, now + 120_000L);
        assertTrue(WebshareUtils.loadTimers(context).isEmpty());
    }

    @Test
    public void deviceSessionStartPingAndStopReachThePanel() throws Exception {
        saveSession("demo", "demo123");
        assertTrue(PlaylistService.authenticate(context, base, "demo", "demo123", "device_register").ok);
        DeviceSession session = new DeviceSession(context, "Plex");
        session.ensureSessionId();
        String id = session.sessionId;
        // Advancing the main looper by 30 seconds lets work scheduled there run before the stop
        // request is queued.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        session.executor.execute(new AsyncActionRunner(session, id, 0));
        // Waiting on an empty task queued after the runner lets the request check below run after
        // the executor has reached that runner.
        session.executor.submit(() -> { }).get();
        List<String> calls = new ArrayList<>();
        for (Map<String, String> request : server.panelRequests()) {
            // Only requests carrying this session's id count, and each must also carry this
            // device's id.
            if (id.equals(request.get("session_id"))) {
                assertEquals(PlaylistService.getDeviceId(context), request.get("device_id"));
                calls.add(request.get("action") + (request.containsKey("channel_id") ? ":" + request.get("channel_id") : ""));
            }
        }
        // The panel must see start with the channel "Plex", then a ping, then stop, in that order.
        assertEquals(Arrays.asList("session_start:Plex", "session_ping", "session_stop"), calls);
    }
}
