/*
 * Plays a playlist channel full screen, live or from its archive, on either a Media3 ExoPlayer or
 * a LibVLC MediaPlayer chosen by the channel's player field, and drives the channel, category, day
 * and programme panels around it. refreshPlayback releases both players and posts reloadPlayback
 * after 350 ms. reloadPlayback bumps requestCounter and starts one engine, and the setup code and
 * callbacks check isActiveRequest against that counter so events from an older stream are dropped.
 * url, hasProgram, offsetMs, lastSeekTime, timeshiftActive and rewindOffset together describe what
 * plays: the live address, an archive address from BeltatorUtils.buildArchiveUrl, or a rewind
 * playlist derived from the live address. getCurrentTime maps player time onto programme time for
 * the seek bar and seeking, dispatchKeyEvent routes remote keys to seeking, zapping, panels and
 * back navigation, and the lifecycle callbacks stop playback on sleep or leave and schedule EPG
 * refreshes.
 */
package eu.belvavo.app

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.recyclerview.widget.LinearLayoutManager
import app.beltator.BeltatorUtils
import app.databinding.PlayerBinding
import app.ui.AudioPreference
import app.ui.ActionRunnable
import app.ui.AudioTrackRetry
import app.ui.CategoryMapper
import app.ui.Channel
import app.ui.ChannelPrefs
import app.ui.ClickDispatcher
import app.ui.ControlsVisibilityListener
import app.ui.DelayedHideTask
import app.ui.SharedDialogClickListener
import app.ui.EpgLoader
import app.ui.Program
import app.ui.EpgRepository
import app.ui.FocusHandler
import app.ui.FocusRunnable
import app.ui.GuideAdapter
import app.ui.KeyHandler
import app.ui.DayButtonKeyListener
import app.ui.MultiActionClickListener
import app.ui.PlayerAction
import app.ui.PlayerActionTask
import app.ui.PlayerControlClickListener
import app.ui.PlayerDialogClickListener
import app.ui.PlayerDialogListener
import app.ui.PlayerFocusListener
import app.ui.PlayerGestureListener
import app.ui.PlayerGuideOpener
import app.ui.PlayerKeyListener
import app.ui.PlayerSupplier
import app.ui.FocusRetryTask
import app.ui.PlayerTimerTask
import app.ui.PlayerVideoRunnable
import app.ui.PlayerVlcEventListener
import app.ui.PlaylistStore
import app.ui.ProgramAdapter
import app.ui.SeekBarListener
import app.ui.ServerStatusCheckCoroutine
import app.ui.SortComparator
import app.ui.SwipeTouchListener
import app.ui.SwitchTimer
import app.ui.VideoLayoutListener
import app.ui.ExoPlayerListener
import app.webshare.WebshareUtils
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

/**
 * Player screen for a channel.
 *
 * The intent carries a playable `url` and, for a program, also `program`, `programStart`
 * and `programStop`.
 */
@Suppress("DEPRECATION")
class PlayerActivity : AppCompatActivity() {

    /**
     * Dismissed and set to null in onPause, so no dialog stays attached to a paused screen.
     */
    @JvmField
    var alertDialog: AlertDialog? = null
    var pendingMessage: String? = null
    var overlayVisible: Boolean = false
    var menuVisible: Boolean = false
    /**
     * Read and cleared by onRetryResult. When it is false, a late retry result is dropped. It is
     * volatile so a write made on one thread is seen by the others.
     */
    @JvmField
    @Volatile
    var checkPending: Boolean = false
    var infoVisible: Boolean = false
    var searchVisible: Boolean = false
    lateinit var binding: PlayerBinding
    @JvmField
    @Volatile
    var checkRunning: Boolean = false
    var videoScale: Float = 0f
    // ── Players ───────────────────────────────────────────────────────────────
    @JvmField
    var libVlc: LibVLC? = null
    /**
     * Assigned in startVlcPlayback only after play() has been called. releasePlayer clears it
     * before tearing the old player down, so nothing can reach a player that is half released.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    var lastFocusedView: View? = null
    var audioTrackIndex: Int = 0
    var subtitleTrackIndex: Int = 0
    var groupsVisible: Boolean = false
    var favoritesChanged: Boolean = false
    /**
     * Non-null while the ExoPlayer path owns playback. startPlayback returns early while it is
     * set, so stopPlayback (through refreshPlayback) must run before a new ExoPlayer stream can
     * start.
     */
    @JvmField
    var exoPlayer: ExoPlayer? = null
    /**
     * Token for the current play request. reloadPlayback and stopPlayback increment it, and
     * isActiveRequest compares a captured value against it.
     */
    @JvmField
    var requestCounter = 0L
    /**
     * The server status coroutine for the current request. It is cancelled and replaced on each
     * reload and cancelled in stopPlayback.
     */
    @JvmField
    var sessionCheckJob: Job? = null
    /**
     * When true, scheduleRestart waits a flat 3 s and does not advance bufferingCount.
     * selectChannel resets it when the channel's address changes.
     */
    @JvmField
    var isBuffering: Boolean = false
    var retryCount: Int = 0
    var focusedGroupIndex: Int = 0
    var startedAtMs: Long = 0L
    var timeshiftRefreshEnabled: Boolean = false
    var epgVisible: Boolean = false
    var pendingProgrammeTitle: String? = null
    var numberInputActive: Boolean = false
    /**
     * The playlist entry being watched. A null value makes most navigation and EPG methods return
     * early.
     */
    @JvmField
    var currentChannel: Channel? = null
    @JvmField
    var currentProgram: Program? = null
    @JvmField
    var controlsLocked: Boolean = false
    var subtitleLanguage: String? = null
    var channelNumberInput: Int = 0
    /**
     * Only results carrying this code are handled by onActivityResult.
     */
    @JvmField
    val requestCode: Int = 9110
    var audioMode: Int = 1
    var videoMode: Int = 1
    var fallbackUrl: String = ""
    /**
     * Reused by getWindowStartTime: each call fills this one object instead of allocating a new
     * Window.
     */
    @JvmField
    val timelineWindow = Timeline.Window()
    /**
     * Posted by restartRewindTimer with a 6 hour delay.
     */
    val timeshiftRefreshTask = PlayerActionTask(this, 13)
    @JvmField
    var channels: List<Channel> = emptyList()
    val audioTracks = ArrayList<Any>()
    val subtitleTracks = ArrayList<Any>()
    /**
     * Buffer of digits typed on the remote. Only the last four digits are kept, and
     * numberCommitTask consumes the buffer.
     */
    @JvmField
    var typedNumber: String = ""
    // ── UI ────────────────────────────────────────────────────────────────────
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * A random identifier created once for each activity instance.
     */
    @JvmField
    val sessionId: String = UUID.randomUUID().toString()
    /**
     * Removed by onRetryResult once a retry result has been handled.
     */
    @JvmField
    val checkTimeoutTask = PlayerTimerTask(this, 2)
    val groupsHideTask = PlayerActionTask(this, 1)
    val focusRestoreTask = PlayerActionTask(this, 3)
    /**
     * Posted once in onCreate. onDestroy removes every handler callback, including any reposts.
     */
    @JvmField
    val stallCheckTask = PlayerTimerTask(this, 3)
    /**
     * Posted once in onCreate, next to stallCheckTask.
     */
    @JvmField
    val switchTimerTask = PlayerTimerTask(this, 4)
    /**
     * Created on first use through PlayerSupplier and cast to GuideAdapter. It backs channelList,
     * and the primaryAdapter getter reads it.
     */
    val primaryAdapterLazy = lazy { PlayerSupplier(this, 0).invoke() as GuideAdapter }
    val secondaryAdapterLazy = lazy { PlayerSupplier(this, 1).invoke() as GuideAdapter }
    /**
     * Backs programList. loadProgramsForDay replaces its items, and onDestroy empties them.
     */
    @JvmField
    val programAdapter: Lazy<ProgramAdapter> = lazy { PlayerSupplier(this, 3).invoke() as ProgramAdapter }

    // ── Play mode ─────────────────────────────────────────────────────────────
    // true = playing archive of currentProgram; false = live
    @JvmField
    var hasProgram = false
    /**
     * Added to the player position in getCurrentTime while hasProgram is set. syncWithEpg sets it
     * to where its catch-up window begins inside the programme, and the other play paths reset it
     * to 0.
     */
    @JvmField
    var offsetMs = 0L
    /**
     * Set together with url before a reload: null for live, 0 to start at the beginning, or a
     * clamped offset within the programme. When the rewind playlist is used, the position moves to
     * rewindOffset and this is cleared.
     */
    @JvmField
    var lastSeekTime: Long? = null

    // ── Rewind state ───────────────────────────────────────────────────────────
    @JvmField
    var rewindOffset: Long? = null    // offset of rewound position
    /**
     * True only after tryRewindUrl has rewritten url to the rewind playlist. refreshPlayback
     * clears it, and rewindOffset with it, whenever url no longer ends in that playlist name.
     */
    @JvmField
    var timeshiftActive = false

    // ── Return-to-guide state ──────────────────────────────────────────────────
    @JvmField
    var hasGuideReturn = false
    /**
     * hasGuideReturn is set by playCurrentProgram. While it is set, BACK returns to the live
     * programme and a paused player resumes on toggle. channelChanged is set and cleared alongside
     * it.
     */
    @JvmField
    var channelChanged = false

    // ── Data ─────────────────────────────────────────────────────────────────
    // Flat index in the playlist.
    @JvmField
    var channelGlobalPos: Int = 0
    /**
     * A stream address that may carry request headers after a '|', written as key=value pairs
     * joined by '&'. parseHeaders reads the pairs, and the players are only given the part before
     * '|'.
     */
    @JvmField
    var url = ""
    @JvmField
    var channelName = ""
    /**
     * Cleared on every stop and on every channel change, so audio settings are applied again for
     * the next stream.
     */
    @JvmField
    var audioAppliedUrl: String? = null
    var channelLogo = ""
    /**
     * The address of the channel whose panel was last opened by showChannelPanel.
     */
    @JvmField
    var pendingChannelUrl: String? = null

    var playbackErrorCount = 0
    @Volatile
    var resumePending = false
    /**
     * Counts live restarts in scheduleRestart. The second restart for a channel waits 10 s instead
     * of 3 s. selectChannel resets it when the channel's address changes.
     */
    @JvmField
    var bufferingCount = 0
    /**
     * When positive on a TV device, dp uses it instead of the display density.
     */
    var tvDensity = 0f
    /**
     * When set at destroy time, onDestroy clears it and runs PlayerActionTask 5 on a new thread.
     */
    @JvmField
    @Volatile
    var releasePending = false
    /**
     * Set while a result is awaited. onUserLeaveHint consumes it once instead of closing the app,
     * and onActivityResult clears it.
     */
    @JvmField
    var awaitingResult = false
    @JvmField
    var serverDown = false

    // ── Controls ──────────────────────────────────────────────────────────────
    var stoppedForSleep = false
    /**
     * Selects which player isPlaying, togglePlayback and getCurrentTime read. startPlayback sets
     * it, and the VLC switch and stopPlayback clear it.
     */
    @JvmField
    var usesExoPlayer = false
    /**
     * The first onResume only schedules the EPG refresh. Later resumes reload the EPG with the
     * reason "foreground-resume".
     */
    var resumedBefore = false
    /**
     * seekRelative pins the programme here, so a run of presses keeps measuring against the same
     * programme even if the EPG moves on.
     */
    @JvmField
    var pendingSeekProgram: Program? = null
    /**
     * Accumulated target position in ms from the programme start. clearPendingSeek empties it.
     */
    @JvmField
    var pendingSeekPosition: Long? = null
    /**
     * While set, updateProgressBar leaves the bar alone and scheduleHideControls and
     * autoHideRunnable do not hide the controls.
     */
    @JvmField
    var seekPending = false
    /**
     * Chooses the auto-hide delay in scheduleHideControls: 3 s when true, 4 s when false.
     */
    @JvmField
    var controlsShown = false
    var lastProgram: Program? = null
    var pendingRefreshPos = -1
    var audioIndex = -1
    var subtitleIndex = -1
    var playbackSpeed = 1.0f
    /**
     * The view that highlightButton last activated. Only touch devices that are not TVs use it.
     */
    @JvmField
    var focusedView: View? = null
    private var categoryPickerReq: String? = null
    private var activeStreamUrl: String? = null
    private var durableCurrentUrl: String? = null
    private var startTimestamp: Long? = null
    private var endTimestamp: Long? = null
    var stateFlag = false
    @JvmField
    var exitHandled = false
    @JvmField
    var archiveFinished = false
    @JvmField
    var guideOpenedByButton = false

    // ── CH. panel ─────────────────────────────────────────────────────────────
    var errorDialogShown = false
    /**
     * Index into channels, not into the full playlist. showControls clamps it before scrolling.
     */
    @JvmField
    var selectedPosition = 0   // index of the selected channel in channels
    @JvmField
    var selectedDay = 0 // which day button should be highlighted

    // ── Language filter within CH. panel ─────────────────────────────────────
    /**
     * This matches the first entry built by buildCategoryOptions.
     */
    @JvmField
    var selectedCategory = "Všetky"
    @JvmField
    var selectedChannel: Channel? = null   // channel currently selected
    /**
     * showChannelPanel builds the day buttons only while this is true. hideControls and
     * selectChannel reset it to false after clearing the lists.
     */
    @JvmField
    var daysLoaded = false

    // ── Dialog management ─────────────────────────────────────────────────────
    var switchCode: String? = null

    // ── Adapters ──────────────────────────────────────────────────────────────
    @JvmField
    var shownTimerId: String? = null
    /**
     * Kept parallel to dayValues: the button at index i shows the day offset stored at index i.
     */
    @JvmField
    val dayButtons = ArrayList<Button>()
    @JvmField
    val dayValues = ArrayList<Int>()

    /**
     * resizeVideo reads the video size and the sample aspect ratio (sarNum/sarDen) to fit the VLC
     * surface. Unknown sizes (0) make the surface fill its parent.
     */
    @JvmField
    var videoWidth = 0
    @JvmField
    var videoHeight = 0
    @JvmField
    var sarNum = 1
    @JvmField
    var sarDen = 1

    /**
     * Posted by scheduleHideControls. hideControls, cancelHideControls, updateProgramInfo and
     * stopPlayback remove it.
     */
    @JvmField
    val autoHideTask = PlayerActionTask(this, 0)
    /**
     * hideControls and switchChannel remove any pending post of it.
     */
    @JvmField
    val closeChannelPanelTask = PlayerActionTask(this, 2)
    /**
     * Posted by scheduleRestart, which removes any earlier post first, so only one restart is ever
     * pending.
     */
    @JvmField
    val restartTask: PlayerActionTask
    /**
     * Posted by scheduleEpgRefresh after a delay that depends on the last successful refresh.
     */
    @JvmField
    val epgRefreshRunnable: PlayerActionTask
    /**
     * Posted 12 s after a VLC start. reloadPlayback (on the VLC path) and stopPlayback remove it.
     */
    @JvmField
    val startTimeoutTask = PlayerActionTask(this, 16)
    /**
     * Posted on every resume and removed on pause, together with progressUpdater.
     */
    val panelRefreshTask = PlayerTimerTask(this, 0)
    val progressUpdater = PlayerTimerTask(this, 1)

    /**
     * Any key press removes a pending post of this runnable.
     */
    private val hideRunnable = Runnable { hideControls() }
    /**
     * Posted by updateNowPlaying with a 20 s delay. Later info or key activity removes it.
     */
    private val hideInfoRunnable = Runnable { hideInfo() }
    @JvmField
    var controlsFocused = false
    /**
     * A delayed retry that releasePlayer removes from the handler before it drops the reference.
     */
    @JvmField
    var pendingPlayerTask: AudioTrackRetry? = null
    /**
     * Posted 120 ms after a seek key is released. seekRelative and clearPendingSeek remove it, so
     * only the last key up applies the accumulated position.
     */
    @JvmField
    val applySeekTask = PlayerActionTask(this, 14)
    private val guideHideRunnable = Runnable {
        binding.menuPanel.visibility = View.GONE
        binding.sidebar.visibility = View.GONE
    }
    /**
     * Checks its conditions when it runs, not when it is posted, so focus, a pending seek or a
     * lock gained in the meantime keeps the controls up.
     */
    @JvmField
    val autoHideRunnable = Runnable { if (!controlsFocused && !seekPending && !controlsLocked) hideControls() }
    /**
     * BACK removes any pending post of it and hides epgPanel at once.
     */
    private val hideAudioRunnable = Runnable { binding.epgPanel.visibility = View.GONE }
    /**
     * Rescheduled 900 ms after each typed digit.
     */
    @JvmField
    val numberCommitTask = PlayerActionTask(this, 17)
    /**
     * Runs reloadPlayback. refreshPlayback removes any pending post and posts it again, which
     * folds quick repeated requests into one start.
     */
    private val startPlaybackRunnable: Runnable

    /**
     * These three are declared without initialisers, so they are assigned here, after the property
     * initialisers above have run.
     */
    init {
        restartTask = PlayerActionTask(this, 4)
        epgRefreshRunnable = PlayerActionTask(this, 18)
        startPlaybackRunnable = Runnable { reloadPlayback() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extras as GuideActivity sends them (or onActivityResult leaves them before recreate()).
        url = intent.getStringExtra("url").orEmpty()
        // Without an extra, the index falls back to the last channel stored in ChannelPrefs.
        channelGlobalPos = intent.getIntExtra("channelGlobalPos", ChannelPrefs.lastChannel(this))
        selectedCategory = intent.getStringExtra("sourceCategory") ?: ChannelPrefs.lastCategory(this)
        // getOrNull leaves currentChannel null for an index outside the current playlist, instead
        // of throwing.
        currentChannel = PlaylistStore.playlist.channels.getOrNull(channelGlobalPos)
        channelName = intent.getStringExtra("name") ?: currentChannel?.name.orEmpty()
        if (url.isBlank()) url = currentChannel?.url.orEmpty()
        val programName = intent.getStringExtra("program")
        val programStart = intent.getLongExtra("programStart", -1L)
        val programStop = intent.getLongExtra("programStop", -1L)
        // A programme is rebuilt only from a title with a positive start and a stop after it. Any
        // other combination of extras means live playback.
        if (programName != null && programStart > 0L && programStop > programStart) {
            currentProgram = Program(currentChannel?.tvgId.orEmpty(), programStart, programStop, programName, "", null)
            // A programme that began within the last minute comes with the live address.
            hasProgram = url != currentChannel?.url
        }
        binding.channelList.layoutManager = LinearLayoutManager(this)
        binding.channelList.adapter = primaryAdapter
        binding.epgList.layoutManager = LinearLayoutManager(this)
        binding.epgList.adapter = secondaryAdapter
        binding.programList.layoutManager = LinearLayoutManager(this)
        binding.programList.adapter = programAdapter.value
        // Fills channels for the category before selectedPosition is looked up in it below.
        selectCategory(selectedCategory, false)
        selectedChannel = currentChannel
        // A channel missing from the filtered list gives -1, which is clamped to the first row.
        selectedPosition = channels.indexOfFirst { it.url == currentChannel?.url }.coerceAtLeast(0)
        binding.channelNameText.text = channelName
        // For live playback the programTitle getter also replaces currentProgram with the
        // programme airing now.
        binding.titleText.text = if (hasProgram) currentProgram?.title else programTitle
        val gestures = GestureDetector(this, PlayerGestureListener(this))
        // The three Ref holders are state shared by the touch listener between events, and the
        // touch slop comes from the system view configuration.
        binding.root.setOnTouchListener(SwipeTouchListener(Ref.FloatRef(), Ref.FloatRef(), Ref.BooleanRef(), gestures, ViewConfiguration.get(this).scaledTouchSlop))
        // Each button gets its own action code, which PlayerControlClickListener dispatches on.
        listOf(binding.guideButton to 0, binding.liveMenuButton to 2, binding.channelsButton to 4, binding.archiveButton to 5,
            binding.playPauseButton to 6, binding.previousButton to 7, binding.nextButton to 8, binding.audioButton to 9, binding.overlayButton to 10)
            .forEach { (button, action) -> button.setOnClickListener(PlayerControlClickListener(this, action)) }
        binding.root.viewTreeObserver.addOnPreDrawListener(ControlsVisibilityListener(this, binding.overlayButton))
        binding.seekBar.setOnSeekBarChangeListener(SeekBarListener(this, 1))
        binding.seekBar.onFocusChangeListener = FocusHandler(2, this)
        // Both periodic tasks start here, before the first stream.
        handler.post(switchTimerTask)
        handler.post(stallCheckTask)
        // Starts the first stream through the 350 ms debounce of refreshPlayback.
        refreshPlayback()
    }

    /** The title shown when no programme is known. */
    fun defaultTitle(): String = getString(R.string.currently_watching)

    /** The text dialog's input was accepted: the folders may have changed. */
    fun onInputApplied() {
        // Rebuilds the folder buttons so that newly added or renamed folders appear.
        populateSidebar()
    }

    /** The menu button: the folders and settings sidebar. */
    fun showMenu() {
        // Buttons are rebuilt first, then layoutSidebars shows the sidebar and focuses the
        // selected entry.
        populateSidebar()
        layoutSidebars()
    }

    /** Stops both players, as before leaving for the guide or before a restart. */
    fun releaseForReturn() {
        stopPlayback()
    }

    /** Re-checks the timeshift address of the current channel while the rewind stream is used. */
    fun refreshTimeshiftState() {
        // Either value being null ends the call without changes. The rewind address is only
        // rebuilt while the rewind stream is in use.
        val channel = currentChannel ?: return
        val programme = currentProgram ?: return
        if (timeshiftActive) tryRewindUrl(channel, programme)
    }

    /** The same live channel was chosen again: only its info is shown. */
    fun refreshChannelInfo() {
        updateProgramInfo(false)
    }

    /** Refreshes the EPG of the current playlist (PlaylistStore.epgData) and plans the next refresh. */
    suspend fun loadPlaylist(reason: String) {
        // runCatching swallows a failed or cancelled load, so the progress bar update and the next
        // refresh below still happen. Only the reason "24h-live" passes true to the loader.
        runCatching { EpgLoader.loadEpg(this, PlaylistStore.playlist.epgUrls, reason == "24h-live").await() }
        // The activity can finish while the load is suspended, and then no views or handler posts
        // are touched.
        if (isFinishing || isDestroyed) return
        updateProgressBar()
        scheduleEpgRefresh()
    }

    /**
     * A non-positive density is treated as 1, so divisions such as rootWidth / scaleFactor stay
     * finite.
     */
    fun scaleFactor(density: Float): Float = if (density > 0f) density else 1f

    /** A permission error dialog is open: no restart. */
    fun isPlaybackBlocked(): Boolean = errorDialogShown

    /**
     * currentProgram is replaced only for the live stream of the same channel. Archive playback
     * keeps its programme, while the info panel is refreshed in either case.
     */
    fun showProgramInfo(channel: Channel, program: Program) {
        if (channel.url == currentChannel?.url && !hasProgram) currentProgram = program
        updateNowPlaying()
    }

    /** The start timed out or the archive stream ended. */
    fun handleTimeout() {
        // Archive and rewind playback resync against the EPG, and live playback is simply
        // restarted.
        if (hasProgram || timeshiftActive) syncWithEpg() else scheduleRestart()
    }

    companion object {
        /**
         * The programme airing now on the channel, looked up in the shared EPG data.
         */
        @JvmStatic
        fun findCurrentProgram(channel: Channel) = EpgRepository.currentProgram(channel, PlaylistStore.epgData)

        /**
         * The list is refilled before the selection is stored, and focus is posted so it runs
         * after the RecyclerView has laid out the new items.
         */
        @JvmStatic
        fun refreshChannelList(activity: PlayerActivity, position: Ref.IntRef) {
            activity.primaryAdapter.setItems(activity.channels)
            activity.selectedPosition = position.element
            // An out-of-range index leaves selectedChannel null instead of throwing.
            activity.selectedChannel = activity.channels.getOrNull(position.element)
            activity.binding.channelList.scrollToPosition(position.element)
            val action = FocusRunnable(position.element, 1, activity)
            activity.binding.channelList.post(action)
        }

        /**
         * A new formatter is created on each call and uses the default locale and time zone, e.g.
         * 13:05:09.
         */
        @JvmStatic
        fun formatTime(timeMs: Long): String =
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timeMs))

        /**
         * Like formatTime, but without seconds, e.g. 13:05.
         */
        @JvmStatic
        fun formatShortTime(timeMs: Long): String =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMs))

        /**
         * The channel opens only through BeltatorUtils.requestChannelUnlock, which receives a
         * DelayedHideTask for it.
         */
        @JvmStatic
        fun openChannel(activity: PlayerActivity, channel: Channel) {
            BeltatorUtils.requestChannelUnlock(activity, channel, activity.selectedCategory, DelayedHideTask(activity, channel, false))
        }

        /**
         * Matching ignores case, so "ENG" gives English. Codes not listed are returned unchanged,
         * and null stays null.
         */
        @JvmStatic
        fun languageDisplayName(language: String?): String? = when (language?.lowercase(Locale.ROOT)) {
            "hu", "hun" -> "Magyar"
            "cs", "ces", "cze" -> "Čeština"
            "sk", "slk", "slo" -> "Slovenčina"
            "en", "eng" -> "English"
            "de", "deu", "ger" -> "Deutsch"
            else -> language
        }

        /**
         * The label is trimmed and lower-cased, and the first branch that matches wins. "English
         * audio description" therefore gives English, not Audio Description. A blank or unknown
         * label gives null.
         */
        @JvmStatic
        fun normalizeAudioLanguage(name: String?): String? {
            val label = name?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (label.isBlank()) return null

            return when {
                label.equals("sk") || label.equals("slk") || label.equals("slo") || label.contains("slovak") || label.contains("sloven") -> "Slovenčina"
                label.equals("cs") || label.equals("ces") || label.equals("cze") || label.contains("czech") || label.contains("čes") -> "Čeština"
                label.equals("de") || label.equals("deu") || label.equals("ger") || label.contains("german") || label.contains("deutsch") -> "Deutsch"
                label.equals("hu") || label.equals("hun") || label.contains("hungarian") || label.contains("magyar") -> "Magyar"
                label.equals("en") || label.equals("eng") || label.contains("english") -> "English"
                label.contains("audio description") || label.contains("audiodesc") || label.contains("ad ") -> "Audio Description"
                label.contains("original") || label.contains("originál") || label.contains("originalni") -> "Originál"
                else -> null
            }
        }

        /**
         * Example: "stream|Referer=a%2Fb&X=1" gives Referer = "a/b" and X = "1". Without a '|', or
         * with nothing after it, the map is empty. Pairs without '=' or with an empty key are
         * dropped, values are URL-decoded, and a repeated key keeps its last value.
         */
        @JvmStatic
        fun parseHeaders(url: String): Map<String, String> {
            val headers = url.substringAfter('|', "")
            if (headers.isBlank()) return emptyMap()

            return headers.split('&').mapNotNull {
                val separator = it.indexOf('=')
                if (separator > 0) {
                    val key = it.substring(0, separator)
                    val value = URLDecoder.decode(it.substring(separator + 1), "UTF-8")
                    key to value
                } else null
            }.toMap()
        }

        /**
         * "Všetky" always comes first and "Obľúbené" always last, with the distinct non-blank
         * groups between them in natural string order, which is case-sensitive. Folder categories
         * are not part of this list, so selectCategory checks them separately.
         */
        @JvmStatic
        fun buildCategoryOptions(): ArrayList<String> {
            val channels: Iterable<Channel> = PlaylistStore.playlist.channels
            val options = ArrayList<String>()
            val all = "Všetky"
            options.add(all)
            val groups = channels.map { it.group.takeIf { group -> !group.isNullOrBlank() } }.filterNotNull().distinct().sortedBy { it }
            options.addAll(groups)
            val favorites = "Obľúbené"
            options.add(favorites)
            return options
        }

        /**
         * Raw and display names are joined and lower-cased. A short code matches only as a whole
         * run of letters, so "track [hun]" gives "hun" while "english" matches only through
         * contains(). Hungarian is tested first, so a label naming two languages resolves to the
         * earlier branch. The three-letter result is passed to VLC as the audio-language option.
         */
        @JvmStatic
        fun detectLanguageCode(track: AudioPreference): String? {
            val lowerCase = "${track.rawName} ${track.displayName}".trim().lowercase(Locale.ROOT)
            if (lowerCase.isBlank()) return null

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

        /**
         * Only a view holder that is already bound can take focus. Before layout,
         * findViewHolderForAdapterPosition returns null, hence the retries. attempt is handed to
         * FocusRetryTask unchanged.
         */
        @JvmStatic
        fun requestFocusVertical(position: Int, attempt: Int, activity: PlayerActivity) {
            val view = activity.binding.programList.findViewHolderForAdapterPosition(position)?.itemView
            if (view != null && view.requestFocus()) return
            // While attempt is below 4, a retry is posted 50 ms later. After that, focus falls back to
            // the list itself.
            if (attempt < 4) {
                val runnable = FocusRetryTask(attempt, activity, position, 2)
                activity.binding.programList.postDelayed(runnable, 50L)
            } else {
                activity.binding.programList.requestFocus()
            }
        }

        /**
         * Same retry scheme as requestFocusVertical, but for channelList, with FocusRetryTask mode
         * 1.
         */
        @JvmStatic
        fun requestFocusHorizontal(position: Int, attempt: Int, activity: PlayerActivity) {
            val view = activity.binding.channelList.findViewHolderForAdapterPosition(position)?.itemView
            if (view != null && view.requestFocus()) return
            // While attempt is below 4, a retry is posted 50 ms later. After that, focus falls back to
            // the list itself.
            if (attempt < 4) {
                val runnable = FocusRetryTask(attempt, activity, position, 1)
                activity.binding.channelList.postDelayed(runnable, 50L)
            } else {
                activity.binding.channelList.requestFocus()
            }
        }

        /**
         * Only the first result after a check started gets through. checkPending is cleared before
         * the stream stops and the error dialog opens, so a second result is ignored.
         */
        @JvmStatic
        fun onRetryResult(activity: PlayerActivity, s: String) {
            if (!activity.checkPending || activity.isFinishing || activity.isDestroyed) return
            activity.checkPending = false
            activity.checkRunning = false
            activity.handler.removeCallbacks(activity.checkTimeoutTask)
            activity.stopPlayback()
            activity.showErrorDialog(s)
        }

        /**
         * Replaces a running ExoPlayer with VLC for the same request id, so the VLC callbacks stay
         * valid. It does nothing for a stale request or when no ExoPlayer exists.
         */
        @JvmStatic
        fun switchToVlc(activity: PlayerActivity, requestId: Long) {
            if (!activity.isActiveRequest(requestId) || activity.exoPlayer == null) return

            if (activity.timeshiftActive) {
                val program = activity.currentProgram
                val channel = activity.currentChannel
                // The position is read while exoPlayer still exists. After the release below,
                // getCurrentTime would return -1.
                val position = activity.getCurrentTime().coerceAtLeast(0L)
                if (program != null && channel != null) {
                    val archiveUrl = BeltatorUtils.buildArchiveUrl(channel, program)
                    if (archiveUrl != null) {
                        // VLC is then given a plain archive address, and the rewind position
                        // carries over as lastSeekTime.
                        activity.url = archiveUrl
                        activity.timeshiftActive = false
                        activity.rewindOffset = null
                        activity.lastSeekTime = position
                    }
                }
            }

            activity.exoPlayer?.release()
            activity.exoPlayer = null
            activity.binding.playerView.player = null
            activity.usesExoPlayer = false
            activity.startVlcPlayback(requestId)
        }

        /**
         * A lighter variant: three attempts 40 ms apart, and no fallback focus on the list.
         */
        @JvmStatic
        fun requestFocusLater(position: Int, attempt: Int, activity: PlayerActivity) {
            val view = activity.binding.channelList.findViewHolderForAdapterPosition(position)?.itemView
            if (view != null && view.requestFocus()) return
            // Retries only while attempt is below 3, at 40 ms intervals, with no fallback focus.
            if (attempt < 3) {
                val runnable = FocusRetryTask(attempt, activity, position, 0)
                activity.binding.channelList.postDelayed(runnable, 40L)
            }
        }

        /**
         * Null becomes "", and the text is trimmed and lower-cased with the root locale.
         */
        @JvmStatic
        fun normalizeTrimLower(text: String?): String {
            return text.orEmpty().trim().lowercase(Locale.ROOT)
        }

        /**
         * The same value as Media3's C.TIME_UNSET, the marker for an unknown time or duration.
         */
        private const val TIME_UNSET = -9223372036854775807L

        /**
         * scheduleEpgRefresh waits this long after the last successful refresh before trying
         * again.
         */
        private const val EPG_DEBOUNCE_MS = 8 * 60 * 60 * 1000L // 8 hours in milliseconds
    }

    /**
     * Drops the accumulated seek and its pinned programme, and cancels the posted apply, so the
     * next seekRelative starts from the player position again.
     */
    fun clearPendingSeek() {
        this.pendingSeekPosition = null
        this.pendingSeekProgram = null
        this.seekPending = false
        this.handler.removeCallbacks(this.applySeekTask)
    }

    /**
     * Does nothing unless timeshiftRefreshEnabled is set. Otherwise the rewind address is rebuilt
     * and timeshiftRefreshTask is posted 21 600 000 ms (6 h) later.
     */
    fun restartRewindTimer() {
        if (!this.timeshiftRefreshEnabled) {
            return
        }
        refreshTimeshiftState()
        this.handler.postDelayed(this.timeshiftRefreshTask, 21600000L)
    }

    // Switches a Flussonic channel to its 6-hour rewind playlist while the programme is on air.
    fun tryRewindUrl(channel: Channel, programme: Program): Boolean {
        // Channels played with VLC never get the rewind playlist, and the method reports false so
        // callers keep the archive address.
        if (channel.player.equals("vlc", ignoreCase = true)) {
            return false
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (!channel.catchup.equals("flussonic", ignoreCase = true)) {
            return false
        }
        val start = programme.start
        val stop = programme.stop
        // Only a programme on air now, which began less than 21 000 000 ms (5 h 50 min) ago,
        // qualifies, which keeps its start inside the 6 h rewind window. A programme that began 2
        // h ago passes, and one that began 6 h ago returns false.
        if (currentTimeMillis >= stop || start > currentTimeMillis || currentTimeMillis - start >= 21000000L) {
            return false
        }
        val channelUrl = channel.url
        val address = channelUrl.substringBefore('|')
        val path = address.substringBefore('?')
        val query = address.substringAfter('?', "")
        val querySuffix = if (query.isEmpty()) "" else "?$query"
        // "h/ch/index.m3u8?t=1|R=x" becomes "h/ch/rewind-21600.m3u8?t=1|R=x", and "h/ch/" becomes
        // "h/ch/rewind-21600.m3u8". The query and the header part are carried over unchanged.
        val base = if (path.endsWith("/index.m3u8", ignoreCase = true)) path.substringBeforeLast("/") else path.trimEnd('/')
        val headerPart = channelUrl.substringAfter('|', "")
        val headerSuffix = if (headerPart.isEmpty()) "" else "|$headerPart"
        this.url = "$base/rewind-21600.m3u8$querySuffix$headerSuffix"
        this.timeshiftActive = true
        // Starts at offset 0. Callers overwrite it with their seek position and clear
        // lastSeekTime.
        this.rewindOffset = 0L
        return true
    }

    /**
     * Returns for a stale request or when an ExoPlayer already exists. The flag is set before
     * releasePlayer, which releases only VLC, so isPlaying reads the ExoPlayer side from here on.
     */
    fun startPlayback(requestId: Long) {
        if (!isActiveRequest(requestId)) return
        if (this.exoPlayer != null) return
        this.usesExoPlayer = true

        this.handler.removeCallbacks(this.restartTask)
        releasePlayer()
        this.binding.vlcSurface.visibility = View.GONE
        this.binding.playerView.visibility = View.VISIBLE

        try {
            val startedAt = SystemClock.elapsedRealtime()
            // The Referer header is accepted in either capitalisation and sent on every request of
            // this data source.
            val headers = parseHeaders(this.url)
            val requestProperties = mutableMapOf<String, String>()

            val referer = headers["Referer"] ?: headers["referer"]
            if (referer != null) {
                requestProperties["Referer"] = referer
            }

            val httpFactory = DefaultHttpDataSource.Factory()
            // A User-Agent from the address wins. Otherwise a built-in value is assembled from the
            // byte table below.
            httpFactory.setUserAgent(headers["User-Agent"]
                ?: headers["user-agent"]
                ?: run {
                    // Built-in default user agent
                    val codes = intArrayOf(36, 3, 25, 8, 31, 3, 8, 25, 2, 27, 12, 57, 59, 66, 92, 67, 93)
                    val bytes = ByteArray(17)
                    for (i in 0 until 17) {
                        bytes[i] = (codes[i] xor 0x6d).toByte()
                    }
                    String(bytes, Charsets.UTF_8)
                })
            // Lets redirects between http and https be followed.
            httpFactory.setAllowCrossProtocolRedirects(true)
            if (requestProperties.isNotEmpty()) {
                httpFactory.setDefaultRequestProperties(requestProperties)
            }

            val dataFactory = DefaultDataSource.Factory(this, httpFactory)
            val player = ExoPlayer.Builder(this).build()

            // If the request went stale meanwhile, the new player is released and never stored in
            // exoPlayer.
            if (!isActiveRequest(requestId)) {
                player.release()
            } else {
                this.binding.playerView.player = player

                val listener = ExoPlayerListener(this, requestId, player, startedAt)
                player.addListener(listener)

                val address = this.url.substringBefore('|')
                // HLS is detected from the path only, ignoring the query and headers, with a
                // case-insensitive ".m3u8" ending. Everything else goes through a progressive
                // source.
                val isHls = address.substringBefore('?').endsWith(".m3u8", ignoreCase = true)
                val uri = Uri.parse(address)
                val mimeType = if (isHls) "application/x-mpegURL" else null
                val mediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType(mimeType)
                    .build()
                val source: MediaSource = if (isHls) {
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

            // Stored only for a request that is still current. A failure anywhere above schedules
            // a restart instead, again only for a current request.
            if (isActiveRequest(requestId)) this.exoPlayer = player
        } catch (error: Throwable) {
            if (isActiveRequest(requestId)) {
                scheduleRestart()
            }
        }
    }

    val primaryAdapter: GuideAdapter
        get() =
            primaryAdapterLazy.value

    val secondaryAdapter: GuideAdapter
        get() =
            secondaryAdapterLazy.value

    fun selectDay(dayDiff: Int) {
        // With neither a selected nor a current channel, this does nothing and selectedDay
        // is left unchanged.
        val channel = selectedChannel ?: currentChannel ?: return
        selectedDay = dayDiff
        // Only touch devices that are not TVs mark the chosen day button as selected. On TV, focus
        // shows the choice.
        val isMobileNoController =
            (BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this))
        if (isMobileNoController) {
            for ((idx, btn) in dayButtons.withIndex()) {
                btn.isSelected =
                    dayValues.getOrNull(idx) != null && dayValues.getOrNull(idx) == dayDiff
            }
        }
        loadProgramsForDay(channel, dayDiff, scrollToNow = true)
    }

    fun reloadPlayback() {
        if (url.isBlank() || isFinishing || isDestroyed) return
        // Each reload bumps requestCounter. Callbacks and coroutines started for an older
        // requestId then fail isActiveRequest and do nothing, so a late event from a previous
        // stream cannot touch this one.
        requestCounter++
        sessionCheckJob?.cancel()
        // The new request's id and address are captured here, so the status check below stays tied
        // to this stream.
        sessionCheckJob = null
        val requestId = requestCounter
        val sessionUrl = url
        val pendingTitle = displayTitle()
        // A null channel compares as false, so playback without a channel goes through ExoPlayer.
        if (currentChannel?.player.equals("vlc", ignoreCase = true)) {
            handler.removeCallbacks(startTimeoutTask)
            handler.removeCallbacks(restartTask)
            // Release the ExoPlayer before switching to VLC
            try {
                // Errors here are swallowed so that release(), the null assignment and detaching the
                // view still run.
                exoPlayer?.let { player ->
                    player.stop()
                }
            } catch (_: Throwable) {
            }
            exoPlayer?.release()
            exoPlayer = null
            binding.playerView.setPlayer(null)
            usesExoPlayer = false
            startVlcPlayback(requestId)
        } else {
            startPlayback(requestId)
        }
        // A restart is armed right after starting. If nothing removes restartTask within its
        // delay, the stream is reloaded.
        scheduleRestart()
        // The status check runs in lifecycleScope with this request's id, address and title, and
        // is cancelled by the next reload or by a stop.
        sessionCheckJob = lifecycleScope.launch(
            block = ServerStatusCheckCoroutine(
                this,
                requestId,
                sessionUrl,
                pendingTitle,
            )
        )
    }

    /**
     * Besides returning the title, the getter replaces currentProgram with the EPG programme
     * airing now, or with null when there is none.
     */
    val programTitle: String
        get() {
            val channel = currentChannel ?: return getString(R.string.currently_watching)
            currentProgram = EpgRepository.currentProgram(channel, PlaylistStore.epgData)
            return currentProgram?.title ?: getString(R.string.currently_watching)
        }

    // ── Init ──────────────────────────────────────────────────────────────────

    fun startVlcPlayback(requestId: Long) {
        // A stale request or an existing VLC player ends the call. The VLC surface is shown and
        // the ExoPlayer view hidden.
        if (!isActiveRequest(requestId)) return
        if (mediaPlayer != null) return
        binding.vlcSurface.visibility = View.VISIBLE
        binding.playerView.visibility = View.GONE
        var vlc: LibVLC? = null

        try {
            // One LibVLC instance is created with caching, output and user-agent options and kept
            // in libVlc. Later starts reuse it, and onDestroy releases it.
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
            // The VLC output is bound to vlcSurface, and VideoLayoutListener receives the layout
            // changes.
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
            // VLC gets only the address before '|'. The headers are passed as media options
            // further down.
            val media = Media(vlc, Uri.parse(url.substringBefore('|')))
            media.addOption(":codec=mediacodec_ndk,avcodec,mpg123")
            media.addOption(":deinterlace=-1")
            media.addOption(":deinterlace-mode=auto")
            // A stored audio choice for the channel is turned into a three-letter code and passed
            // as the preferred audio language. Without a choice or a recognised language, no
            // option is set.
            currentChannel?.let { ChannelPrefs.loadAudioChoice(this, it) }?.let { audioPref ->
                detectLanguageCode(audioPref)?.let { lang ->
                    media.addOption(":audio-language=$lang")
                }
            }
            val encoded = intArrayOf(36, 3, 25, 8, 31, 3, 8, 25, 2, 27, 12, 57, 59, 66, 92, 67, 93)
            val decodedBytes = ByteArray(17)
            for (i in 0 until 17) {
                decodedBytes[i] = (encoded[i] xor 0x6d).toByte()
            }
            // The built-in user agent is added first, so a User-Agent header from the address adds
            // its own option after it.
            media.addOption(":http-user-agent=" + String(decodedBytes, Charsets.UTF_8))
            parseHeaders(url).forEach { (key, value) ->
                // lowercase the header key before the when() dispatch so case variants
                // like "Referer" and "referer" both match
                when (key.lowercase()) {
                    "referer", "referrer" -> media.addOption(":http-referrer=" + value)
                    "user-agent" -> media.addOption(":http-user-agent=" + value)
                }
            }
            newMediaPlayer.setMedia(media)
            media.release()
            newMediaPlayer.play()
            // mediaPlayer is assigned only once the player is playing, so releasePlayer never sees
            // a half-built player.
            mediaPlayer = newMediaPlayer
            if (isActiveRequest(requestId)) {
                // startTimeoutTask fires after 12 s unless removed first. It is skipped if
                // another request has taken over during setup.
                handler.postDelayed(
                    startTimeoutTask,
                    12000L
                )
            }
            return
        } catch (_: Throwable) {
        }
        // Any failure while building VLC lands here and falls back to scheduleRestart, but
        // only if this request is still current.
        if (isActiveRequest(requestId)) {
            scheduleRestart()
        }
    }

    /**
     * Draws behind the system bars and hides them. A swipe shows them only briefly. onResume and
     * every regained window focus call this again.
     */
    fun applyFullscreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val currentWindow = window
        val decorView = window.decorView
        val controller = WindowCompat.getInsetsController(currentWindow, decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    // ── Channel stepping ──────────────────────────────────────────────────────

    fun switchChannel(direction: Int) {
        // Category "Všetky" steps through the full playlist, and every other category through the
        // filtered channels. An empty list ends the call.
        val list = if (selectedCategory == "Všetky") PlaylistStore.playlist.channels else channels
        if (list.isEmpty()) return
        val step = if (direction < 0) -1 else 1
        val idx = list.indexOfFirst { it.url == currentChannel?.url }
        // The step wraps around: with 5 channels, index 4 plus one gives (5 + 5) % 5 = 0, and
        // index 0 minus one gives 4. A current channel missing from the list starts at the first
        // or last entry.
        val next =
            if (idx < 0) (if (step > 0) 0 else list.lastIndex) else (list.size + (idx + step)) % list.size
        val targetChannel = list[next]
        handler.removeCallbacks(closeChannelPanelTask)
        BeltatorUtils.requestChannelUnlock(
            this,
            targetChannel,
            selectedCategory,
            PlayerAction(this, targetChannel, 0)
        )
    }

    // ── Switch timer ──────────────────────────────────────────────────────────

    fun handleSwitchTimer(timer: SwitchTimer) {
        // The timer is removed before the lookup, so it is cleared even when its channel is no
        // longer in the playlist.
        WebshareUtils.removeTimerById(this, timer.id)
        val targetChannel = PlaylistStore.playlist.channels.find { it.url == timer.channelUrl } ?: return
        BeltatorUtils.requestChannelUnlock(
            this,
            targetChannel,
            "Všetky",
            PlayerAction(this, targetChannel, 1)
        )
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    fun dp(dp: Int): Int {
        // TV is detected from the UI mode or the leanback and television features. Example: dp(12)
        // at density 2.0 gives 24 px. The product is truncated, not rounded.
        val pm = packageManager
        val uiManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTv =
            (uiManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                    pm.hasSystemFeature(
                        PackageManager.FEATURE_LEANBACK_ONLY
                    ) ||
                    pm.hasSystemFeature("android.hardware.type.television")

        val finalDensity = if (isTv && tvDensity > 0f) tvDensity else resources.displayMetrics.density

        return (dp * finalDensity).toInt()
    }

    fun stopPlayback() {
        // Bumping the counter makes pending callbacks for the stopped stream ignore themselves.
        // usesExoPlayer stays true only while the players are released.
        requestCounter++
        sessionCheckJob?.cancel()
        sessionCheckJob = null
        handler.removeCallbacks(autoHideTask)
        handler.removeCallbacks(startTimeoutTask)
        handler.removeCallbacks(restartTask)
        // audioAppliedUrl is reset so the next stream has its audio settings applied again.
        audioAppliedUrl = null
        usesExoPlayer = true

        try {
            exoPlayer?.let { player ->
                player.stop()
            }
        } catch (_: Throwable) {
        }
        exoPlayer?.release()
        exoPlayer = null
        binding.playerView.setPlayer(null)
        // After the ExoPlayer side, releasePlayer tears down the VLC player.
        releasePlayer()
        usesExoPlayer = false
    }

    /**
     * On live playback the key starts the current programme from the archive instead of pausing.
     */
    fun togglePlayback() {
        if (!hasProgram) {
            playCurrentProgram()
            return
        }
        // After playCurrentProgram, a paused player only resumes and the controls are unlocked.
        if (hasGuideReturn && !isPlaying()) {
            getCurrentTime()
            channelChanged = false
            cancelHideControls()
            if (usesExoPlayer) {
                exoPlayer?.play()
            } else {
                mediaPlayer?.play()
            }
            setControlsShown(false)
            return
        }
        if (usesExoPlayer) {
            val player = exoPlayer
            if (player != null) {
                if (player.isPlaying) {
                    player.pause()
                    // Pausing rebuilds the rewind address, when the refresh is enabled, and locks
                    // the controls so they stay on screen. Resuming unlocks them.
                    restartRewindTimer()
                    setControlsShown(true)
                } else {
                    player.play()
                    cancelHideControls()
                    setControlsShown(false)
                }
            }
        } else {
            val vlcPlayer = mediaPlayer
            if (vlcPlayer != null) {
                if (vlcPlayer.isPlaying) {
                    vlcPlayer.pause()
                    restartRewindTimer()
                    setControlsShown(true)
                } else {
                    vlcPlayer.play()
                    cancelHideControls()
                    setControlsShown(false)
                }
            }
        }
    }

    // ── Channel selection ─────────────────────────────────────────────────────

    fun playProgramAt(channel: Channel, program: Program, positionMs: Long) {
        // Any lock or guide-return state from earlier playback is cleared first.
        cancelHideControls()
        controlsLocked = false
        hasGuideReturn = false
        channelChanged = false
        val archiveUrl = BeltatorUtils.buildArchiveUrl(channel, program)
        // Without an archive address nothing changes and a toast is shown.
        if (archiveUrl == null) {
            BeltatorUtils.makeStyledToast(this, getString(R.string.error_archive_unavailable), 0).show()
            return
        }
        url = archiveUrl
        hasProgram = true
        offsetMs = 0L
        val nowMs = System.currentTimeMillis()
        // For a programme still on air, the seekable part ends 8 s before now. A programme that
        // started 60 s ago gives 60 000 - 8 000 = 52 000 ms. A finished programme allows its full
        // length.
        val availableArchiveDurationMs =
            if (program.start <= nowMs && nowMs < program.stop) (
                System.currentTimeMillis() - 8000L - program.start
            ).coerceAtLeast(0L) else (program.stop - program.start).coerceAtLeast(0L)
        // A positionMs of 70 000 with a 52 000 limit seeks to 52 000; a negative value seeks to
        // 0.
        val seekTime = positionMs.coerceIn(0L, availableArchiveDurationMs)
        // The clamped position is stored for the reload that refreshPlayback posts.
        lastSeekTime = seekTime
        currentProgram = program

        // When the rewind playlist applies, the position moves to rewindOffset and lastSeekTime is
        // cleared, so it is not applied twice.
        if (tryRewindUrl(channel, program)) {
            rewindOffset = seekTime
            lastSeekTime = null
        }

        binding.titleText.setText(program.title)
        binding.messagePanel.visibility = View.GONE
        refreshPlayback()
    }

    /**
     * Plays the channel's live address while keeping the given programme for the info panel and
     * the title.
     */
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
        binding.titleText.setText(program.title)
        binding.messagePanel.visibility = View.GONE
        refreshPlayback()
    }

    fun selectChannel(channel: Channel) {
        val previousChannel = currentChannel
        // The same channel counts as already playing only when it is live and the current address
        // is exactly its live address.
        val sameLiveChannel =
            !hasProgram && previousChannel?.url == channel.url && url == channel.url
        // A player must exist as well. Otherwise the channel is started again below.
        val hasPlayer = exoPlayer != null || mediaPlayer != null
        if (sameLiveChannel && hasPlayer) {
            // The same live channel is already playing: only update selection and labels
            val swPos = PlaylistStore.playlist.channels.indexOfFirst { it.url == channel.url }
            if (swPos >= 0) channelGlobalPos = swPos
            currentChannel = channel
            ChannelPrefs.saveLastChannel(this, channelGlobalPos)
            ChannelPrefs.saveChannelSnapshot(this, channel, channelGlobalPos)
            channelName = channel.name
            binding.channelNameText.setText(channelName)
            binding.titleText.setText(programTitle)
            selectedChannel = channel
            val listPos = channels.indexOfFirst { it.url == channel.url }
            selectedPosition = if (listPos >= 0) listPos else 0
            refreshChannelInfo()
            return
        }
        // Buffering state belongs to one channel, so switching resets the restart back-off in
        // scheduleRestart.
        if (currentChannel?.url != channel.url) {
            isBuffering = false
            bufferingCount = 0
        }
        currentChannel?.let { current ->
            if (current.url != channel.url) {
                val channelUrl = current.url
                // Move the previous channel to the front of the recent-channels history
                synchronized(ChannelPrefs.INSTANCE) {
                    if (!channelUrl.isBlank()) {
                        val history = ChannelPrefs.entries
                        history.removeAll { it == channelUrl }
                        history.add(0, channelUrl)
                        while (ChannelPrefs.entries.size > 10) {
                            ChannelPrefs.entries.removeAt(ChannelPrefs.entries.lastIndex)
                        }
                    }
                }
            }
        }
        // The flat position is only updated when the channel is found in the full playlist.
        // Otherwise the previous index is kept.
        val swPos = PlaylistStore.playlist.channels.indexOfFirst { it.url == channel.url }
        if (swPos >= 0) channelGlobalPos = swPos
        currentChannel = channel
        ChannelPrefs.saveLastChannel(this, channelGlobalPos)
        ChannelPrefs.saveChannelSnapshot(this, channel, channelGlobalPos)
        channelName = channel.name
        url = channel.url
        hasProgram = false
        offsetMs = 0L
        lastSeekTime = null
        audioAppliedUrl = null
        currentProgram = null
        binding.channelNameText.setText(channelName)
        binding.titleText.setText(programTitle)
        binding.channelPanel.visibility = View.GONE
        binding.sidebar.translationX = 0.0f
        binding.epgPanel.translationX = 0.0f
        binding.sidebar.visibility = View.GONE
        binding.epgPanel.visibility = View.GONE
        // Panels and day buttons are reset and the lists cleared before the new stream starts.
        clearLists()
        daysLoaded = false
        binding.dayContainer.visibility = View.GONE
        binding.infoPanel.visibility = View.GONE
        binding.messagePanel.visibility = View.GONE
        selectedChannel = channel
        val listPos = channels.indexOfFirst { it.url == channel.url }
        selectedPosition = if (listPos >= 0) listPos else 0
        refreshPlayback()
    }


    /** Syncs the current playback position with the real-time EPG. */
    fun syncWithEpg() {
        // On the rewind stream the player just restarts, unless the controls are locked.
        if (timeshiftActive) {
            if (!controlsLocked) scheduleRestart()
            return
        }

        val channel = currentChannel ?: return
        val prog = currentProgram ?: return
        val wallMs = System.currentTimeMillis()

        if (wallMs < prog.stop && prog.start <= wallMs) {
            val currentElapsed = maxOf(getCurrentTime(), 0L)
            // Target: 8 s behind the live edge, at least 1 s into the programme and not past its
            // stop.
            val targetMs = minOf(maxOf(wallMs - 8000L, prog.start + 1000L), prog.stop)
            // More than 2 s behind the target: a catch-up window is built from 3 s before the
            // current position up to the target. Example: start 20:00, now 20:30:08, target
            // 20:30:00 (1 800 000 ms in), position 600 000 ms gives seekTo 20:09:57 and offsetMs
            // 597 000.
            if (maxOf(targetMs - prog.start, 0L) > currentElapsed + 2000L) {
                val seekTo = minOf(maxOf(prog.start + currentElapsed - 3000L, prog.start), targetMs - 1000L)
                val catchupProgram = Program(prog.channelId, seekTo, targetMs, prog.title, prog.desc, prog.iconUrl)
                val catchupUrl = BeltatorUtils.buildArchiveUrl(channel, catchupProgram)
                if (catchupUrl != null) {
                    url = catchupUrl
                    hasProgram = true
                    offsetMs = seekTo - prog.start
                    lastSeekTime = 0L
                    currentProgram = prog
                    refreshPlayback()
                    return
                }
            }
        }

        val current = currentProgram
        if (current != null) {
            val elapsed = maxOf(getCurrentTime(), 0L)
            // Within 8 s of live already, a plain restart keeps the position.
            if (current.start + elapsed >= System.currentTimeMillis() - 8000L) {
                scheduleRestart()
                return
            }
        }

        // A programme that has ended or not yet started moves on to the next programme, with no
        // messages shown.
        if (wallMs >= prog.stop || prog.start > wallMs) {
            moveToProgram(1, true)
            return
        }

        scheduleRestart()
    }

    /** Updates the progress bar and EPG time labels. */
    fun updateProgressBar() {
        // Left alone while a seek is being composed, so the pending position shown by seekRelative
        // is not overwritten.
        if (seekPending || pendingSeekPosition != null) return

        val channel = currentChannel ?: return
        val prog: Program? = if (hasProgram) currentProgram else findCurrentProgram(channel)

        // Without a programme the bar is reset, and placeholders appear instead of times.
        if (prog == null) {
            binding.seekBar.progress = 0
            binding.startTimeText.text = "--:--:--"
            binding.endTimeText.text = "EPG"
            return
        }

        // Live playback also stores the EPG programme airing now as currentProgram.
        currentProgram = prog
        binding.titleText.text = prog.title

        val nextProg = EpgRepository.nextProgram(channel, PlaylistStore.epgData, prog)

        val nextText = if (nextProg != null) {
            "${nextProg.title}\n${formatShortTime(nextProg.start)} \u2013 ${formatShortTime(nextProg.stop)}"
        } else {
            ""
        }
        binding.nextProgramText.setText(nextText)

        // At least 1 ms, so the division below never divides by zero.
        val durationMs = maxOf(prog.stop - prog.start, 1L)
        val elapsedMs = if (hasProgram) {
            maxOf(getCurrentTime(), 0L).coerceAtMost(durationMs)
        } else {
            (System.currentTimeMillis() - prog.start).coerceIn(0L, durationMs)
        }

        // Scaled to 0..1000: 15 minutes into a 60-minute programme gives 250.
        val progress = (elapsedMs.toDouble() / durationMs * 1000.0).toInt().coerceIn(0, 1000)
        binding.seekBar.progress = progress
        binding.startTimeText.text = formatTime(prog.start + elapsedMs)
        binding.endTimeText.text = formatTime(prog.stop)
    }

    /**
     * A category that is not a folder gets an "add to folder" list made of the folder names and
     * the all-channels label. A folder category gets the EPG and remove entries instead.
     */
    fun showChannelMenu(channel: Channel, position: Int) {
        val categoryName = BeltatorUtils.folderFromCategory(selectedCategory)
        if (categoryName == null) {
            val folders = BeltatorUtils.loadFolders(this)
            val keys = folders.keys.toList()
            val labels = (keys + getString(R.string.all_channels)).toTypedArray()

            AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_to_folder))
                .setItems(labels, SharedDialogClickListener(keys, this, channel, 8))
                .show()
            return
        }

        val items = arrayOf<String>(
            "\u2195 " + getString(R.string.view_epg),
            "\u2715 " + getString(R.string.remove_from_category)
        )

        AlertDialog.Builder(this)
            .setTitle(channel.name)
            .setItems(items, PlayerDialogListener(this, categoryName, position, channel))
            .show()
    }

    /**
     * All pending hide tasks are cancelled, every panel is hidden and the day buttons are cleared.
     * Focus returns to playerContainer, so keys reach the player handling again.
     */
    fun hideControls() {
        handler.removeCallbacks(closeChannelPanelTask)
        handler.removeCallbacks(autoHideTask)
        handler.removeCallbacks(hideInfoRunnable)
        controlsShown = false
        binding.panelOverlay.visibility = View.GONE
        binding.channelPanel.visibility = View.GONE
        binding.sidebar.visibility = View.GONE
        clearLists()
        daysLoaded = false
        binding.infoPanel.visibility = View.GONE
        binding.dayContainer.visibility = View.GONE
        binding.programListPanel.visibility = View.GONE
        binding.playerContainer.requestFocus()
    }

    /**
     * The channel panel and sidebar are first moved back to their resting position.
     */
    fun showControls(positionZapper: Boolean) {
        binding.panelOverlay.visibility = View.GONE
        binding.channelPanel.translationX = 0f
        binding.sidebar.translationX = 0f

        val packageManager = packageManager
        val manager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Only non-TV devices reset the panel margin and relayout the controls.
        if ((manager == null || manager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) &&
            !packageManager.hasSystemFeature("android.software.leanback") &&
            !packageManager.hasSystemFeature("android.software.leanback_only") &&
            !packageManager.hasSystemFeature("android.hardware.type.television")
        ) {
            val lp = binding.channelPanel.layoutParams as? FrameLayout.LayoutParams
            if (lp != null) {
                lp.marginStart = 0
                binding.channelPanel.layoutParams = lp
            }
            layoutPlayerControls()
        }

        // Rebuilds the category buttons from the current playlist.
        populateFilteredChannels()

        // With a zapper position, the list scrolls to the clamped selection and focus is posted
        // after layout.
        if (positionZapper && channels.isNotEmpty()) {
            val targetPos = selectedPosition.coerceIn(0, channels.lastIndex)
            binding.channelList.scrollToPosition(targetPos)
            binding.channelList.post(FocusRunnable(targetPos, 2, this))
        }
    }

    /**
     * Cancels the 20 s timer and returns focus to the player.
     */
    fun hideInfo() {
        handler.removeCallbacks(hideInfoRunnable)
        binding.infoPanel.visibility = View.GONE
        binding.playerContainer.requestFocus()
    }

    /**
     * A request is current only while its token equals requestCounter and the activity is neither
     * finishing nor destroyed.
     */
    fun isActiveRequest(requestToken: Long): Boolean {
        return requestToken == requestCounter && !isFinishing && !isDestroyed
    }

    fun isPlaying(): Boolean {
        // With ExoPlayer, the state comes from exoPlayer instead of mediaPlayer. A null on
        // either side counts as not playing.
        return if (usesExoPlayer) exoPlayer?.isPlaying == true else mediaPlayer?.isPlaying == true
    }

    /** Scrolls the channel list by one page in the given direction. */
    fun scrollToChannel(deltaDirection: Int) {
        // An empty list or a missing LinearLayoutManager ends the call.
        if (channels.isEmpty()) return
        val lm = binding.channelList.layoutManager as? LinearLayoutManager ?: return

        // When no row is fully visible, the partly visible first row is used, or row 0.
        val first = lm.findFirstCompletelyVisibleItemPosition()
        var topIdx = first
        if (topIdx < 0) topIdx = lm.findFirstVisibleItemPosition().takeIf { it >= 0 } ?: 0

        val last = lm.findLastCompletelyVisibleItemPosition()
        var bottomIdx = last
        if (bottomIdx < topIdx) bottomIdx = lm.findLastVisibleItemPosition().takeIf { it >= topIdx } ?: topIdx

        // Example: rows 10..17 visible. Forward targets 18, and back targets 10 - 8 = 2. Both are
        // clamped to the list.
        val visibleCount = maxOf(bottomIdx - topIdx + 1, 1)
        val targetPos = if (deltaDirection > 0) {
            (bottomIdx + 1).coerceAtMost(channels.lastIndex)
        } else {
            (topIdx - visibleCount).coerceAtLeast(0)
        }

        selectedPosition = targetPos
        selectedChannel = channels[targetPos]
        binding.channelList.stopScroll()

        // The scroll distance is estimated from the first visible row's top and height, assuming
        // equal heights. A row at top 0 with height 100 and target 18 from row 10 gives 800 px
        // minus the list padding.
        val layoutIdx = lm.findFirstVisibleItemPosition().takeIf { it >= 0 } ?: 0
        val itemView = lm.findViewByPosition(layoutIdx)
        val itemHeight = (itemView?.height ?: 0).coerceAtLeast(1)
        val layoutTop = itemView?.top ?: binding.channelList.paddingTop
        val scrollTarget = layoutTop + (targetPos - layoutIdx) * itemHeight
        val verticalOffset = scrollTarget - binding.channelList.paddingTop

        val interpolator = DecelerateInterpolator()
        // A 350 ms scroll, with focus posted 15 ms after it should end.
        binding.channelList.smoothScrollBy(0, verticalOffset, interpolator, 350)
        binding.channelList.postDelayed(FocusRunnable(targetPos, 0, this), 365L)
    }

    /** Plays the current program from its start, up to 8 seconds before now. */
    fun playCurrentProgram() {
        val channel = currentChannel ?: return
        val prog = findCurrentProgram(channel)

        if (prog == null) { BeltatorUtils.makeStyledToast(this, getString(R.string.no_epg_data), Toast.LENGTH_SHORT).show(); return }

        val now = System.currentTimeMillis()
        // The live edge is taken as 8 s before now.
        val startTime = now - 8000L
        val elapsedMs = maxOf(startTime - prog.start, 0L)

        // A programme that began less than 8 s ago has no archive part yet.
        if (elapsedMs <= 0) { BeltatorUtils.makeStyledToast(this, getString(R.string.archive_unavailable), Toast.LENGTH_SHORT).show(); return }

        val endTime = minOf(prog.stop, startTime)

        // The archive request ends at the earlier of the programme's stop and the live edge.
        val catchupUrl = BeltatorUtils.buildArchiveUrl(channel, Program(prog.channelId, prog.start, endTime, prog.title, prog.desc, prog.iconUrl))

        if (catchupUrl == null) { BeltatorUtils.makeStyledToast(this, getString(R.string.archive_unavailable), Toast.LENGTH_SHORT).show(); return }

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        currentProgram = prog
        timeshiftActive = false
        rewindOffset = null
        // lastSeekTime carries the elapsed part. With the rewind playlist it moves to rewindOffset
        // instead.
        lastSeekTime = elapsedMs

        if (tryRewindUrl(channel, prog)) {
            rewindOffset = elapsedMs
            lastSeekTime = null
        }

        // From here BACK returns to the live programme, and a paused player resumes on toggle.
        hasGuideReturn = true
        channelChanged = true

        restartRewindTimer()
        setControlsShown(true)
        refreshPlayback()
        updateProgramInfo(false)
        binding.infoPanel.requestFocus()

        val msg = getString(R.string.playing_from_start)
        BeltatorUtils.makeStyledToast(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Jumps to the adjacent program, optionally starting mid-program; messages are skipped when forced. */
    fun moveToProgram(deltaDirection: Int, force: Boolean) {
        // With force set (as syncWithEpg uses it), failures return without toasts.
        val channel = currentChannel ?: return

        val programs = EpgRepository.INSTANCE.getPrograms(channel, PlaylistStore.epgData)
            .sortedWith(SortComparator(3))

        if (programs.isEmpty()) { if (!force) BeltatorUtils.makeStyledToast(this, getString(R.string.epg_no_programs), Toast.LENGTH_SHORT).show(); return }

        // A known programme is matched by start, stop and title. Without one, the programme airing
        // now is used.
        val prog = currentProgram ?: findCurrentProgram(channel)
        val currentIndex = programs.indexOfFirst { p ->
            if (prog != null) p.start == prog.start && p.stop == prog.stop && p.title == prog.title
            else System.currentTimeMillis().let { now -> p.start <= now && now < p.stop }
        }

        if (currentIndex < 0) { if (!force) BeltatorUtils.makeStyledToast(this, getString(R.string.no_current_program), Toast.LENGTH_SHORT).show(); return }

        // Any direction of 0 or more means the next programme.
        val targetIndex = currentIndex + (if (deltaDirection >= 0) 1 else -1)
        val adjacentProgram = programs.getOrNull(targetIndex)

        if (adjacentProgram == null) {
            if (!force) { val edgeMsg = getString(if (deltaDirection < 0) R.string.already_first_program else R.string.next_not_available); BeltatorUtils.makeStyledToast(this, edgeMsg, Toast.LENGTH_SHORT).show() }
            return
        }

        val now = System.currentTimeMillis()
        // A programme that has not started yet cannot be played from the archive.
        if (adjacentProgram.start > now) { if (!force) BeltatorUtils.makeStyledToast(this, getString(R.string.program_not_aired), Toast.LENGTH_SHORT).show(); return }

        // A next programme that is on air is requested only up to 8 s before now, and at least 1 s
        // after its start.
        val nextProgram = if (deltaDirection > 0 && now < adjacentProgram.stop && adjacentProgram.start <= now) {
            val clampedStart = minOf(maxOf(now - 8000L, adjacentProgram.start + 1000L), adjacentProgram.stop)
            Program(adjacentProgram.channelId, adjacentProgram.start, clampedStart, adjacentProgram.title, adjacentProgram.desc, adjacentProgram.iconUrl)
        } else {
            adjacentProgram
        }

        // A window of 1 s or less is not played. A forced call restarts the stream instead.
        if (nextProgram.stop <= nextProgram.start + 1000L) {
            if (force) scheduleRestart()
            return
        }

        val catchupUrl = BeltatorUtils.buildArchiveUrl(channel, nextProgram)

        if (catchupUrl == null) { if (!force) BeltatorUtils.makeStyledToast(this, getString(R.string.no_catchup_url), Toast.LENGTH_SHORT).show(); return }

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        lastSeekTime = 0L
        // currentProgram keeps the full programme even when the request was shortened to the live
        // edge.
        currentProgram = adjacentProgram
        binding.titleText.text = adjacentProgram.title
        binding.programListPanel.visibility = View.GONE
        refreshPlayback()
    }

    /** Skips to the next program, or to the last minute of the previous one. */
    fun skipToProgram(deltaDirection: Int) {
        // Same neighbour search as moveToProgram, but silent, and without a current programme it
        // does nothing.
        val channel = currentChannel ?: return

        val programs = EpgRepository.INSTANCE.getPrograms(channel, PlaylistStore.epgData)
            .sortedWith(SortComparator(4))

        val prog = currentProgram ?: return

        // If the current programme is not in the list, -1 plus one selects the first programme,
        // and -1 minus one finds nothing.
        val currentIndex = programs.indexOfFirst {
            it.start == prog.start && it.stop == prog.stop && it.title == prog.title
        }

        val targetIndex = currentIndex + (if (deltaDirection >= 0) 1 else -1)
        val adjacentProgram = programs.getOrNull(targetIndex) ?: return

        val now = System.currentTimeMillis()
        if (adjacentProgram.start > now) return

        val nextProgram = if (deltaDirection > 0 && now < adjacentProgram.stop && adjacentProgram.start <= now) {
            val clampedStart = minOf(maxOf(now - 8000L, adjacentProgram.start + 1000L), adjacentProgram.stop)
            Program(adjacentProgram.channelId, adjacentProgram.start, clampedStart, adjacentProgram.title, adjacentProgram.desc, adjacentProgram.iconUrl)
        } else {
            adjacentProgram
        }

        if (nextProgram.stop <= nextProgram.start + 1000L) return

        val catchupUrl = BeltatorUtils.buildArchiveUrl(channel, nextProgram) ?: return

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        currentProgram = adjacentProgram
        // Going back starts 60 s before the previous programme's end: a 45-minute programme gives
        // 2 640 000 ms. Programmes shorter than a minute start at 0.
        lastSeekTime = if (deltaDirection < 0) maxOf(nextProgram.stop - nextProgram.start - 60000L, 0L) else 0L
        binding.titleText.text = adjacentProgram.title
        binding.programListPanel.visibility = View.GONE
        refreshPlayback()
    }

    /**
     * -1 when no player of the active kind exists or it reports a negative position.
     */
    fun getCurrentTime(): Long {
        val posMs = if (usesExoPlayer) exoPlayer?.currentPosition ?: -1L else mediaPlayer?.time ?: -1L
        if (posMs < 0) return posMs

        if (timeshiftActive && hasProgram && usesExoPlayer) {
            val windowStart = getWindowStartTime(exoPlayer ?: return -1L) ?: return -1L
            val prog = currentProgram ?: return -1L
            // On the rewind stream, window start plus position is wall-clock time. Window start
            // 18:00, position 1 h 30 min and programme start 19:00 give 1 800 000 ms. A missing
            // window or programme gives -1.
            return maxOf(windowStart + posMs - prog.start, 0L)
        }

        // Archive playback adds offsetMs, because the archive request may begin after the
        // programme start.
        return if (hasProgram) posMs + offsetMs else posMs
    }

    /**
     * The locale is applied first, and the TV scaling then wraps that context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(WebshareUtils.tvScaledContext(BeltatorUtils.applyLocale(newBase)))
    }

    /**
     * Moves the pending archive position by delta ms and updates only the seek bar and labels.
     * Successive calls add up through pendingSeekPosition until applySeekTask applies it.
     */
    fun seekRelative(delta: Long) {
        // Without a channel or a programme, nothing is recorded.
        val channel = currentChannel ?: return
        val prog = pendingSeekProgram
            ?: (if (hasProgram) currentProgram else findCurrentProgram(channel))
            ?: return
        pendingSeekProgram = prog

        val progStart = prog.start
        val progEnd = prog.stop
        val duration = (progEnd - progStart).coerceAtLeast(1L)
        val now = System.currentTimeMillis()
        // The latest allowed position for a programme on air: the time since it started, within
        // its length.
        val liveMax = (now - progStart).coerceIn(0L, duration)
        // The first press starts from the player position in archive playback, and from the live
        // edge in live playback. Later presses build on pendingSeekPosition.
        val base = pendingSeekPosition ?: if (hasProgram) getCurrentTime().coerceAtLeast(0L).coerceAtMost(duration) else liveMax
        // Example: 20 minutes into a 60-minute live programme, a -30 000 press gives 1 170 000.
        // Forward presses stop at the live edge while the programme is on air.
        val newPos = (base + delta).coerceAtLeast(0L).coerceAtMost(if (now < progEnd && progStart <= now) liveMax else duration)
        pendingSeekPosition = newPos

        seekPending = true
        binding.seekBar.progress = ((newPos.toDouble() / duration.toDouble()) * 1000).toInt().coerceIn(0, 1000)
        binding.startTimeText.text = formatTime(progStart + newPos)
        binding.endTimeText.text = formatTime(progEnd)
        // Only the display changes here. The key-up handler posts applySeekTask, which applies the
        // position.
        handler.removeCallbacks(applySeekTask)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Any key press cancels a pending hideRunnable.
        if (event.action == KeyEvent.ACTION_DOWN) handler.removeCallbacks(hideRunnable)

        // ВЛЕВО: в пустом списке каналов категории избранного
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Only an empty favourites subfolder shown in the channel panel, with no sidebar open,
            // takes LEFT here and reopens the categories.
            val isAnySidebarVisible = binding.menuPanel.visibility == View.VISIBLE || binding.sidebar.visibility == View.VISIBLE
            if (!isAnySidebarVisible && binding.channelPanel.visibility == View.VISIBLE && channels.isEmpty()) {
                val caption = selectedCategory
                    .takeIf { it.startsWith("Obľúbené / ") }
                    ?.removePrefix("Obľúbené / ")
                if (caption != null) {
                    populateFilteredChannels()
                    layoutSidebars()
                    return true
                }
            }
        }

        // Keys pressed while the info panel shows restart its auto-hide timer and cancel its 20 s
        // info timer.
        if (binding.infoPanel.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN)
            scheduleHideControls()

        if (binding.infoPanel.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN)
            handler.removeCallbacks(hideInfoRunnable)

        // Media keys act only on their first down event, so holding a key toggles once.
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    togglePlayback()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    // PLAY only resumes archive playback. PAUSE on live starts the current
                    // programme from the archive.
                    if (hasProgram && !isPlaying()) togglePlayback()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (!hasProgram) playCurrentProgram()
                    else if (isPlaying()) togglePlayback()
                    return true
                }
            }
        }

        // ПРЯМОЙ ВВОД КАНАЛА: последние 4 цифры
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            // The keycode offset gives the digit, 0 to 9.
            val digit = event.keyCode - KeyEvent.KEYCODE_0
            typedNumber += digit
            // Keeps the last four digits: typing 1, 2, 3, 4, 5 leaves "2345".
            typedNumber = typedNumber.takeLast(4)
            handler.removeCallbacks(numberCommitTask)
            // 900 ms after the last digit the number is committed and the buffer empties.
            handler.postDelayed(numberCommitTask, 900)
            Toast.makeText(this, typedNumber, Toast.LENGTH_SHORT).show()
            return true  
        }

        // Перемотка стрелками с кешированием позиции
        val seekStep = 30_000L
        // Archive playback with no panel open: LEFT and RIGHT build a seek of 30 s per press and
        // move focus to the seek bar.
        if (hasProgram &&
            binding.infoPanel.visibility != View.VISIBLE &&
            binding.channelPanel.visibility != View.VISIBLE &&
            binding.sidebar.visibility != View.VISIBLE &&
            binding.menuPanel.visibility != View.VISIBLE &&
            binding.infoPanel.visibility != View.VISIBLE &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) &&
            event.action == KeyEvent.ACTION_DOWN) {
            updateProgramInfo(false)
            binding.seekBar.requestFocus()
            seekRelative(if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -seekStep else seekStep)
            return true
        }

        // With the controls or the seek bar focused, LEFT and RIGHT always seek and are consumed.
        if (controlsFocused || binding.seekBar.hasFocus()) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                binding.infoPanel.visibility = View.VISIBLE
                handler.removeCallbacks(autoHideRunnable)
                when (event.action) {
                    // Seeks on key down. On key up the cached position is applied after 120 ms, so
                    // presses less than 120 ms apart keep accumulating.
                    KeyEvent.ACTION_DOWN -> seekRelative(if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -seekStep else seekStep)
                    KeyEvent.ACTION_UP -> {
                        handler.removeCallbacks(applySeekTask)
                        handler.postDelayed(applySeekTask, 120)
                        handler.removeCallbacks(autoHideRunnable)
                        if (hasProgram && !seekPending && !controlsLocked) handler.postDelayed(autoHideRunnable, 3000L)
                        else scheduleHideControls()
                    }
                }
                return true
            }
        }

        // Whether any player control holds focus. The bare-player key handling below then stays
        // out of the way.
        val playerUiFocus = listOf(binding.infoPanel, binding.seekBar, binding.liveMenuButton, binding.audioButton,
            binding.subtitleButton, binding.playPauseButton, binding.aspectButton, binding.favoriteButton, binding.guideButton
        ).any { it.hasFocus() }

        // Page and channel keys in the channel panel scroll it a page at a time, on key up only.
        if (binding.channelPanel.visibility == View.VISIBLE &&
            binding.sidebar.visibility != View.VISIBLE &&
            binding.menuPanel.visibility != View.VISIBLE &&
            event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN,
                KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    scrollToChannel(if (event.keyCode == KeyEvent.KEYCODE_PAGE_UP || event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP) -1 else 1)
                    return true
                }
            }
        }

        // With no panel open and no controls focused, channel up switches to the next channel and
        // channel down to the previous one.
        if (binding.channelPanel.visibility != View.VISIBLE &&
            binding.sidebar.visibility != View.VISIBLE &&
            binding.menuPanel.visibility != View.VISIBLE &&
            binding.infoPanel.visibility != View.VISIBLE &&
            !controlsFocused && !binding.seekBar.hasFocus() &&
            event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                    switchChannel(1)
                    return true
                }
                KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    switchChannel(-1)
                    return true
                }
            }
        }

        // Directional keys on the bare player: UP shows the programme info, DOWN the seek bar or
        // the recent channels, LEFT and RIGHT seek 30 s or zap, and CENTER toggles playback or
        // opens the controls.
        if (binding.channelPanel.visibility != View.VISIBLE &&
            binding.sidebar.visibility != View.VISIBLE &&
            binding.menuPanel.visibility != View.VISIBLE &&
            binding.infoPanel.visibility != View.VISIBLE &&
            binding.infoPanel.visibility != View.VISIBLE &&
            !playerUiFocus &&
            event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    updateNowPlaying()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (hasProgram) {
                        updateProgramInfo(false)
                        binding.seekBar.requestFocus()
                    } else {
                        showChannelList()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (hasProgram) updateProgress(-30_000L)
                    else switchChannel(-1)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (hasProgram) updateProgress(30_000L)
                    else switchChannel(1)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    if (hasProgram) {
                        togglePlayback()
                        updateProgramInfo(false)
                        binding.playPauseButton.requestFocus()
                    } else {
                        updateProgramInfo(false)
                        binding.liveMenuButton.requestFocus()
                    }
                    return true
                }
            }
        }

        // BACK closes one thing per press, in order: guide return, menu, info, EPG panel, other
        // panels, archive to live, and finally leaving the player.
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Возврат в ТВ программу при кнопке BACK
            if (hasGuideReturn && binding.menuPanel.visibility != View.VISIBLE &&
                binding.infoPanel.visibility != View.VISIBLE &&
                binding.epgPanel.visibility != View.VISIBLE) {
                // Without a channel or a current programme, the press is still consumed and
                // nothing changes.
                val channel = currentChannel
                val program = channel?.let { findCurrentProgram(it) }
                if (channel != null && program != null) {
                    playLiveProgram(channel, program)
                }
                return true
            }

            if (binding.menuPanel.visibility == View.VISIBLE) {
                showControls(true)
                return true
            }
            if (binding.infoPanel.visibility == View.VISIBLE) {
                hideInfo()
                return true
            }
            
            if (binding.epgPanel.visibility == View.VISIBLE) {
                handler.removeCallbacks(hideAudioRunnable)
                binding.epgPanel.visibility = View.GONE
                return true
            }
            
            if (binding.channelPanel.visibility == View.VISIBLE || binding.sidebar.visibility == View.VISIBLE || binding.infoPanel.visibility == View.VISIBLE) {
                hideControls()
                return true
            }
            // Из архива вернуться к прямому эфиру канала
            if (hasProgram) {
                // Archive playback returns to the channel's live address with the programme airing
                // now.
                val channel = currentChannel
                if (channel != null) {
                    val program = findCurrentProgram(channel)
                    hasProgram = false
                    currentProgram = program
                    url = channel.url
                    lastSeekTime = null
                    binding.titleText.text = program?.title ?: defaultTitle()
                    refreshPlayback()
                    return true
                }
            }
            // Return to the guide if launched from it
            if (intent.getBooleanExtra("launchedFromGuide", false)) {
                // Opened from the guide, the player releases its streams and finishes. Otherwise
                // the guide is opened from a coroutine.
                releaseForReturn()
                finish()
            } else {
                lifecycleScope.launch { PlayerGuideOpener(this@PlayerActivity).open() }
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * mediaPlayer is cleared first. Each teardown step runs in its own runCatching, so one failure
     * does not skip the rest, and the listener is removed before stop so the stop events do not
     * reach it.
     */
    fun releasePlayer() {
        pendingPlayerTask?.let { pending -> handler.removeCallbacks(pending) }
        pendingPlayerTask = null
        val oldPlayer = mediaPlayer
        mediaPlayer = null
        oldPlayer?.let { player -> runCatching { player.setEventListener(null) } }
        oldPlayer?.let { player -> runCatching { player.stop() } }
        oldPlayer?.let { player -> runCatching { player.vlcVout?.detachViews() } }
        oldPlayer?.let { player -> runCatching { player.detachViews() } }
        oldPlayer?.let { player -> runCatching { player.release() } }
    }

    /**
     * dayOffset counts days back from today: 0 is today, 1 yesterday, and -1 tomorrow. The window
     * runs from local midnight to the next midnight.
     */
    fun loadProgramsForDay(channel: Channel, dayOffset: Int, scrollToNow: Boolean) {
        val cal = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_MONTH, -dayOffset)
        }
        val start = cal.timeInMillis
        cal.add(Calendar.DAY_OF_MONTH, 1)
        val end = cal.timeInMillis

        val allPrograms = EpgRepository.INSTANCE.getPrograms(channel, PlaylistStore.epgData)
        // Overlap, not containment, so a programme crossing midnight appears on both days.
        val programs = allPrograms.filter { p -> p.stop > start && p.start < end }.sortedBy { it.start }

        val dateText = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(start))
        val now = System.currentTimeMillis()
        // Only today's list has a now-playing entry and scrolls to it.
        val nowPlaying = if (dayOffset == 0) programs.find { now in it.start..<it.stop } else null

        binding.epgHeaderText.text = "${channel.name}   •   $dateText"
        binding.epgNowText.text = if (dayOffset == 0) nowPlaying?.let { "${formatTime(it.start)} – ${formatTime(it.stop)}   ${it.title}" } ?: getString(R.string.no_now_playing) else dateText

        // The whole list is replaced, so the adapter is told to redraw everything.
        programAdapter.value.apply { items = programs; notifyDataSetChanged() }

        // An empty day leaves the list empty and shows a toast without scrolling.
        if (programs.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_epg_none), Toast.LENGTH_SHORT).show()
            return
        }

        val scrollIndex = if (dayOffset == 0) programs.indexOfFirst { now in it.start..<it.stop }.coerceAtLeast(0) else 0
        binding.programList.scrollToPosition(scrollIndex)
        if (scrollToNow) {
            binding.programList.post(FocusRunnable(scrollIndex, 5, this))
        }
    }
    /**
     * Every stream change ends here: players stop at once, and the new start follows 350 ms later.
     */
    fun refreshPlayback() {
        // Timeshift mode and rewind offset survive only for the rewind-21600 stream. Anything after '|'
        // or '?' is ignored for this match.
        if (!url.substringBefore('|').substringBefore('?').endsWith("/rewind-21600.m3u8", ignoreCase = true)) {
            timeshiftActive = false
            rewindOffset = null
        }
        // Stopping bumps requestCounter, so callbacks of the old stream are ignored from here on.
        releaseForReturn()
        handler.removeCallbacks(startPlaybackRunnable)
        handler.postDelayed(startPlaybackRunnable, 350)
    }


    /**
     * Null when either the window start or the current program is missing.
     */
    fun getProgramPosition(player: Player, windowPosition: Long): Long? {
        // Needs a known window start and a current programme. Otherwise the result is null.
        val windowStart = getWindowStartTime(player) ?: return null
        val program = currentProgram ?: return null

        // Calculate the offset in the actual program timeline
        val programOffset = windowPosition - windowStart
        // Example: window position minus window start gives the offset, and programme start plus
        // that offset gives the position.
        val position = program.start + programOffset

        // Validate position
        val playerDuration = player.duration
        // Negative positions, or positions beyond a known player duration, give null. An unset
        // duration is not checked.
        return if (position >= 0 && (playerDuration == TIME_UNSET || position <= playerDuration))
            position
        else
            null
    }

    /**
     * An empty timeline gives null. Otherwise the current item's window is read into
     * timelineWindow.
     */
    fun getWindowStartTime(player: Player): Long? {
        if (player.currentTimeline.isEmpty) return null
        val timeline = player.currentTimeline
        val windowIndex = player.currentMediaItemIndex
        // windowStartTimeMs is the window start in wall-clock ms when the stream reports it, or
        // TIME_UNSET.
        timeline.getWindow(windowIndex, timelineWindow)
        // Null when the window has no known, positive start.
        return timelineWindow.windowStartTimeMs.takeIf { it != TIME_UNSET && it > 0 }
    }

    /**
     * Only one refresh is pending at a time, because any earlier post is removed first.
     */
    fun scheduleEpgRefresh() {
        handler.removeCallbacks(epgRefreshRunnable)

        val prefs = getSharedPreferences("epg_api_refresh", MODE_PRIVATE)
        val lastSuccess = prefs.getLong("last_success", 0)
        val refreshInProgress = prefs.getBoolean("refresh_in_progress", false)

        // Calculate time until next refresh
        val timeSinceLastSuccess = if (lastSuccess > 0)
            (System.currentTimeMillis() - lastSuccess).coerceAtLeast(0)
        else
            Long.MAX_VALUE

        // Last success 2 h ago gives 6 h. 7 h 59 min 30 s ago gives the 60 s minimum. Never
        // refreshed, or a refresh still in progress, gives 1 h.
        val delay = when {
            !refreshInProgress && lastSuccess > 0L && timeSinceLastSuccess < EPG_DEBOUNCE_MS ->
                // Schedule next check after the 8-hour threshold
                (EPG_DEBOUNCE_MS - timeSinceLastSuccess).coerceAtLeast(60000L)
            else -> 3600000L // 1 hour
        }

        handler.postDelayed(epgRefreshRunnable, delay)
    }

    /**
     * Any pending restart is replaced, so only one is ever waiting.
     */
    fun scheduleRestart() {
        handler.removeCallbacks(restartTask)
        val delay = if (hasProgram || isBuffering) {
            3000L
        } else {
            // Live without buffering: the first restart waits 3 s, the second 10 s, and later ones
            // 3 s. bufferingCount goes back to 0 on a channel change.
            val previousCount = bufferingCount++
            if (previousCount == 1) 10000L else 3000L
        }
        handler.postDelayed(restartTask, delay)
    }

    /**
     * Without a channel the call returns. Without a programme, a toast is shown.
     */
    fun updateProgress(deltaMs: Long) {
        val channel = currentChannel ?: return
        val program = if (hasProgram) currentProgram else findCurrentProgram(channel)
        if (program == null) {
            Toast.makeText(this, getString(R.string.progress_unavailable), Toast.LENGTH_SHORT).show()
            return
        }

        val duration = (program.stop - program.start).coerceAtLeast(1L)
        val wallNow = System.currentTimeMillis()
        val elapsedLocal = if (hasProgram) {
            getCurrentTime().coerceAtLeast(0L)
        } else {
            (wallNow - program.start).coerceIn(0L, duration)
        }
        // Position after the step, measured from the programme start.
        val targetPosition = elapsedLocal + deltaMs

        // Seeking before the start of a loaded program moves to the previous program.
        if (hasProgram && (targetPosition < 0L)) {
            skipToProgram(-1)
            return
        }

        // The live edge inside the programme, capped to its length.
        val isLiveNow = wallNow < program.stop && program.start <= wallNow
        val wallClockPosition = (wallNow - program.start).coerceIn(0L, duration)
        // A loaded program that is still airing cannot be seeked past the live edge.
        val beyondLiveEdge = hasProgram && isLiveNow && targetPosition >= wallClockPosition
        if (beyondLiveEdge) {
            return
        }

        // Stepping before the start or past the end of an archive programme moves to the
        // neighbouring programme.
        if (hasProgram && targetPosition > duration) {
            // Forward skipping off a loaded program advances to the next program.
            skipToProgram(1)
            return
        }

        // Live forward steps only redraw the bar at the live position. Live playback cannot move
        // ahead of itself.
        if (!hasProgram && deltaMs > 0L) {
            val progressValue = ((wallClockPosition / duration.toDouble()) * 1_000).toInt()
                .coerceIn(0, 1_000)
            binding.seekBar.setProgress(progressValue)
            return
        }

        // Example: live, 20 minutes in, a step of -30 000 gives 1 170 000 and starts archive
        // playback there.
        val maxPosition = if (hasProgram) duration else wallClockPosition
        val position = targetPosition.coerceIn(0L, maxPosition)
        playProgramAt(channel, program, position)
    }

    /**
     * Only touch devices that are not TVs move the activated state from the old view to the new
     * one.
     */
    fun highlightButton(view: View) {
        // Handle focus visual logic:
        if (BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this)) {
            focusedView?.let {
                if (it !== view) {
                    it.isActivated = false
                }
            }
            focusedView = view
            view.isActivated = true
        }
    }

    /**
     * Applies the channel returned for [requestCode]: the new stream is stored in the
     * intent and the activity is recreated.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored. A cancel or a blank address just recreates
        // the screen with the current intent.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != this.requestCode) return
        awaitingResult = false
        if (resultCode != RESULT_OK || data == null) {
            recreate()
            return
        }
        val url = data.getStringExtra("url")
        if (url.isNullOrBlank()) {
            recreate()
            return
        }
        // Apply the newly-picked stream then recreate so the player restarts cleanly.
        // The channel is resolved from the flat index against the shared playlist.
        channelGlobalPos = data.getIntExtra("channelGlobalPos", ChannelPrefs.lastChannel(this))
        currentChannel = PlaylistStore.playlist.channels.getOrNull(channelGlobalPos)
        val name = data.getStringExtra("name")
            ?: currentChannel?.name.orEmpty()
        channelName = name
        this.url = url
        // hasProgram follows the presence of the extra, even when the times turn out invalid.
        hasProgram = data.hasExtra("program")
        val nextProgramName = data.getStringExtra("program")
        val programStart = data.getLongExtra("programStart", -1L)
        val programStop = data.getLongExtra("programStop", -1L)
        val program = if (nextProgramName != null && programStart > 0L && programStop > programStart) {
            Program(currentChannel?.tvgId.orEmpty(), programStart, programStop, nextProgramName, "", null)
        } else {
            null
        }
        currentProgram = program
        ChannelPrefs.saveLastChannel(this, channelGlobalPos)
        currentChannel?.let { ChannelPrefs.saveChannelSnapshot(this, it, channelGlobalPos) }
        // The values are written into the intent because onCreate reads them from there after
        // recreate().
        intent.putExtra("channelGlobalPos", channelGlobalPos)
        intent.putExtra("name", channelName)
        intent.putExtra("url", url)
        intent.putExtra("sourceCategory", data.getStringExtra("sourceCategory")
            ?: ChannelPrefs.lastCategory(this))
        // Programme extras are kept only when they are valid. Otherwise they are removed, so the
        // recreated player starts live.
        if (hasProgram && nextProgramName != null && programStart > 0L && programStop > programStart) {
            intent.putExtra("program", nextProgramName)
            intent.putExtra("programStart", programStart)
            intent.putExtra("programStop", programStop)
        } else {
            intent.removeExtra("program")
            intent.removeExtra("programStart")
            intent.removeExtra("programStop")
        }
        recreate()
    }

    /**
     * The layout task is posted to the root, so it runs after the new configuration has been
     * applied.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.root.post(PlayerActionTask(this, 8))
    }

    /**
     * All handler posts go first, so nothing queued can run against the released players and
     * adapters.
     */
    override fun onDestroy() {

        // 1) stopni handlery
        handler.removeCallbacksAndMessages(null)

        // 2) zatvor MediaPlayer/VLC
        stopPlayback()
        releasePlayer()
        val vlcRef = libVlc
        // The field is cleared before the release, and a failing release is swallowed.
        libVlc = null
        runCatching { vlcRef?.release() }
        clearLists()
        // 5) zruš adaptery
        // Adaptery: odpoj a vyprázdni
        binding.programList.adapter = null
        binding.epgList.adapter = null
        binding.channelList.adapter = null
         secondaryAdapter.reset()
         programAdapter.value.items = emptyList<Program>()
        primaryAdapter.reset()
        channels = emptyList()
        currentChannel = null
        currentProgram = null


        // 7) rieši odložený release
        if (releasePending) {
            releasePending = false
            // The deferred release runs on its own thread, outside the main thread.
            Thread(PlayerActionTask(this, 5)).start()
        }

        super.onDestroy()
    }


    /**
     * Saves the channel snapshot and the time last watched, stops the periodic tasks and drops any
     * open dialog.
     */
    override fun onPause() {
        currentChannel?.let { channel -> ChannelPrefs.saveChannelSnapshot(this, channel, channelGlobalPos) }
        val now = System.currentTimeMillis()

        getSharedPreferences("ui_state", MODE_PRIVATE)
            .edit()
            .putLong("last_watched_at", now)
            .apply()
        handler.removeCallbacks(panelRefreshTask)
        handler.removeCallbacks(progressUpdater)
        alertDialog?.dismiss()
        alertDialog = null
        categoryPickerReq = null
        super.onPause()
    }



    /**
     * Reapplies full screen and restarts the periodic tasks on every resume.
     */
    override fun onResume() {
        super.onResume()
        applyFullscreen()
        handler.removeCallbacks(panelRefreshTask)
        handler.post(panelRefreshTask)
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)

        // After the screen went off, the player does not resume: it opens the guide and finishes.
        if (stoppedForSleep) {
            // preskoč rovno do Guide, neprepínaj streamy
            stoppedForSleep = false

            val guideIntent =  Intent(this, GuideActivity::class.java)
            startActivity(guideIntent)
            finish() // kľudne hneď
            return
        }
        if (resumedBefore) {
            val reason = "foreground-resume"
            lifecycleScope.launch{
                loadPlaylist(reason)
            }

        } else {
                resumedBefore = true
            scheduleEpgRefresh()
        }
    }

    /**
     * The screen turning off, outside a configuration change, stops playback and marks the next
     * resume for the guide.
     */
    override fun onStop() {
        super.onStop()
        val pm = getSystemService(POWER_SERVICE) as PowerManager

        val isGoingToSleep = !pm.isInteractive && !isChangingConfigurations

        if (isGoingToSleep) {
            stoppedForSleep = true
            stopPlayback()
        }
    }

    /**
     * Leaving with the screen on, such as pressing Home, resets the saved category, stops playback
     * and closes all activities of the task. A pending activity result skips this once.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (awaitingResult) {
            awaitingResult = false
            return
        }
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        val isBackground = pm.isInteractive && !isChangingConfigurations

        if (isBackground) {
            ChannelPrefs.saveCategory(this, "Všetky")
            stopPlayback()
            finishAffinity()
        }
    }



    /**
     * Bars reappear on focus changes, so full screen is applied again whenever focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            applyFullscreen()
        }
    }


    /**
     * The first non-blank value of tvg id, channel name and channelName is used, then "stream".
     */
    fun displayTitle(): String {
        return currentChannel?.tvgId?.takeIf { it.isNotBlank() }
            ?: currentChannel?.name?.takeIf { it.isNotBlank() }
            ?: channelName.takeIf { it.isNotBlank() }
            ?: "stream"
    }


    /**
     * Only devices that are not TVs lay out the video surface here.
     */
    private fun layoutVideoSurface() {
        val pm = packageManager
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        val isTv = (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
            pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        if (isTv) return

        val dm = resources.displayMetrics
        val scale = scaleFactor(dm.density)
        val configuration = resources.configuration

        // Size in px from the configuration dp. The root size and then the display metrics are the
        // fallbacks.
        val safeWidthPx = (configuration.screenWidthDp * scale).toInt().takeIf { it > 0 }
            ?: binding.root.width.takeIf { it > 0 }
            ?: dm.widthPixels
        val safeHeightPx = (configuration.screenHeightDp * scale).toInt().takeIf { it > 0 }
            ?: binding.root.height.takeIf { it > 0 }
            ?: dm.heightPixels

        if (safeWidthPx <= 0 || safeHeightPx <= 0) return

        val screenWidthDp = configuration.screenWidthDp.toFloat()
            .takeIf { it > 0f }
            ?: (safeWidthPx / scale)
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val controlsPanelVisible = binding.controlsPanel.visibility == View.VISIBLE
        val useSideBySideLayout = controlsPanelVisible && !isPortrait
        val controlsGapPx = dp(12)
        var controlsWidthPx = 0

        if (useSideBySideLayout) {
            // Example: with safeWidthPx = 1000 on a screen under 600dp, the controls get 400 px.
            // For wider screens, 34% of the width is bounded by coerceIn to dp(260)..dp(430) and
            // never exceeds the screen width.
            controlsWidthPx = if (screenWidthDp < 600f) {
                (safeWidthPx * 0.40f).toInt()
            } else {
                (safeWidthPx * 0.34f).toInt().coerceIn(dp(260), dp(430)).coerceAtMost(safeWidthPx)
            }

            val controlsParams = binding.controlsPanel.layoutParams as? FrameLayout.LayoutParams
            if (controlsParams != null) {
                controlsParams.width = controlsWidthPx
                controlsParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                controlsParams.gravity = Gravity.START
                controlsParams.marginStart = 0
                binding.controlsPanel.layoutParams = controlsParams
            }
        }

        val surfaceHolder = binding.videoContainer
        val params = surfaceHolder.layoutParams as? FrameLayout.LayoutParams ?: return
        // Beside the controls, the video gets the width left after the controls and a 12 dp gap.
        // Otherwise it gets 94% or 72% of the width.
        val availableWidthPx = if (useSideBySideLayout) {
            (safeWidthPx - controlsWidthPx - controlsGapPx).coerceAtLeast(1)
        } else {
            (safeWidthPx * if (screenWidthDp < 600f) 0.94f else 0.72f).toInt()
        }.coerceAtLeast(1)

        params.width = availableWidthPx.coerceAtMost(safeWidthPx)
        // 92% of the height below 600 dp wide, and 86% above.
        params.height = (safeHeightPx * if (screenWidthDp < 600f) 0.92f else 0.86f)
            .toInt()
            .coerceAtLeast(1)
        params.gravity = if (useSideBySideLayout) {
            Gravity.CENTER_VERTICAL or Gravity.END
        } else {
            Gravity.CENTER
        }
        params.marginStart = if (useSideBySideLayout) controlsGapPx else 0
        surfaceHolder.layoutParams = params
        surfaceHolder.translationX = 0f
        surfaceHolder.requestLayout()
    }

    /**
     * controlsLocked follows shown. Showing locks the controls and cancels auto-hide, and hiding
     * only re-arms auto-hide while the info panel is visible.
     */
    private fun setControlsShown(shown: Boolean) {
        controlsLocked = shown


            if (shown) {
                updateProgramInfo(false)
                if (BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this)) {
                    highlightButton(binding.playPauseButton)
                }
                handler.removeCallbacks(autoHideTask)
            } else {
                if (binding.infoPanel.visibility == View.VISIBLE) scheduleHideControls()
            }

    }

    /**
     * TVs keep the XML layout. Other devices get panel widths derived from the screen width in dp.
     */
    fun layoutPlayerControls() {
        val pm = packageManager
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        val isTv = (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
            pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        if (isTv) return

        val dm = resources.displayMetrics
        val scale = scaleFactor(dm.density)
        val configuration = resources.configuration

        val safeWidthPx = (configuration.screenWidthDp * scale).toInt().takeIf { it > 0 } ?: dm.widthPixels
        val safeHeightPx = (configuration.screenHeightDp * scale).toInt().takeIf { it > 0 } ?: dm.heightPixels
        if (safeWidthPx <= 0 || safeHeightPx <= 0) return

        val screenWidthDp = configuration.screenWidthDp.toFloat().takeIf { it > 0f } ?: (safeWidthPx / scale)
        // Orientation is judged from the pixel sizes, not from the configuration.
        val isLandscape = safeWidthPx > safeHeightPx

        // Example: 800 dp landscape at density 2 is 1600 px, and 40% gives 640 px, above dp(280) =
        // 560. Every width is capped at the screen width.
        val topBarWidthPx = when {
            screenWidthDp < 480f && !isLandscape -> (safeWidthPx * 0.90f).toInt()
            screenWidthDp < 840f -> (safeWidthPx * 0.40f).toInt().coerceAtLeast(dp(280))
            else -> (safeWidthPx * 0.30f).toInt().coerceIn(dp(300), dp(420))
        }.coerceAtMost(safeWidthPx)

        val topBarParams = binding.topBar.layoutParams as? FrameLayout.LayoutParams
        if (topBarParams != null) {
            topBarParams.width = topBarWidthPx
            topBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            topBarParams.gravity = Gravity.START
            binding.topBar.layoutParams = topBarParams
        }

        // On narrow portrait screens the controls panel takes the full width.
        val playerPanelWidthPx = when {
            screenWidthDp < 600f && !isLandscape -> safeWidthPx
            screenWidthDp < 840f -> (safeWidthPx * 0.38f).toInt().coerceAtLeast(dp(260))
            else -> (safeWidthPx * 0.32f).toInt().coerceIn(dp(300), dp(430))
        }.coerceAtMost(safeWidthPx)
        val playerPanelParams = binding.controlsPanel.layoutParams as? FrameLayout.LayoutParams
        if (playerPanelParams != null) {
            playerPanelParams.width = playerPanelWidthPx
            playerPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            playerPanelParams.gravity = Gravity.START
            playerPanelParams.marginStart = 0
            binding.controlsPanel.layoutParams = playerPanelParams
        }

        val guideParams = binding.channelPanel.layoutParams as? FrameLayout.LayoutParams
        if (guideParams != null) {
            // Below 600 dp the channel panel takes 94% of the width. Otherwise it takes 72%,
            // capped at dp(760).
            val guideWidthPx = if (screenWidthDp < 600f) (safeWidthPx * 0.94f).toInt() else (safeWidthPx * 0.72f).toInt().coerceAtMost(dp(760))
            guideParams.width = guideWidthPx
            guideParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            binding.channelPanel.layoutParams = guideParams
        }

        val epgPanelParams = binding.epgPanel.layoutParams as? FrameLayout.LayoutParams
        if (epgPanelParams != null) {
            val isPhonePortrait = screenWidthDp < 600f && !isLandscape
            // In phone portrait the EPG panel takes the full width. Otherwise it takes 34%,
            // between dp(280) and dp(420).
            val epgPanelWidthPx = if (isPhonePortrait) safeWidthPx else (safeWidthPx * 0.34f).toInt().coerceIn(dp(280), dp(420)).coerceAtMost(safeWidthPx)
            epgPanelParams.width = epgPanelWidthPx
            epgPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            epgPanelParams.gravity = Gravity.END
            binding.epgPanel.layoutParams = epgPanelParams
        }

        binding.infoPanel.setPadding(dp(10), dp(5), dp(10), dp(5))
        binding.titleText.textSize = if (isLandscape) 17f else 18f
        binding.subtitleText.textSize = if (isLandscape) 13f else 14f
        binding.descriptionText.textSize = if (isLandscape) 13f else 14f
        binding.startTimeText.textSize = 13f
        binding.endTimeText.textSize = 13f

        val timeButtonWidth = dp(if (screenWidthDp < 420f) 76 else 82)
        binding.startTimeText.layoutParams = binding.startTimeText.layoutParams.apply {
            width = timeButtonWidth
            if (this is LinearLayout.LayoutParams) {
                marginStart = dp(2)
                marginEnd = dp(2)
            }
        }
        binding.endTimeText.layoutParams = binding.endTimeText.layoutParams.apply {
            width = timeButtonWidth
            if (this is LinearLayout.LayoutParams) {
                marginStart = dp(2)
                marginEnd = dp(2)
            }
        }

        val controlCellWidth = when {
            screenWidthDp < 420f -> dp(104)
            screenWidthDp < 700f -> dp(112)
            else -> dp(120)
        }
        val controlHeight = dp(if (isLandscape) 48 else 50)
        listOf(
            binding.liveMenuButton,
            binding.audioButton,
            binding.subtitleButton,
            binding.playPauseButton,
            binding.aspectButton,
            binding.favoriteButton,
            binding.guideButton
        ).forEach { button ->
            button.layoutParams = button.layoutParams.apply {
                width = controlCellWidth
                height = controlHeight
                if (this is LinearLayout.LayoutParams) {
                    weight = 0f
                }
            }
            button.textSize = 12f
            button.minWidth = 0
            button.minHeight = 0
            button.setPadding(dp(5), 0, dp(5), 0)
        }

        // The scroll container is expected two levels above liveMenuButton. Any other parent is
        // left alone.
        val controlsScroll = binding.liveMenuButton.parent?.parent as? android.widget.HorizontalScrollView
        controlsScroll?.let { scroll ->
            scroll.layoutParams = scroll.layoutParams.apply {
                height = controlHeight + dp(8)
            }
            scroll.isHorizontalScrollBarEnabled = false
            scroll.overScrollMode = View.OVER_SCROLL_NEVER
        }

        binding.channelPanel.translationX = 0f
        binding.channelPanel.translationY = 0f
        binding.channelPanel.requestLayout()
    }



    /**
     * Fills channels for a category, and with selectFirst set, selects and focuses the first
     * channel.
     */
    fun selectCategory(category: String, selectFirst: Boolean) {
        var selected = category
        // The unlock state is dropped whenever the category differs from it.
        if (BeltatorUtils.unlockedChannel != selected) {
            BeltatorUtils.unlockedChannel = null
        }
        val availableCategories = buildCategoryOptions()
        // A name that is neither a built-in category nor a known folder falls back to "Všetky".
        if (!availableCategories.contains(selected)) {
            val folders = BeltatorUtils.loadFolders(this)
            val strippedName = BeltatorUtils.folderFromCategory(selected)
            if (!folders.keys.contains(strippedName)) {
                selected = "Všetky"
            }
        }
        selectedCategory = selected
        ChannelPrefs.saveCategory(this, selected)

        // "Obľúbené" itself gives an empty list. Folder categories are filtered by their folder,
        // and anything else by group name.
        channels = when {
            selectedCategory == "Všetky" -> PlaylistStore.playlist.channels
            selectedCategory == "Obľúbené" -> emptyList()
            BeltatorUtils.folderFromCategory(selectedCategory) != null -> BeltatorUtils.filterChannelsByFolder(
                this,
                BeltatorUtils.folderFromCategory(selectedCategory)!!,
                PlaylistStore.playlist.channels
            )
            else -> PlaylistStore.playlist.channels.filter { it.group == selectedCategory }
        }
        primaryAdapter.setItems(channels)

        if (selectFirst && channels.isNotEmpty()) {
            selectedPosition = 0
            selectedChannel = channels[0]
            binding.channelList.scrollToPosition(0)
            binding.channelList.post(PlayerActionTask(this, 10))
        }
    }

    /**
     * The entered text goes to MultiActionClickListener mode 7 when OK is pressed.
     */
    fun showSearchDialog() {
        val input = EditText(this)
        input.hint = getString(R.string.search_hint)
        input.setSingleLine(true)

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.search))
            .setView(input)
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.ok), MultiActionClickListener(this, 7, input))
            .show()
    }

    /**
     * Opens the panel for a channel, docked beside the sidebar or centred, and loads today's
     * programmes.
     */
    fun showChannelPanel(channel: Channel, position: Int, docked: Boolean) {
        handler.removeCallbacks(autoHideTask)
        binding.infoPanel.visibility = View.GONE
        binding.sidebar.visibility = if (docked) View.VISIBLE else View.GONE
        binding.progressBar.visibility = View.GONE
        binding.hintView.visibility = View.GONE

        val metrics = resources.displayMetrics
        val rootWidth = binding.root.width.takeIf { it > 0 } ?: metrics.widthPixels
        val rootHeight = binding.root.height.takeIf { it > 0 } ?: metrics.heightPixels
        val dpWidth = rootWidth.toFloat() / scaleFactor(metrics.density)
        val margin = dp(12)

        val sidebarWidth = if (docked) {
            val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
            val isTv = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
            // Docked width below 600 dp: 40% of the root. Otherwise 34%, between dp(260) and
            // dp(430).
            val width = when {
                // On TV the sidebar takes 30% of the root width, clamped between dp(260) and
                // dp(360) and never wider than the root. A 1920 px root gives 576 px if that
                // lies within the bounds.
                isTv -> (rootWidth * 0.30f).toInt().coerceIn(dp(260), dp(360)).coerceAtMost(rootWidth)
                dpWidth < 600f -> (rootWidth * 0.40f).toInt()
                else -> (rootWidth * 0.34f).toInt().coerceIn(dp(260), dp(430)).coerceAtMost(rootWidth)
            }
            (binding.sidebar.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.width = width
                it.height = FrameLayout.LayoutParams.MATCH_PARENT
                it.gravity = Gravity.START
                binding.sidebar.layoutParams = it
            }
            width
        } else 0

        (binding.channelPanel.layoutParams as FrameLayout.LayoutParams).apply {
            // Docked, the panel takes the width left after the sidebar and margin. Centred, it
            // takes 94% or 72%.
            val panelWidth = if (docked) (rootWidth - sidebarWidth - margin)
                else (rootWidth * if (dpWidth < 600f) 0.94f else 0.72f).toInt()
            width = max(1, panelWidth).coerceAtMost(rootWidth)
            height = max(1, (rootHeight * if (dpWidth < 600f) 0.92f else 0.86f).toInt())
            gravity = if (docked) (Gravity.CENTER_VERTICAL or Gravity.END) else Gravity.CENTER
            marginStart = if (docked) margin else 0
            binding.channelPanel.layoutParams = this
        }
        binding.channelPanel.setBackgroundColor(Color.argb(128, 0, 0, 0))

        selectedChannel = channel
        selectedPosition = position
        pendingChannelUrl = channel.url
        selectedDay = 0

        if (daysLoaded) {
            dayButtons.clear()
            dayValues.clear()
            binding.dayContainer.removeAllViews()
            binding.dayContainer.visibility = View.VISIBLE

            // Catch-up days are clamped to 0..14, giving at most 16 buttons including tomorrow and
            // today.
            val catchupDays = channel.catchupDays.coerceIn(0, 14)
            val dateFormat = SimpleDateFormat("dd.MM.", Locale.getDefault())
            val touchNonTv = BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this)

            // -1 is tomorrow, 0 is today, positive values count days back
            for ((index, day) in (arrayListOf(-1, 0) + (1..catchupDays)).withIndex()) {
                // Days beyond yesterday show their date in the device locale.
                val label = when (day) {
                    -1 -> getString(R.string.tomorrow)
                    0 -> getString(R.string.today)
                    1 -> getString(R.string.yesterday)
                    else -> dateFormat.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -day) }.time)
                }

                val button = Button(this).apply {
                    text = label
                    isAllCaps = false
                    isFocusable = !touchNonTv
                    isFocusableInTouchMode = !touchNonTv
                    setTextColor(BeltatorUtils.getColorCompat(this@PlayerActivity, R.color.neutral_100))
                    setBackgroundResource(R.drawable.player_action_button)
                    // selectedDay was just set to 0, so only today's button starts selected.
                    isSelected = touchNonTv && day == selectedDay
                    setPadding(dp(8), 0, dp(8), 0)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(46)).apply {
                        bottomMargin = dp(4)
                    }
                }
                button.onFocusChangeListener = PlayerFocusListener(this, day)
                button.setOnClickListener { selectDay(day) }
                button.setOnKeyListener(DayButtonKeyListener(index, day, this))

                dayValues += day
                dayButtons += button
                binding.dayContainer.addView(button)
            }
        } else {
            clearLists()
        }

        // Focus goes into the list only when no day buttons were built.
        loadProgramsForDay(channel, 0, !daysLoaded)
        binding.channelPanel.visibility = View.VISIBLE
        // With day buttons, focus is posted to today's button after layout.
        if (daysLoaded && dayButtons.isNotEmpty()) {
            val focusIndex = dayValues.indexOf(0).coerceAtLeast(0)
            dayButtons.getOrNull(focusIndex)?.post(FocusRunnable(focusIndex, 3, this))
        }
    }


    /**
     * Hides the other panels, fills the title and the next-programme lines, and arms auto-hide.
     */
    fun updateProgramInfo(showControls: Boolean) {
        handler.removeCallbacks(autoHideTask)
        controlsShown = showControls
        binding.sidebar.visibility = View.GONE
        binding.channelPanel.visibility = View.GONE
        binding.progressBar.visibility = View.GONE

        currentChannel?.let { channel ->
            val program = if (hasProgram) currentProgram else EpgRepository.currentProgram(channel, PlaylistStore.epgData)
            if (program == null) {
                binding.titleText.text = getString(R.string.no_program_info)
                binding.nextProgramText.text = ""
            } else {
                currentProgram = program
                binding.titleText.text = program.title
                val next = EpgRepository.nextProgram(channel, PlaylistStore.epgData, program)
                binding.nextProgramText.text = next?.let {
                    "${it.title}\n${formatShortTime(it.start)} – ${formatShortTime(it.stop)}"
                } ?: ""
            }
        }

        binding.infoPanel.visibility = View.VISIBLE
        updateProgressBar()
        scheduleHideControls()
    }

    /**
     * Fits the VLC surface inside its parent, falling back to the root and then the display size.
     */
    fun resizeVideo(vout: IVLCVout) {
        val videoParent = binding.vlcSurface.parent as? View ?: return
        val viewportWidth = videoParent.width.takeIf { it > 0 } ?: binding.root.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val viewportHeight = videoParent.height.takeIf { it > 0 } ?: binding.root.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        if (viewportWidth <= 0 || viewportHeight <= 0) return

        val sourceWidth = videoWidth
        val sourceHeight = videoHeight
        if (sourceWidth > 0 && sourceHeight > 0) {
            // Fit the video into the viewport while keeping its display aspect ratio
            val ratio = sourceWidth * (sarNum.toDouble() / sarDen) / sourceHeight
            // Example: 720x576 with SAR 16:15 gives ratio 1.333. In 1920x1080 the height of 1440
            // is too tall, so the size becomes 1440x1080, shifted 240 px right.
            var targetWidth = viewportWidth
            var targetHeight = (viewportWidth / ratio).toInt()
            if (targetHeight > viewportHeight) {
                targetHeight = viewportHeight
                targetWidth = (viewportHeight * ratio).toInt()
            }
            val params = binding.vlcSurface.layoutParams
            params.width = targetWidth
            params.height = targetHeight
            binding.vlcSurface.layoutParams = params
            binding.vlcSurface.translationX = (viewportWidth - targetWidth) / 2f
            binding.vlcSurface.translationY = (viewportHeight - targetHeight) / 2f
        } else {
            val params = binding.vlcSurface.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.vlcSurface.layoutParams = params
            binding.vlcSurface.translationX = 0f
            binding.vlcSurface.translationY = 0f
        }

        binding.vlcSurface.requestLayout()
        binding.vlcSurface.invalidate()

        // VLC is told the viewport size. A failure there is ignored.
        runCatching { vout.setWindowSize(viewportWidth, viewportHeight) }
    }


	/**
	 * Shows the category sidebar. TVs shift the channel and programme panels by dp(260), and other
	 * devices recompute the widths.
	 */
	fun layoutSidebars() {
		binding.sidebar.visibility = View.VISIBLE

		val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
		val isTv =
			(uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)

		if (isTv) {
			// TVs move the panels sideways instead of resizing them.
			binding.channelPanel.translationX = dp(260).toFloat()
			binding.programListPanel.translationX = dp(260).toFloat()
		} else {
			layoutPlayerControls()
			val screenWidth = binding.root.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
			val isPortrait =
				resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

			// Category column: 34% of the width in portrait, between dp(150) and dp(300), and 26%
			// in landscape, between dp(180) and dp(340).
			val categoryWidth =
				if (isPortrait) {
					(screenWidth * 0.34f)
						.toInt()
						.coerceIn(dp(150), dp(300))
				} else {
					(screenWidth * 0.26f)
						.toInt()
						.coerceIn(dp(180), dp(340))
				}

			val channelWidth =
				if (isPortrait) {
					(screenWidth * 0.42f)
						.toInt()
				} else {
					(screenWidth * 0.34f)
						.toInt()
				}

			(binding.sidebar.layoutParams as? FrameLayout.LayoutParams)
				?.let { lp ->
					lp.width = categoryWidth
					lp.gravity = Gravity.START
					binding.sidebar.layoutParams = lp
				}

			(binding.channelPanel.layoutParams as? FrameLayout.LayoutParams)
				?.let { lp ->
					// Never wider than the space left next to the category sidebar.
					lp.width = channelWidth.coerceAtMost((screenWidth - categoryWidth).coerceAtLeast(1))
					lp.marginStart = categoryWidth
					lp.gravity = Gravity.START
					binding.channelPanel.layoutParams = lp
				}

			binding.channelPanel.translationX = 0f
			binding.programListPanel.translationX = 0f
		}

		// Focus the current category; a favourites subfolder selects the favourites entry.
		val selectedIndex =
			(0 until binding.categoryContainer.childCount)
				.indexOfFirst { i ->
					val label =
						((binding.categoryContainer.getChildAt(i) as? Button)
							?.text?.toString()
							?: "")
							.removePrefix("🔒 ")
							.removePrefix("★ ")
							.removePrefix("   ↳ ")

					// Button labels have their prefixes stripped before comparing. A favourites
					// subfolder matches the "Obľúbené" entry, and no match gives index 0.
					label == selectedCategory ||
						(selectedCategory.startsWith("Obľúbené / ") &&
							label == "Obľúbené")
				}
				.coerceAtLeast(0)

		binding.categoryContainer.getChildAt(selectedIndex)?.requestFocus()
	}

	/**
	 * Any earlier auto-hide is cancelled. A pending seek or locked controls leave none scheduled.
	 */
	fun scheduleHideControls() {
		handler.removeCallbacks(autoHideTask)
		if (seekPending || controlsLocked) return
		handler.postDelayed(
			autoHideTask,
			if (controlsShown) {
				3000
			} else {
				4000
			},
		)
	}

	/**
	 * Rebuilds the menu as "all", one starred entry per folder, then the settings label.
	 * Afterwards, child 1 gets focus: the first folder, or settings when there are none.
	 */
	fun populateSidebar() {
		binding.categoryContainer.removeAllViews()

		val folders = BeltatorUtils.loadFolders(this).keys.toList()
		val allLabel = getString(R.string.folder_all)
		val settingsLabel = getString(R.string.nav_settings)

		val categories = ArrayList<String>()
		categories.add(allLabel)
		categories.addAll(folders)
		categories.add(settingsLabel)

		// Each button gets its own Ref flag, which its ActionRunnable and KeyHandler share.
		categories.forEachIndexed { i, cat ->

			val focusTarget = Ref.BooleanRef()

			val moveFocus =
				ActionRunnable(
					cat,
					allLabel,
					settingsLabel,
					focusTarget,
					this,
					1,
				)

			val btn =
				Button(this).apply {
					text =
						when (cat) {
							allLabel,
							settingsLabel,
							-> cat

							else -> "★ $cat"
						}
					isAllCaps = false
					gravity = Gravity.CENTER_VERTICAL or Gravity.START
					setTextColor(
						BeltatorUtils.getColorCompat(
							this@PlayerActivity,
							R.color.xc_text_primary,
						),
					)
					setBackgroundResource(R.drawable.sidebar_item_bg)
					setPadding(dp(16), 0, dp(16), 0)

					// "All" selects "Všetky", settings opens the search dialog, and a folder
					// selects "Obľúbené / name". Each click then reopens the controls.
					setOnClickListener {
						when (cat) {
							allLabel -> selectCategory("Všetky", true)
							settingsLabel -> showSearchDialog()
							else -> selectCategory("Obľúbené / $cat", true)
						}
						showControls(true)
					}

					setOnKeyListener(
						KeyHandler(
							focusTarget,
							moveFocus,
							this@PlayerActivity,
							cat,
							allLabel,
							settingsLabel,
							i,
							categories,
							1,
						),
					)
				}

			val lp =
				LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					dp(50),
				).apply {
					bottomMargin = dp(4)
				}

			binding.categoryContainer.addView(btn, lp)
		}

		// Initial focus.
		binding.categoryContainer.getChildAt(1)
			?.requestFocus()
	}

	/**
	 * Rebuilds the category column from buildCategoryOptions, with localised or prefixed labels.
	 */
	fun populateFilteredChannels() {
		binding.categoryContainer.removeAllViews()

		val categories = buildCategoryOptions()

		categories.forEachIndexed { i, cat ->

			val keyBusy = Ref.BooleanRef()
			val focusTarget = Ref.ObjectRef<Any?>()

			val btn =
				Button(this).apply {
					// Favourites subfolders are shown indented after an arrow, and plain groups
					// through CategoryMapper.
					text =
						when (cat) {
							"Všetky" ->
								this@PlayerActivity
									.getString(
										R.string.category_all,
									)

							"Obľúbené" ->
								"★ ${getString(
									R.string.favorites,
								)}"

							else ->
								if (cat.startsWith(
										"Obľúbené / ",
									)
								) {
									"   ↳ ${cat.removePrefix(
										"Obľúbené / ",
									)}"
								} else {
									CategoryMapper
										.localizeCategory(
											this@PlayerActivity,
											cat,
										)
								}
						}
					isAllCaps = false
					gravity = Gravity.CENTER_VERTICAL or Gravity.START
					setTextColor(
						BeltatorUtils.getColorCompat(
							this@PlayerActivity,
							R.color.xc_text_primary,
						),
					)
					setBackgroundResource(R.drawable.sidebar_item_bg)
					setPadding(dp(16), 0, dp(16), 0)

					// The raw category name goes to the click and key handlers, not the displayed
					// label.
					setOnClickListener(
						ClickDispatcher(
							cat,
							2,
							this@PlayerActivity,
						),
					)

					setOnKeyListener(
						PlayerKeyListener(
							cat,
							keyBusy,
							focusTarget,
							this,
							this@PlayerActivity,
							i,
							categories,
						),
					)
				}

			val lp =
				LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					dp(50),
				).apply {
					bottomMargin = dp(4)
				}

			binding.categoryContainer.addView(btn, lp)
		}

	}

	/**
	 * Shows channel, programme times and description in the info panel for 20 s.
	 */
	fun updateNowPlaying() {
		handler.removeCallbacks(hideInfoRunnable)

		val channel = currentChannel ?: return

		val program = if (hasProgram) currentProgram else findCurrentProgram(channel)
		binding.channelNameText.text =
			channel.name
		var liveSuffix = ""
		if (program != null) {

			binding.titleText.text =
				program.title
			val start = program.start
			val startText = formatTime(start)
			val stop = program.stop
			val stopText = formatTime(stop)
			if (!hasProgram) {
				val now = System.currentTimeMillis()
				// A live programme on air gets a live-now suffix.
				if (start <= now && now < stop) {
					liveSuffix = "   •   ${getString(R.string.live_now)}"
				}
			}
			binding.timeText.text =
				"$startText – $stopText$liveSuffix"
			binding.descriptionText.text =
				EpgRepository.getDescription(this, program)
					.let { description ->
						if (description.isNotBlank()) description else getString(R.string.no_description_available)
					}
		} else {
			binding.titleText.text = getString(R.string.unknown_program)
			binding.timeText.text = ""
			binding.descriptionText.text = getString(R.string.epg_not_available)
		}

		binding.infoPanel.visibility = View.VISIBLE
		handler.postDelayed(hideInfoRunnable, 20000)
	}

	fun cancelHideControls() {
		handler.removeCallbacks(autoHideTask)
	}

	/**
	 * Shows up to 10 recent channels from the history, excluding the current one.
	 */
	fun showChannelList() {
		handler.removeCallbacks(autoHideTask)
		handler.removeCallbacks(hideInfoRunnable)

		binding.infoPanel.visibility = View.GONE

		binding.infoPanel.visibility = View.GONE

		binding.channelPanel.visibility = View.GONE

		binding.programListPanel.visibility = View.GONE

		binding.sidebar.visibility = View.GONE

		val all = PlaylistStore.playlist.channels

		val byUrl =
			all.associateBy { it.url }

		// The history is copied under the same lock that selectChannel uses to write it. Addresses
		// no longer in the playlist are dropped.
		val favorites =
			synchronized(ChannelPrefs.INSTANCE) {
				ChannelPrefs.entries.toList()
			}.mapNotNull {
				byUrl[it]
			}.filter {
				it.url != currentChannel?.url
			}.take(10)

		secondaryAdapter.setData(PlaylistStore.epgData)

		secondaryAdapter.setItems(favorites)

		binding.epgPanel.visibility =
			View.VISIBLE

		handler.removeCallbacks(hideInfoRunnable)

		// With no recent channels, a toast is shown and the panel is hidden again.
		if (favorites.isNotEmpty()) {
			binding.epgList.scrollToPosition(
				0,
			)

			binding.epgList.postOnAnimation(
				PlayerActionTask(
					this,
					9,
				),
			)

		} else {
			Toast.makeText(this, getString(R.string.no_favorites_yet), Toast.LENGTH_SHORT).show()

			binding.epgPanel.visibility =
				View.GONE
		}

	}

	/**
	 * Removes the day buttons and their values and hides their container.
	 */
	fun clearLists() {

		dayButtons.clear()

		dayValues.clear()
		binding.dayContainer.removeAllViews()

		binding.dayContainer.visibility =
			View.GONE
	}

	/**
	 * Shows at most one error dialog while errorDialogShown is set, and none once the activity is
	 * finishing.
	 */
	fun showErrorDialog(error: String?) {
		if (errorDialogShown || isFinishing || isDestroyed) return
		errorDialogShown = true

		// The error code picks the title and message. Unknown codes get the verification failure
		// text.
		val (title, message) =
			when (error) {
				"device_limit" ->
					getString(R.string.xc_device_limit_title) to
						getString(R.string.xc_device_limit_message)

				"connection_limit" ->
					"Limit prehrávaní" to
						"Na tomto účte už beží maximálny povolený počet súčasných prehrávaní. Zastavte prehrávanie na inom zariadení a skúste to znova."

				"session_expired" ->
					"Prehrávanie bolo ukončené" to
						"Aktívne prehrávanie bolo ukončené na serveri."

				"server_unavailable" ->
					getString(R.string.xc_server_title) to
						"Server sa nepodarilo overiť dlhšie ako 96 hodín. Po obnovení servera skúste prehrávanie znova."

				else ->
					getString(R.string.xc_verification_title) to
						"Nepodarilo sa overiť povolenie prehrávania. Skontrolujte pripojenie a skúste to znova."
			}

		AlertDialog
			.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", PlayerDialogClickListener(this, 0))
			.show()
	}

}
