package eu.belvavo.app

import L1.e0_2
import N0.e
import T.T_2
import android.app.AlertDialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import databinding.ActivityPlayerBinding
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import jobs.DelayedTask
import kotlin.jvm.internal.Ref
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import player.AudioTrack
import player.Channel
import player.ChannelDialogCallback
import player.ChannelStore
import player.EpgStore
import player.ExoListener
import player.FocusRetryTask
import player.PlayerCallback
import player.PlayerLazyInit
import player.PlayerSession
import app.ui.PlayerTask
import player.Programme
import tasks.PostedTask
import util.ChannelUtils

class PlayerActivity : AppCompatActivity() {

    var alertDialog: AlertDialog? = null
    var pendingMessage: String? = null
    var overlayVisible: Boolean = false
    var menuVisible: Boolean = false
    @Volatile
    var checkPending: Boolean = false
    var infoVisible: Boolean = false
    var searchVisible: Boolean = false
    lateinit var binding: ActivityPlayerBinding
    @Volatile
    var checkRunning: Boolean = false
    var videoScale: Float = 0f
    var libVlc: LibVLC? = null
    var vlcPlayer: MediaPlayer? = null
    var lastFocusedView: View? = null
    var audioTrackIndex: Int = 0
    var subtitleTrackIndex: Int = 0
    var groupsVisible: Boolean = false
    var favoritesChanged: Boolean = false
    var exoPlayer: ExoPlayer? = null
    var exoActive: Boolean = false
    var playbackToken: Long = 0L
    var loadJob: e0_2? = null
    var isBuffering: Boolean = false
    var retryCount: Int = 0
    var session: PlayerSession? = null
    var focusedGroupIndex: Int = 0
    var archiveChannel: Channel? = null
    var archiveProgramme: Programme? = null
    var archiveMode: Boolean = false
    var resumePositionMs: Long? = null
    var startedAtMs: Long = 0L
    var timeshiftActive: Boolean = false
    var timeshiftOffset: Long? = null
    var timeshiftRefreshEnabled: Boolean = false
    var epgVisible: Boolean = false
    var pendingProgrammeActive: Boolean = false
    var pendingProgrammeTitle: String? = null
    var pendingProgrammeTime: Long? = null
    var pendingProgramme: Programme? = null
    var numberInputActive: Boolean = false
    var currentChannel: Channel? = null
    var currentIndex: Int = 0
    var controlsLocked: Boolean = false
    var subtitleLanguage: String? = null
    var channelNumberInput: Int = 0
    val requestCode: Int = 9110
    var audioMode: Int = 1
    var videoMode: Int = 1
    val overlayHideTask = PlayerTask(this, 7)
    var streamUrl: String = ""
    var fallbackUrl: String = ""
    val timelineWindow = T_2()
    val timeshiftRefreshTask = PlayerTask(this, 13)
    val pendingProgrammeTask = PlayerTask(this, 14)
    var channels: List<Channel> = emptyList()
    /**
     * This matches the first entry built by buildLanguageOptions.
     */
    var selectedGroup: String = "Všetky"
    val audioTracks = ArrayList<Any>()
    val subtitleTracks = ArrayList<Any>()
    var searchQuery: String = ""
    val clockTask = PlayerTask(this, 17)
    val handler = Handler(Looper.getMainLooper())
    val infoHideTask = PlayerCallback(this, 4)
    val sessionId: String = UUID.randomUUID().toString()
    val epgRefreshTask = PlayerTask(this, 18)
    val checkTimeoutTask = PlayerCallback(this, 2)
    val menuHideTask = PlayerTask(this, 0)
    val groupsHideTask = PlayerTask(this, 1)
    val toastHideTask = PlayerTask(this, 2)
    val focusRestoreTask = PlayerTask(this, 3)
    val stallCheckTask = PlayerCallback(this, 3)
    val progressTask = PlayerTask(this, 4)
    val restartTask = DelayedTask(1)
    val bufferingTask = PlayerCallback(this, 1)
    val watchdogTask = PlayerCallback(this, 0)
    val channelAdapterLazy = lazy(PlayerLazyInit(this, 0))
    val groupAdapterLazy = lazy(PlayerLazyInit(this, 1))
    val programmeAdapterLazy = lazy(PlayerLazyInit(this, 3))

    companion object {
        val DEFAULT_INDEX = 0

        @JvmStatic
        fun createSource(channel: Channel) = EpgStore.currentProgramme(channel, ChannelStore.epg)

        @JvmStatic
        fun onStreamLoaded(activity: PlayerActivity, l: Ref.IntRef) {
            activity.getChannelAdapter().submitChannels(activity.channels)
            activity.currentIndex = l.element
            // An out-of-range index leaves currentChannel null instead of throwing.
            activity.currentChannel = activity.channels.getOrNull(l.element)
            activity.binding.channelList.scrollToPosition(l.element)
            val action = PostedTask(activity, 27, l)
            // Posted so the follow-up runs after the list has laid out the scrolled position.
            activity.binding.channelList.post(action)
        }

        @JvmStatic
        fun formatTime(l: Long): String =
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(l))

        @JvmStatic
        fun formatShortTime(l: Long): String =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(l))

        @JvmStatic
        fun showStreamDialog(activity: PlayerActivity, channel: Channel) {
            ChannelUtils.showChannelOptions(activity, channel, activity.selectedGroup, ChannelDialogCallback(activity, channel, false))
        }

        @JvmStatic
        fun languageDisplayName(s: String?): String? = when (s?.lowercase(Locale.ROOT)) {
            "hu", "hun" -> "Magyar"
            "cs", "ces", "cze" -> "Čeština"
            "sk", "slk", "slo" -> "Slovenčina"
            "en", "eng" -> "English"
            "de", "deu", "ger" -> "Deutsch"
            else -> s
        }

        @JvmStatic
        fun normalizeAudioLanguage(s: String?): String? {
            val s_foo = s?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (s_foo.isBlank()) return null

            // The first match wins, so the order matters. "sloven" also matches Slovenian labels.
            // "ad " needs a trailing space, so "ad" at the very end of the string is not matched.
            // Blank input gives null.
            return when {
                s_foo.equals("sk") || s_foo.equals("slk") || s_foo.equals("slo") || s_foo.contains("slovak") || s_foo.contains("sloven") -> "Slovenčina"
                s_foo.equals("cs") || s_foo.equals("ces") || s_foo.equals("cze") || s_foo.contains("czech") || s_foo.contains("čes") -> "Čeština"
                s_foo.equals("de") || s_foo.equals("deu") || s_foo.equals("ger") || s_foo.contains("german") || s_foo.contains("deutsch") -> "Deutsch"
                s_foo.equals("hu") || s_foo.equals("hun") || s_foo.contains("hungarian") || s_foo.contains("magyar") -> "Magyar"
                s_foo.equals("en") || s_foo.equals("eng") || s_foo.contains("english") -> "English"
                s_foo.contains("audio description") || s_foo.contains("audiodesc") || s_foo.contains("ad ") -> "Audio Description"
                s_foo.contains("original") || s_foo.contains("originál") || s_foo.contains("originalni") -> "Originál"
                else -> null
            }
        }

        @JvmStatic
        fun parseHeaders(s: String): Map<String, String> {
            // Headers follow the first '|' as key=value pairs joined by '&'. For example,
            // "u|Referer=a%2Fb&x" gives {Referer=a/b}. Only values are URL-decoded, so '+' becomes
            // a space. Pairs with no '=' or an empty key are dropped, and a repeated key keeps its
            // last value.
            val s_foo = s.substringAfter('|', "")
            if (s_foo.isBlank()) return emptyMap()

            return s_foo.split('&').mapNotNull {
                val i1 = it.indexOf('=')
                if (i1 > 0) {
                    val s_foo = it.substring(0, i1)
                    val s_foo2 = URLDecoder.decode(it.substring(i1 + 1), "UTF-8")
                    s_foo to s_foo2
                } else null
            }.toMap()
        }

        @JvmStatic
        fun buildLanguageOptions(): ArrayList<String> {
            val list: Iterable<Channel> = ChannelStore.current.channels
            val list2 = ArrayList<String>()
            val s_foo = "Všetky"
            list2.add(s_foo)
            // The result is "Všetky" first, then the non-blank group names in case-sensitive
            // sorted order, then "Obľúbené" last.
            val groupedCustomersName = list.map { it.group.takeIf { foo -> !foo.isNullOrBlank() } }.filterNotNull().sortedBy { it }
            list2.addAll(groupedCustomersName)
            val s_foo2 = "Obľúbené"
            list2.add(s_foo2)
            return list2
        }

        @JvmStatic
        fun detectLanguageCode(track: AudioTrack): String? {
            // Label and language are joined with a space, so a code found in either one is
            // detected.
            val lowerCase = "${track.label} ${track.language}".trim().lowercase(Locale.ROOT)
            if (lowerCase.isBlank()) return null

            // Short codes must stand alone, bounded by a non-letter or the string edge, so "en"
            // inside "french" does not match. Checks run in the order hun, cze, slk, eng, deu,
            // pol. For example, "Hungarian eng" gives "hun".
            return when {
                Pattern.compile("(^|[^a-z])(hu|hun)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("magyar") || lowerCase.contains("hungarian") -> "hun"
                Pattern.compile("(^|[^a-z])(cs|ces|cze)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("czech") || lowerCase.contains("češt") -> "cze"
                Pattern.compile("(^|[^a-z])(sk|slk|slo)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("slovak") || lowerCase.contains("sloven") -> "slk"
                Pattern.compile("(^|[^a-z])(en|eng)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("english") -> "eng"
                Pattern.compile("(^|[^a-z])(de|deu|ger)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("deutsch") || lowerCase.contains("german") -> "deu"
                Pattern.compile("(^|[^a-z])(pl|pol)([^a-z]|$)").matcher(lowerCase).find() || lowerCase.contains("polish") || lowerCase.contains("polski") -> "pol"
                else -> null
            }
        }

        @JvmStatic
        fun requestFocusVertical(i1: Int, i2: Int, activity: PlayerActivity) {
            val view = activity.binding.groupList.findViewHolderForAdapterPosition(i1)?.itemView
            if (view != null && view.requestFocus()) return
            // While i2 is below 4, a retry is posted 50 ms later. After that, focus falls back to
            // the list itself.
            if (i2 < 4) {
                val runnable = FocusRetryTask(i2, activity, i1, 2)
                activity.binding.groupList.postDelayed(runnable, 50L)
            } else {
                activity.binding.groupList.requestFocus()
            }
        }

        @JvmStatic
        fun requestFocusHorizontal(i1: Int, i2: Int, activity: PlayerActivity) {
            val view = activity.binding.channelList.findViewHolderForAdapterPosition(i1)?.itemView
            if (view != null && view.requestFocus()) return
            // While i2 is below 4, a retry is posted 50 ms later. After that, focus falls back to
            // the list itself.
            if (i2 < 4) {
                val runnable = FocusRetryTask(i2, activity, i1, 1)
                activity.binding.channelList.postDelayed(runnable, 50L)
            } else {
                activity.binding.channelList.requestFocus()
            }
        }

        @JvmStatic
        fun onRetryResult(activity: PlayerActivity, s: String) {
            // Runs at most once per pending check and never after the activity is finishing or
            // destroyed. The timeout callback is removed first so it cannot fire after the
            // restart.
            if (!activity.checkPending || activity.isFinishing || activity.isDestroyed) return
            activity.checkPending = false
            activity.checkRunning = false
            activity.handler.removeCallbacks(activity.checkTimeoutTask)
            activity.releasePlayers()
            activity.startStream(s)
        }

        @JvmStatic
        fun releasePlayerAt(activity: PlayerActivity, l: Long) {
            if (!activity.isCurrentSession(l) || activity.exoPlayer == null) return

            // While timeshift is active, playback moves to the programme's archive URL and resumes
            // at the current position. If no archive URL can be built, the timeshift state is left
            // as it is.
            if (activity.timeshiftActive) {
                val l1 = activity.archiveProgramme
                val channel = activity.archiveChannel
                val position = activity.currentPositionMs().coerceAtLeast(0L)
                if (l1 != null && channel != null) {
                    val s_foo = ChannelUtils.archiveUrl(channel, l1)
                    if (s_foo != null) {
                        activity.streamUrl = s_foo
                        activity.timeshiftActive = false
                        activity.timeshiftOffset = null
                        activity.resumePositionMs = position
                    }
                }
            }

            // The player is released and detached from the view before VLC starts for the same
            // session.
            activity.exoPlayer?.release()
            activity.exoPlayer = null
            activity.binding.playerView.player = null
            activity.exoActive = false
            activity.startVlcPlayer(l)
        }

        @JvmStatic
        fun requestFocusLater(i1: Int, i2: Int, activity: PlayerActivity) {
            val view = activity.binding.channelList.findViewHolderForAdapterPosition(i1)?.itemView
            if (view != null && view.requestFocus()) return
            // Retries only while i2 is below 3, at 40 ms intervals, with no fallback focus.
            if (i2 < 3) {
                val runnable = FocusRetryTask(i2, activity, i1, 0)
                activity.binding.channelList.postDelayed(runnable, 40L)
            }
        }

        @JvmStatic
        fun normalizeTrimLower(s: String?): String {
            return s.orEmpty().trim().lowercase(Locale.ROOT)
        }

        @JvmStatic
        fun normalizeTrimLowerOrEmpty(s: String?): String {
            return s.orEmpty().trim().lowercase(Locale.ROOT)
        }
    }

    fun cancelPendingProgramme() {
        this.pendingProgrammeTime = null
        this.pendingProgramme = null
        this.pendingProgrammeActive = false
        // Removing the queued task as well as clearing the fields stops a pending programme switch
        // from firing later.
        this.handler.removeCallbacks(this.pendingProgrammeTask)
    }

    fun scheduleTimeshiftRefresh() {
        if (!this.timeshiftRefreshEnabled) {
            return
        }
        refreshTimeshiftState()
        // Reschedules itself every 21,600,000 ms (6 h), matching the rewind window length.
        this.handler.postDelayed(this.timeshiftRefreshTask, 21600000L)
    }

    // Switches a Flussonic channel to its 6-hour rewind playlist while the programme is on air.
    fun tryStartTimeshift(channel: Channel, programme: Programme): Boolean {
        if (channel.player.equals("vlc", ignoreCase = true)) {
            return false
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (!channel.server.equals("flussonic", ignoreCase = true)) {
            return false
        }
        val b2 = programme.start
        val c2 = programme.end
        // The programme must be on air now and must have started less than 21,000,000 ms (5 h 50
        // min) ago, which keeps its start inside the 21,600-second rewind window with ten minutes
        // to spare.
        if (currentTimeMillis >= c2 || b2 > currentTimeMillis || currentTimeMillis - b2 >= 21000000L) {
            return false
        }
        val b3 = channel.url
        val substringBefore = b3.substringBefore('|')
        val substringBefore2 = substringBefore.substringBefore('?')
        val substringAfter = substringBefore.substringAfter('?', "")
        val str = if (substringAfter.isEmpty()) "" else "?$substringAfter"
        val str2 = if (substringBefore2.endsWith("/index.m3u8", ignoreCase = true)) substringBefore2.substringBeforeLast("/") else substringBefore2.trimEnd('/')
        val substringAfter2 = b3.substringAfter('|', "")
        val str3 = if (substringAfter2.isEmpty()) "" else "|$substringAfter2"
        this.streamUrl = "$str2/rewind-21600.m3u8$str$str3"
        this.timeshiftActive = true
        this.timeshiftOffset = 0L
        return true
    }

    fun startExoPlayer(l: Long) {
        if (!isCurrentSession(l)) return
        // An existing player is kept, so a repeated call for the same session creates no second
        // instance.
        if (this.exoPlayer != null) return
        this.exoActive = true

        this.handler.removeCallbacks(this.restartTask)
        releaseVlcPlayer()
        this.binding.vlcLayout.visibility = View.GONE
        this.binding.playerView.visibility = View.VISIBLE

        try {
            val startedAt = SystemClock.elapsedRealtime()
            val parseHeaders = parseHeaders(this.streamUrl)
            val mutableMapOf = mutableMapOf<String, String>()

            // Referer is the only header forwarded as a request property. The lookup tries exactly
            // "Referer" and then "referer", so other casings are ignored.
            val s_foo = parseHeaders["Referer"] ?: parseHeaders["referer"]
            if (s_foo != null) {
                mutableMapOf["Referer"] = s_foo
            }

            val e1 = e(1)
            e1.k = parseHeaders["User-Agent"]
                ?: parseHeaders["user-agent"]
                ?: run {
                    // Built-in default user agent
                    val codes = intArrayOf(36, 3, 25, 8, 31, 3, 8, 25, 2, 27, 12, 57, 59, 66, 92, 67, 93)
                    val bytes = ByteArray(17)
                    for (i in 0 until 17) {
                        bytes[i] = (codes[i] xor 0x6d).toByte()
                    }
                    String(bytes, Charsets.UTF_8)
                }
            e1.i = true
            if (mutableMapOf.isNotEmpty()) {
                e1.c(mutableMapOf)
            }

            val dataFactory = DefaultDataSource.Factory(this, e1)
            val player = ExoPlayer.Builder(this).build()

            // If the session changed while the player was being built, the new player is released
            // and never attached to the view.
            if (!isCurrentSession(l)) {
                player.release()
            } else {
                this.binding.playerView.player = player

                val listener = ExoListener(this, l, player, startedAt)
                player.addListener(listener)

                val s_foo2 = this.streamUrl.substringBefore('|')
                // A stream counts as HLS only when its path, ignoring the query and the '|'
                // headers, ends in ".m3u8". Everything else goes through the progressive source.
                val z = s_foo2.substringBefore('?').endsWith(".m3u8", ignoreCase = true)
                val uri = Uri.parse(s_foo2)
                val string = if (z) "application/x-mpegURL" else null
                val mediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType(string)
                    .build()
                val source: MediaSource = if (z) {
                    val factory = HlsMediaSource.Factory(dataFactory)
                    factory.setExtractorFactory(DefaultHlsExtractorFactory(1, true))
                    factory.createMediaSource(mediaItem)
                } else {
                    ProgressiveMediaSource.Factory(dataFactory).createMediaSource(mediaItem)
                }

                player.setMediaSource(source)
                player.prepare()
                player.playWhenReady = true
            }

            this.exoPlayer = player
        } catch (error: Throwable) {
            // Any failure, including a malformed percent escape in the header values, is reported
            // only while this session is still current.
            if (isCurrentSession(l)) {
                onPlaybackFailed()
            }
        }
    }
}
