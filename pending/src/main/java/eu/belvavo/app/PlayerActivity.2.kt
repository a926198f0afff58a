package eu.belvavo.app

import E.d_2
import E.h_2
import E.o0_2
import E.p0_2
import E.q0_2
import E.r0_2
import T.T_2
import V.c_2
import a0.E_2
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.v4.media.session.a_2
import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import databinding.PlayerBinding
import h.k_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import n1.Y_2
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import playback.StartTimeoutRunnable
import tv.Channel
import app.ui.ChannelPrefs
import app.ui.EpgRepository
import app.ui.GuideAdapter
import app.ui.PlayerAction
import app.ui.PlayerActionTask
import app.ui.PlayerTimerTask
import app.ui.PlayerVideoRunnable
import app.ui.PlayerVlcEventListener
import app.ui.PlaylistDefaults
import app.ui.Program
import app.ui.ServerStatusCheckCoroutine
import app.ui.SwitchTimer
import app.ui.VideoLayoutListener
import u1.e
import util.PlayerUtils
import app.webshare.WebshareUtils

class PlayerActivity : k_2() {

    // ── Players ───────────────────────────────────────────────────────────────

    var libVlc: LibVLC? = null
    var mediaPlayer: MediaPlayer? = null

    var channelAdapter: E_2? = null
    lateinit var binding: PlayerBinding
    var defaultAspect = 0
    var playbackErrorCount = 0
    @Volatile
    var resumePending = false
    var isBuffering = false
    var bufferingCount = 0
    lateinit var reconnectRunnable: PlayerTimerTask

    // ── Data ─────────────────────────────────────────────────────────────────
    var channelGlobalPos = 0
    var currentChannel: Channel? = null
    var currentProgram: Program? = null

    // ── Play mode ─────────────────────────────────────────────────────────────
    // true = playing archive of currentProgram; false = live
    var hasProgram = false
    var offsetMs = 0L
    var lastSeekTime: Long? = null

    // ── Rewind state ───────────────────────────────────────────────────────────
    var rewindOffset: Long? = null    // offset of rewound position

    // ── Return-to-guide state ──────────────────────────────────────────────────
    var hasGuideReturn = false
    var channelChanged = false

    // ── UI ────────────────────────────────────────────────────────────────────
    lateinit var handler: Handler
    lateinit var statsRunnable: PlayerActionTask
    var url = ""
    var channelName: String? = null

    var tvDensity = 0f

    var requestCounter = 0L
    var playlistAdapter: Job? = null
    var channelName2: String? = null
    @Volatile
    var releasePending = false

    // ── Controls ──────────────────────────────────────────────────────────────
    var controlsVisible = false
    lateinit var hideControlsRunnable: PlayerActionTask
    var isPaused = false
    var isFullscreen = false
    var cachedProgram: Program? = null

    lateinit var progressRunnable: StartTimeoutRunnable

    // ── CH. panel ─────────────────────────────────────────────────────────────
    var canReturnToGuide = false
    var selectedPosition = 0   // index of the selected channel in channels
    var pendingFocusIndex = 0 // which day button should be highlighted

    // ── Language filter within CH. panel ─────────────────────────────────────
    var allLanguagesLabel = "Všetky"
    var selectedChannel: Channel? = null   // channel currently selected
    var daysLoaded = false

    // ── Dialog management ─────────────────────────────────────────────────────
    var alertDialog: AlertDialog? = null
    var controlsLocked = false
    var switchCode: String? = null

    // ── Adapters ──────────────────────────────────────────────────────────────
    var currentCategory: String? = null
    lateinit var timelineWindow: T_2
    lateinit var hideOverlayRunnable: PlayerActionTask
    lateinit var hideControlsTask: PlayerActionTask
    lateinit var channels: List<Channel>
    lateinit var sessionId: String

    lateinit var primaryAdapterHolder: e
    lateinit var secondaryAdapterHolder: e
    val dayButtons = ArrayList<Button>()
    val dayValues = ArrayList<Int?>()

    val primaryAdapter: GuideAdapter
        get() =
            primaryAdapterHolder.a() as GuideAdapter

    val secondaryAdapter: GuideAdapter
        get() =
            secondaryAdapterHolder.a() as GuideAdapter

    fun selectDay(dayDiff: Int) {
        // With neither a selected nor a current channel, this does nothing and pendingFocusIndex
        // is left unchanged.
        val ch = selectedChannel ?: currentChannel ?: return
        pendingFocusIndex = dayDiff
        // Day buttons are highlighted by hand only on touch devices that are not TVs.
        val isMobileNoController =
            (PlayerUtils.hasTouchscreen(this) && !PlayerUtils.isTvDevice(this))
        if (isMobileNoController) {
            for ((idx, btn) in dayButtons.withIndex()) {
                btn.isSelected =
                    dayValues.getOrNull(idx) != null && dayValues.getOrNull(idx) == dayDiff
            }
        }
        loadProgramsForDay(ch, dayDiff, scrollToNow = true)
    }

    fun reloadPlayback() {
        // A blank url or a closing activity returns before the counter moves, so any request
        // already running stays current.
        if (url.isBlank() || isFinishing || isDestroyed) return
        // Each reload bumps requestCounter. Callbacks and coroutines started for an older
        // requestId then fail isCurrentRequest and do nothing, so a late event from a previous
        // stream cannot touch this one.
        requestCounter++
        playlistAdapter?.cancel()
        playlistAdapter = null
        val requestId = requestCounter
        val sessionUrl = url
        val pendingTitle = displayTitle()
        if (currentChannel?.player.equals("vlc", ignoreCase = true)) {
            handler.removeCallbacks(progressRunnable)
            handler.removeCallbacks(statsRunnable)
            // Release the ExoPlayer before switching to VLC
            try {
                // Errors here are swallowed so that N(), the null assignment and detaching the
                // view still run.
                channelAdapter?.let { pl ->
                    pl.c0()
                    pl.X(null)
                    pl.d0 = c_2(Y_2.k)
                }
            } catch (_: Throwable) {
            }
            channelAdapter?.N()
            channelAdapter = null
            binding.playerView.setPlayer(null)
            isPaused = false
            startVlcPlayback(requestId)
        } else {
            startPlayback(requestId)
        }
        scheduleProgressUpdate()
        // The status check carries this requestId and is cancelled by the next reload or stop.
        playlistAdapter = lifecycleScope.launch(
            block = ServerStatusCheckCoroutine(
                this,
                requestId,
                sessionUrl,
                pendingTitle,
                null
            )
        )
    }

    val programTitle: String
        get() {
            val ch = currentChannel ?: return getString(R.string.currently_watching)
            // Reading programTitle has a side effect: it sets currentProgram from the EPG. That is
            // why selectChannel sets currentProgram to null and then refills it through this
            // getter.
            currentProgram = EpgRepository.currentProgram(ch, PlaylistDefaults.defaultState)
            return currentProgram?.title ?: getString(R.string.currently_watching)
        }

    // ── Init ──────────────────────────────────────────────────────────────────

    fun startVlcPlayback(requestId: Long) {
        // A newer reload may have started while this call was queued. Also, an existing
        // mediaPlayer is never replaced here; it must be released first.
        if (!isCurrentRequest(requestId)) return
        if (mediaPlayer != null) return
        binding.vlcSurface.visibility = View.VISIBLE
        binding.playerView.visibility = View.GONE
        var vlc: LibVLC? = null

        try {
            // LibVLC is created once and reused by later VLC starts; only the MediaPlayer is built
            // anew each time.
            vlc = libVlc ?: run {
                val encoded = intArrayOf(36, 3, 25, 8, 31, 3, 8, 25, 2, 27, 12, 57, 59, 66, 92, 67, 93)
                val decodedBytes = ByteArray(17)
                for (i in 0 until 17) {
                    decodedBytes[i] = (encoded[i] xor 0x6d).toByte()
                }
                LibVLC(
                    this,
                    arrayListOf(
                        "--network-caching=1000",
                        "--live-caching=1000",
                        "--file-caching=1000",
                        "--http-reconnect",
                        "--aout=android_audiotrack",
                        "--vout=android_display",
                        "--verbose=2",
                        "--http-user-agent=" + String(decodedBytes, Charsets.UTF_8)
                    )
                )
            }.also {
                libVlc = it
            }
            // Build the MediaPlayer in a local variable; mediaPlayer is assigned only after play()
            val newMediaPlayer = MediaPlayer(vlc)
            val vout = newMediaPlayer.getVLCVout()
            vout.setVideoView(binding.vlcSurface)
            vout.attachViews(VideoLayoutListener(this))
            binding.vlcSurface.post(PlayerVideoRunnable(this, newMediaPlayer, 0))
            newMediaPlayer.setEventListener(
                PlayerVlcEventListener(
                    this,
                    requestId,
                    newMediaPlayer
                )
            )
            // Only the part before '|' is the stream address. parseHeaders below still reads the
            // full url, so headers given after the '|' reach VLC as options.
            val media = Media(vlc, Uri.parse(url.substringBefore('|')))
            media.addOption(":codec=mediacodec_ndk,avcodec,mpg123")
            media.addOption(":deinterlace=-1")
            media.addOption(":deinterlace-mode=auto")
            currentChannel?.let { ChannelPrefs.loadAudioChoice(this, it) }?.let { audioPref ->
                detectLanguageCode(audioPref)?.let { lang ->
                    media.addOption(":audio-language=$lang")
                }
            }
            // The same 17 values are XORed with 0x6d and read as UTF-8 to give the default user
            // agent for this media, as in the LibVLC options above.
            val encoded = intArrayOf(36, 3, 25, 8, 31, 3, 8, 25, 2, 27, 12, 57, 59, 66, 92, 67, 93)
            val decodedBytes = ByteArray(17)
            for (i in 0 until 17) {
                decodedBytes[i] = (encoded[i] xor 0x6d).toByte()
            }
            media.addOption(":http-user-agent=" + String(decodedBytes, Charsets.UTF_8))
            // These options come after the default user agent. A User-Agent header in the url is
            // therefore added as a later option for the same key.
            parseHeaders(url).forEach { (key, value) ->
                // lowercase the header key before the when() dispatch so case variants
                // like "Referer" and "referer" both match
                when (key.lowercase()) {
                    "referer", "referrer" -> media.addOption(":http-referrer=" + value)
                    "user-agent" -> media.addOption(":http-user-agent=" + value)
                }
            }
            newMediaPlayer.setMedia(media)
            // Once setMedia has been called, the player keeps its own reference to the media, so
            // this local handle is released right away.
            media.release()
            newMediaPlayer.play()
            mediaPlayer = newMediaPlayer
            if (isCurrentRequest(requestId)) {
                // StartTimeoutRunnable fires after 12 s unless removed first. It is skipped if
                // another request has taken over during setup.
                handler.postDelayed(
                    progressRunnable,
                    12000L
                )
            }
            return
        } catch (_: Throwable) {
        }
        // Any failure while building VLC lands here and falls back to scheduleProgressUpdate, but
        // only if this request is still current.
        if (isCurrentRequest(requestId)) {
            scheduleProgressUpdate()
        }
    }

    fun applyFullscreen() {
        U.e.T(window)
        val currentWindow = window
        val decorView = window.decorView
        val keyboardController = d_2(decorView)
        val sdk = Build.VERSION.SDK_INT
        val controller: a_2 = if (sdk >= 35) {
            r0_2(currentWindow, keyboardController, 1)
        } else if (sdk >= 30) {
            o0_2(currentWindow, keyboardController, 1)
        } else if (sdk >= 26) {
            q0_2(currentWindow, keyboardController, 0)
        } else if (sdk >= 23) {
            p0_2(currentWindow, keyboardController, 0)
        } else {
            o0_2(currentWindow, keyboardController, 0)
        }
        controller.s()
        controller.F()
    }

    // ── Channel stepping ──────────────────────────────────────────────────────

    fun stepChannel(direction: Int) {
        // With the all-languages label, stepping uses the full playlist; otherwise it uses the
        // filtered channels.
        val list = if (allLanguagesLabel == "Všetky") PlaylistDefaults.emptyResult.channels else channels
        if (list.isEmpty()) return
        val step = if (direction < 0) -1 else 1
        val idx = list.indexOfFirst { it.url == currentChannel?.url }
        val next =
            if (idx < 0) (if (step > 0) 0 else list.lastIndex) else (list.size + (idx + step)) % list.size
        val targetChannel = list[next]
        handler.removeCallbacks(hideControlsTask)
        PlayerUtils.requestChannelUnlock(
            this,
            targetChannel,
            allLanguagesLabel,
            PlayerAction(this, targetChannel, 0)
        )
    }

    // ── Switch timer ──────────────────────────────────────────────────────────

    fun handleSwitchTimer(timer: SwitchTimer) {
        // The timer is removed before the lookup, so a timer whose channel no longer exists is
        // still dropped.
        WebshareUtils.removeTimerById(this, timer.id)
        val targetChannel = PlaylistDefaults.emptyResult.channels.find { it.url == timer.channelUrl } ?: return
        PlayerUtils.requestChannelUnlock(
            this,
            targetChannel,
            "Všetky",
            PlayerAction(this, targetChannel, 1)
        )
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    fun dpToPx(dp: Int): Int {
        val pm = packageManager
        val uiManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTv =
            (uiManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                    pm.hasSystemFeature(
                        PackageManager.FEATURE_LEANBACK_ONLY
                    ) ||
                    pm.hasSystemFeature("android.hardware.type.television")

        // A TV override density is used only when it is set above 0. For example, 10 dp at density
        // 1.5 gives 15 px, and 3 dp at 1.5 gives 4 px because toInt truncates 4.5.
        val finalDensity = if (isTv && tvDensity > 0f) tvDensity else resources.displayMetrics.density

        return (dp * finalDensity).toInt()
    }

    fun stopPlayback() {
        // Bumping the counter makes pending callbacks for the stopped stream ignore themselves.
        // isPaused stays true only while the players are released.
        requestCounter++
        playlistAdapter?.cancel()
        playlistAdapter = null
        handler.removeCallbacks(hideControlsRunnable)
        handler.removeCallbacks(progressRunnable)
        handler.removeCallbacks(statsRunnable)
        channelName2 = null
        isPaused = true

        try {
            channelAdapter?.let { pl ->
                pl.c0()
                pl.X(null)
                pl.d0 = c_2(Y_2.k)
            }
        } catch (_: Throwable) {
        }
        channelAdapter?.N()
        channelAdapter = null
        binding.playerView.setPlayer(null)
        releasePlayer()
        isPaused = false
    }

    fun togglePlayPause() {
        // In live mode, play/pause starts the current program instead of pausing.
        if (!hasProgram) {
            playCurrentProgram()
            return
        }
        if (hasGuideReturn && !isPlaying()) {
            getCurrentTime()
            channelChanged = false
            cancelHideControls()
            if (isPaused) {
                channelAdapter?.i()
            } else {
                mediaPlayer?.play()
            }
            setControlsShown(false)
            return
        }
        if (isPaused) {
            val pl = channelAdapter
            if (pl != null) {
                if (pl.g()) {
                    pl.h()
                    restartRewindTimer()
                    setControlsShown(true)
                } else {
                    pl.i()
                    cancelHideControls()
                    setControlsShown(false)
                }
            }
        } else {
            val mp = mediaPlayer
            if (mp != null) {
                if (mp.isPlaying) {
                    mp.pause()
                    restartRewindTimer()
                    setControlsShown(true)
                } else {
                    mp.play()
                    cancelHideControls()
                    setControlsShown(false)
                }
            }
        }
    }

    // ── Channel selection ─────────────────────────────────────────────────────

    fun playProgram(channel: Channel, program: Program, requestCode: Long) {
        cancelHideControls()
        controlsLocked = false
        hasGuideReturn = false
        channelChanged = false
        val archiveUrl = PlayerUtils.buildArchiveUrl(channel, program)
        // With no archive URL, an error is shown and url, hasProgram and currentProgram keep their
        // old values.
        if (archiveUrl == null) {
            h_2.r(this, R.string.error_archive_unavailable, "getString(...)", this, 0)
            return
        }
        url = archiveUrl
        hasProgram = true
        offsetMs = 0L
        val nowMs = System.currentTimeMillis()
        // For a program still airing, the seek limit stays 8 s behind now. It started 60 000 ms
        // ago, so the limit is 52 000 ms. For a finished program the limit is its full length.
        // Both are clamped to zero or more.
        val availableArchiveDurationMs =
            if (program.start <= nowMs && nowMs < program.end) (
                System.currentTimeMillis() - 8000L - program.start
            ).coerceAtLeast(0L) else (program.end - program.start).coerceAtLeast(0L)
        // A requestCode of 70 000 with a 52 000 limit seeks to 52 000; a negative value seeks to
        // 0.
        val seekTime = requestCode.coerceIn(0L, availableArchiveDurationMs)
        lastSeekTime = seekTime
        currentProgram = program

        // When the rewind URL path is taken, the offset moves to rewindOffset and lastSeekTime is
        // cleared. This way the seek is not applied twice.
        if (tryRewindUrl(channel, program)) {
            rewindOffset = seekTime
            lastSeekTime = null
        }

        binding.programTitleText.setText(program.title)
        binding.statusLabel.visibility = View.GONE
        refreshPlayback()
    }

    fun playLiveProgram(channel: Channel, program: Program) {
        cancelHideControls()
        controlsLocked = false
        hasGuideReturn = false
        channelChanged = false
        hasProgram = false
        offsetMs = 0L
        currentProgram = program
        url = channel.url
        lastSeekTime = null
        binding.programTitleText.setText(program.title)
        binding.statusLabel.visibility = View.GONE
        refreshPlayback()
    }

    fun selectChannel(channel: Channel) {
        val previousChannel = currentChannel
        val sameLiveChannel =
            !hasProgram && previousChannel?.url == channel.url && url == channel.url
        val hasPlayer = channelAdapter != null || mediaPlayer != null
        if (sameLiveChannel && hasPlayer) {
            // The same live channel is already playing: only update selection and labels
            val swPos = PlaylistDefaults.emptyResult.channels.indexOfFirst { it.url == channel.url }
            if (swPos >= 0) channelGlobalPos = swPos
            currentChannel = channel
            ChannelPrefs.saveLastChannel(this, channelGlobalPos)
            ChannelPrefs.saveChannelSnapshot(this, channel, channelGlobalPos)
            channelName = channel.name
            binding.channelNameText.setText(channelName)
            binding.programTitleText.setText(programTitle)
            selectedChannel = channel
            val listPos = channels.indexOfFirst { it.url == channel.url }
            selectedPosition = if (listPos >= 0) listPos else 0
            refreshChannelInfo()
            return
        }
        // Buffering counters reset only when the channel actually changes.
        if (currentChannel?.url != channel.url) {
            isBuffering = false
            bufferingCount = 0
        }
        currentChannel?.let { current ->
            if (current.url != channel.url) {
                val channelUrl = current.url
                // Move the previous channel to the front of the recent-channels history
                synchronized(ChannelPrefs) {
                    if (!channelUrl.isBlank()) {
                        val history = ChannelPrefs.channelHistory
                        history.removeAll { it == channelUrl }
                        history.add(0, channelUrl)
                        while (ChannelPrefs.channelHistory.size > 10) {
                            ChannelPrefs.channelHistory.removeAt(ChannelPrefs.channelHistory.lastIndex)
                        }
                    }
                }
            }
        }
        // If the channel is not in the full playlist, channelGlobalPos keeps its previous value
        // and that value is saved.
        val swPos = PlaylistDefaults.emptyResult.channels.indexOfFirst { it.url == channel.url }
        if (swPos >= 0) channelGlobalPos = swPos
        currentChannel = channel
        ChannelPrefs.saveLastChannel(this, channelGlobalPos)
        ChannelPrefs.saveChannelSnapshot(this, channel, channelGlobalPos)
        channelName = channel.name
        url = channel.url
        hasProgram = false
        offsetMs = 0L
        lastSeekTime = null
        channelName2 = null
        currentProgram = null
        binding.channelNameText.setText(channelName)
        binding.programTitleText.setText(programTitle)
        binding.guidePanel.visibility = View.GONE
        binding.firstColumn.translationX = 0.0f
        binding.secondColumn.translationX = 0.0f
        binding.firstColumn.visibility = View.GONE
        binding.secondColumn.visibility = View.GONE
        clearLists()
        daysLoaded = false
        binding.dayRow.visibility = View.GONE
        binding.detailsPanel.visibility = View.GONE
        binding.statusLabel.visibility = View.GONE
        selectedChannel = channel
        val listPos = channels.indexOfFirst { it.url == channel.url }
        // A channel missing from the filtered list selects position 0.
        selectedPosition = if (listPos >= 0) listPos else 0
        refreshPlayback()
    }

}
