/*
 * Plays a stream URL passed in the launching intent and can also browse a server library whose
 * screens are kept on a back stack. onCreate builds a fixed header row and status line and then
 * goes straight into startPlayback; openItem, pushItem, showHeader and onBackPressed replace only
 * the views below those two rows, which clearOverlays removes. Playback runs on an ExoPlayer, or
 * on LibVLC whenever vlcPlayer is set, and every control path checks vlcPlayer first. Remote keys
 * go through dispatchKeyEvent, the on-screen controls are rebuilt for each playback, and
 * releasePlayer has to run before anything replaces the content. Resume positions and audio
 * choices go to preferences keyed by mediaIdent, and list positions go to a map keyed by keyOf.
 */
package eu.belvavo.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.PlaybackProgressTask
import app.ui.ActionCallback
import app.ui.ActionClickListener
import app.ui.ActivityProvider
import app.ui.ActivityTouchListener
import app.ui.AsyncActionRunner
import app.ui.BitmapLruCache
import app.ui.CataloguePlace
import app.ui.ClickActionListener
import app.ui.DeviceSession
import app.ui.DialogChoiceListener
import app.ui.SharedDialogClickListener
import app.ui.DialogDismissListener
import app.ui.ErrorEntityResolver
import app.ui.FetchPlexThumbnails
import app.ui.FocusHandler
import app.ui.KinoFocusRunnable
import app.ui.LibraryLoader
import app.ui.PlayerEventListener
import app.ui.PlayerRunnable
import app.ui.PosterDownloader
import app.ui.ScreenInfo
import app.ui.SeekBarListener
import app.ui.TrackOptionCallback
import app.ui.TrackSelectionCallback
import app.webshare.WebshareUtils
import app.beltator.BeltatorUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList

/**
 * All state lives in mutable fields touched from the main thread; releasePlayer sets the view and
 * player references to null, so every use of them goes through a safe call.
 */
class BeltatorPlayerActivity : AppCompatActivity() {
    @JvmField
    var backButton: ImageButton? = null
    /**
     * Set by onStop when the screen is no longer interactive; onResume reads it once, clears it
     * and leaves for the guide.
     */
    @JvmField
    var returnToGuide = false
    @JvmField
    var player: ExoPlayer? = null
    lateinit var rootLayout: LinearLayout
    lateinit var statusView: TextView
    lateinit var headerLayout: LinearLayout
    lateinit var headerScroller: HorizontalScrollView
    @JvmField
    var isPaused = false
    /**
     * Raised by one for every openItem and again in onDestroy; only the newest value is handed to
     * LibraryLoader, so no id handed out earlier equals the current one.
     */
    @JvmField
    var loadRequestId = 0
    @JvmField
    var currentItem: ScreenInfo? = null
    /**
     * Cleared by onStop while inPlayback stays true, so the back key still finishes the activity,
     * and the later saveResumePosition calls from onPause and onDestroy return early.
     */
    @JvmField
    var isPlaybackActive = false
    @JvmField
    var inPlayback = false
    @JvmField
    var libVlc: LibVLC? = null
    @JvmField
    var vlcPlayer: MediaPlayer? = null
    @JvmField
    var vlcLayout: VLCVideoLayout? = null
    /**
     * startPosition and hasStartPosition come from the startMs given to startPlayback;
     * hasStartPosition is true only for a start above zero.
     */
    @JvmField
    var startPosition = 0L
    @JvmField
    var hasStartPosition = false
    /**
     * Reset to false by every startPlayback; saveResumePosition writes nothing while it is false.
     */
    @JvmField
    var progressSaveEnabled = false
    @JvmField
    var vlcFallbackStarted = false
    /**
     * Last target chosen by the page keys; saveListPosition falls back to it when no list row
     * holds focus.
     */
    @JvmField
    var focusedIndex = 0
    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    var playerContainer: FrameLayout? = null
    @JvmField
    var controlsBar: LinearLayout? = null
    @JvmField
    var playerView: PlayerView? = null
    /**
     * While true, scheduleHideControls posts nothing and dispatchKeyEvent skips its playback
     * handling, so keys reach the dialog.
     */
    @JvmField
    var dialogOpen = false
    @JvmField
    var audioButton: Button? = null
    @JvmField
    var subtitleButton: Button? = null
    @JvmField
    var selectedButton: Button? = null
    @JvmField
    var playPauseButton: Button? = null
    @JvmField
    var seekBar: SeekBar? = null
    @JvmField
    var timeLabel: TextView? = null
    /**
     * True when setOverlayVisible gave focus to the video instead of the controls. The bar is
     * VISIBLE in both cases, so this flag is what turns left and right into seeks rather than
     * moves between buttons.
     */
    @JvmField
    var controlsHidden = false
    @JvmField
    var seekBarDragging = false

    /**
     * Each lazy value below is cast where it is read, to Number for colours or to
     * SharedPreferences, so a value of another type throws ClassCastException on first use.
     */
    @JvmField
    val serverPrefsLazy = lazy(ActivityProvider(this, 12))
    @JvmField
    var plexToken = ""
    @JvmField
    var streamUrl = ""
    @JvmField
    var cookie = ""
    @JvmField
    var mediaTitle = ""
    @JvmField
    var serverUrl = ""
    /**
     * Screens left through pushItem; onBackPressed pops the last one, so the order is last in,
     * first out.
     */
    @JvmField
    val backStack = ArrayList<ScreenInfo>()
    @JvmField
    val deviceSessionLazy = lazy(ActivityProvider(this, 15))
    /**
     * Scroll position and layout manager state per screen, keyed by keyOf; saving the same screen
     * again overwrites its entry.
     */
    @JvmField
    val listPositions = LinkedHashMap<String, CataloguePlace>()
    @JvmField
    var mediaIdent = ""
    @JvmField
    val resumePrefsLazy = lazy(ActivityProvider(this, 16))
    @JvmField
    val prefsLazy = lazy(ActivityProvider(this, 17))
    @JvmField
    val imageCache = BitmapLruCache(6 * 1024 * 1024, 3)
    /**
     * Keyed by the key given to loadItems; loadItems stores only non-empty results, so an empty or
     * failed load is fetched again on the next call.
     */
    @JvmField
    val sectionCache = LinkedHashMap<String, List<Any?>>()
    /**
     * mainHandler runs hideControlsTask and progressHandler runs progressTask, both on the main
     * looper; releasePlayer removes the pending callbacks from each one separately.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val hideControlsTask = PlayerRunnable(this, 3)
    @JvmField
    val progressHandler = Handler(Looper.getMainLooper())
    @JvmField
    val progressTask = PlaybackProgressTask(13, this)
    @JvmField
    val backgroundColorLazy = lazy(ActivityProvider(this, 0))
    @JvmField
    val headerColorLazy = lazy(ActivityProvider(this, 1))
    @JvmField
    val accentColorLazy = lazy(ActivityProvider(this, 2))
    @JvmField
    val textColorLazy = lazy(ActivityProvider(this, 13))
    @JvmField
    val statusColorLazy = lazy(ActivityProvider(this, 14))

    /**
     * True only while playback is active and paused. It picks the play button glyph and tells
     * togglePlayPause and scheduleHideControls to keep the overlay up.
     */
    fun isPausedInPlayback() = isPlaybackActive && isPaused

    /**
     * Builds a 52 dp square image button with 10 dp padding. At density 2.0 that is a 104 px
     * square with 20 px padding. The left margin of 6 is in raw pixels and is not scaled.
     */
    fun createBackButton(onClick: () -> Any?): ImageButton {
        val button = ImageButton(this)
        button.setImageResource(R.drawable.ic_back)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        button.setBackgroundResource(R.drawable.button_background)
        button.isFocusable = true
        button.contentDescription = "Back"
        val density = button.resources.displayMetrics.density
        val size = (52 * density).toInt()
        val params = LinearLayout.LayoutParams(size, size)
        params.setMargins(6, 0, 0, 0)
        button.layoutParams = params
        val padding = (10 * density).toInt()
        button.setPadding(padding, padding, padding, padding)
        button.setOnClickListener(ClickActionListener(onClick, 1))
        return button
    }

    /**
     * Tears down playback and any list, shows a loading line for the item and starts a coroutine
     * to load it. The header becomes INVISIBLE rather than GONE, so its space stays reserved while
     * loading.
     */
    fun openItem(item: ScreenInfo) {
        releasePlayer()
        isPlaybackActive = false
        inPlayback = false
        currentItem = item
        headerLayout.visibility = View.INVISIBLE
        // The adapter is detached before the reference is dropped; after that saveListPosition
        // has no list to read until a new one is set.
        recyclerView?.adapter = null
        recyclerView = null
        clearOverlays()
        statusView.text = getString(R.string.beltator_loading_item, item.title)

        // The pre-increment makes this request the newest, so no earlier id matches loadRequestId
        // any more.
        val requestId = ++loadRequestId
        lifecycleScope.launch { LibraryLoader(requestId, this@BeltatorPlayerActivity, item).load() }
    }

    /**
     * Records the current screen and its list position before moving on. Opening the screen
     * already shown is not pushed, so the back key does not return to a copy of it.
     */
    fun pushItem(item: ScreenInfo) {
        val current = currentItem
        if (current != null && current != item) {
            saveListPosition()
            backStack.add(currentItem!!)
        }
        openItem(item)
    }

    /**
     * Turns the activity into a full-screen player. The list position is saved first because
     * clearOverlays then removes the list, and releasePlayer runs before a new player exists so
     * two players never coexist.
     */
    fun startPlayback(startMs: Long, ident: String) {
        saveListPosition()
        releasePlayer()
        clearOverlays()
        isPlaybackActive = true
        inPlayback = true
        isPaused = false
        mediaIdent = ident
        vlcFallbackStarted = false
        startPosition = startMs
        // A start of 0 or a negative start leaves hasStartPosition false.
        hasStartPosition = startMs > 0L
        progressSaveEnabled = false
        // The header and status line are GONE, so the weighted player container below gets the
        // whole height.
        headerScroller.visibility = View.GONE
        statusView.visibility = View.GONE
        rootLayout.setPadding(0, 0, 0, 0)
        // Uses the older system UI flags: navigation and status bars stay hidden, and a swipe
        // shows them only for a moment.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Sets a 12 s connect timeout and a 20 s read timeout. The cookie from the intent is sent
        // as a default header on every request from this factory, and only when it is non-empty.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(12_000)
            .setReadTimeoutMs(20_000)
        if (cookie.isNotEmpty()) {
            httpFactory.setDefaultRequestProperties(mapOf("Cookie" to cookie))
        }
        val exo = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(httpFactory))
            .build()
        player = exo

        // The built-in controller is turned off; buildControls draws the app's own controls over
        // the video instead.
        val view = PlayerView(this)
        view.useController = false
        view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        view.setBackgroundColor(Color.BLACK)
        view.setShutterBackgroundColor(Color.BLACK)
        view.controllerShowTimeoutMs = 4000
        view.controllerAutoShow = true
        view.setShowSubtitleButton(false)
        // Draws captions as white text on transparent backgrounds with a black outline. Embedded
        // styles are ignored, so styling inside the stream cannot override this.
        view.subtitleView?.let {
            it.setApplyEmbeddedStyles(false)
            it.setStyle(
                CaptionStyleCompat(
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                    Color.BLACK,
                    null
                )
            )
        }
        view.player = exo
        view.isFocusable = true
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)

        val container = FrameLayout(this)
        container.setBackgroundColor(Color.BLACK)
        playerContainer = container
        // Height 0 with weight 1 makes the container fill whatever the root leaves, which after
        // the header is hidden is the full screen.
        rootLayout.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f))
        container.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        playerView = view
        view.setOnTouchListener(ActivityTouchListener(3, this))
        // Must come after playerContainer is assigned, because buildControls adds its views to
        // that container.
        buildControls()

        // The listener is attached before prepare so it sees the first state changes.
        exo.addListener(PlayerEventListener(this, exo))
        // Playback begins at startMs; 0 starts from the beginning.
        exo.setMediaItem(MediaItem.fromUri(streamUrl), startMs)
        exo.prepare()
        exo.playWhenReady = true
        view.requestFocus()
    }

    /**
     * Leaves playback and shows the header, status line and a single button below them. Padding is
     * restored to the values onCreate used.
     */
    fun showHeader() {
        releasePlayer()
        isPlaybackActive = false
        inPlayback = false
        rootLayout.setPadding(12, 8, 12, 8)
        headerLayout.visibility = View.VISIBLE
        headerScroller.visibility = View.VISIBLE
        statusView.visibility = View.VISIBLE
        // Touch devices hide the system bars through the insets controller; other devices get the
        // plain visible flag back after playback's immersive flags.
        if (BeltatorUtils.hasTouchscreen(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        clearOverlays()
        statusView.text = getString(R.string.library_title)
        val guideButton = createButton(
            getString(R.string.beltator_openGuide),
            ActivityProvider(this, 11)
        )
        rootLayout.addView(guideButton)
    }

    /**
     * Does nothing without a media ident. Otherwise it writes three keys with one apply, so for
     * ident abc it writes audio_abc_lang, audio_abc_label and audio_abc_index. A null language or
     * label is stored as an empty string.
     */
    fun saveAudioPreference(index: Int, language: String?, label: String?) {
        if (mediaIdent.isBlank()) return
        getPrefs().edit()
            .putString(audioPrefKey() + "_lang", language ?: "")
            .putString(audioPrefKey() + "_label", label ?: "")
            .putInt(audioPrefKey() + "_index", index)
            .apply()
    }

    /**
     * Stores the list position of the screen now shown. It returns quietly when there is no
     * screen, no list or no layout manager, so it can be called at any time.
     */
    fun saveListPosition() {
        val item = currentItem ?: return
        val rv = recyclerView ?: return
        val layoutManager = rv.layoutManager ?: return
        val focusView = rv.findFocus()
        // Finds the adapter position of the row holding focus. NO_POSITION, for example during a
        // rebind, counts as no focus.
        val focusedPosition = focusView
            ?.let { rv.findContainingViewHolder(it)?.bindingAdapterPosition }
            ?.takeIf { it != RecyclerView.NO_POSITION }
        // Preference order is the focused row, then focusedIndex when it is 0 or more, then the
        // previously saved position, then 0.
        var position = listPositions[keyOf(item)]?.position ?: 0
        if (focusedPosition != null) {
            position = focusedPosition
        } else if (focusedIndex >= 0) {
            position = focusedIndex
        }
        // The layout manager's own saved state is kept with the position, so the scroll offset can
        // be restored as well as the row.
        listPositions[keyOf(item)] = CataloguePlace(position, layoutManager.onSaveInstanceState())
    }

    /**
     * Stores or clears the resume point for the current media. It writes nothing unless playback
     * is active, saving is enabled and an ident is set. Position and length come from LibVLC when
     * it is in use, otherwise from ExoPlayer, and negative values are clamped to 0.
     */
    fun saveResumePosition() {
        if (!isPlaybackActive || !progressSaveEnabled || mediaIdent.isBlank()) return
        val vlc = vlcPlayer
        val position = if (vlc != null) vlc.time else player?.currentPosition ?: 0L
        val pos = position.coerceAtLeast(0L)
        val duration = if (vlc != null) vlc.length else player?.duration ?: 0L
        val dur = duration.coerceAtLeast(0L)
        // With key part_ plus the ident: a position of 5,000 ms is removed; a position of
        // 3,500,000 in a 3,600,000 ms stream leaves 100,000 ≤ 120,000 and is removed; 600,000 is
        // stored. An unknown length of 0 applies only the start rule.
        val key = "part_" + mediaIdent
        val resumePrefs = resumePrefsLazy
        // Positions near the start or the end are not worth resuming
        if (pos < 10_000L || (dur > 0L && dur - pos <= 120_000L)) {
            (resumePrefs.value as SharedPreferences).edit().remove(key).apply()
        } else {
            (resumePrefs.value as SharedPreferences).edit().putLong(key, pos).apply()
        }
    }

    /**
     * Any pending hide is cancelled first, so repeated calls restart the 4 s delay instead of
     * stacking. Nothing is scheduled while a dialog is open or playback is paused.
     */
    fun scheduleHideControls() {
        mainHandler.removeCallbacks(hideControlsTask)
        if (dialogOpen || isPausedInPlayback()) return
        mainHandler.postDelayed(hideControlsTask, 4000L)
    }

    /**
     * Moves by deltaMs and clamps the target to 0 and, when the length is known, to the length. A
     * non-seekable stream ignores the request. The VLC branch returns early so ExoPlayer is never
     * touched while LibVLC plays.
     */
    fun seekBy(deltaMs: Long) {
        val mp = vlcPlayer
        if (mp != null) {
            if (mp.isSeekable) {
                val length = mp.length
                val target = (mp.time + deltaMs).coerceAtLeast(0L)
                mp.setTime(if (length > 0L) target.coerceAtMost(length) else target)
            }
            return
        }
        val exo = player ?: return
        if (!exo.isCurrentMediaItemSeekable) return
        val target = (exo.currentPosition + deltaMs).coerceAtLeast(0L)
        val duration = exo.duration
        exo.seekTo(if (duration > 0L) target.coerceAtMost(duration) else target)
    }

    /**
     * Treats percent as per-mille, matching the seek bar's max of 1000, and clamps it to 0..1000.
     * For a 7,200,000 ms stream, 250 seeks to 1,800,000 ms. With an unknown or zero length nothing
     * happens.
     */
    fun seekToPercent(percent: Int) {
        val vlc = vlcPlayer
        val duration = if (vlc != null) vlc.length else player?.duration ?: 0L
        if (duration <= 0L) return
        val position = duration * percent.coerceIn(0, 1000) / 1000L
        val mp = vlcPlayer
        if (mp != null) {
            if (mp.isSeekable) mp.setTime(position)
            return
        }
        val exo = player ?: return
        if (!exo.isCurrentMediaItemSeekable) return
        exo.seekTo(position)
    }

    /**
     * Lists the audio tracks from whichever player is active and opens a single-choice dialog.
     * With no tracks it shows a toast instead.
     */
    fun showAudioTracks() {
        vlcPlayer?.let { mp ->
            val tracks = (mp.audioTracks?.asList() ?: emptyList()).filter { it.id >= 0 }
            if (tracks.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_audio_tracks), Toast.LENGTH_SHORT).show()
                return
            }
            val labels = tracks.map { it.name ?: getString(R.string.track_number, it.id) }
            // Falls back to the first entry when the current track is not in the filtered list.
            val checked = tracks.indexOfFirst { it.id == mp.audioTrack }.takeIf { it >= 0 } ?: 0
            showChoiceDialog(
                getString(R.string.choose_audio_track),
                labels,
                checked,
                audioButton,
                ActionCallback(mp, tracks, this, 4)
            )
            return
        }
        val exo = player ?: return
        // labels and selections grow together, so dialog index i always maps to selections[i].
        val labels = arrayListOf<String>()
        val selections = arrayListOf<Pair<Any, Int>>()
        var checked = 0
        for (group in exo.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (index in 0 until group.length) {
                if (!group.isTrackSupported(index)) continue
                val format = group.getTrackFormat(index)
                // The label falls back to the language and then to a running number. A third
                // supported track with neither gets number 3.
                val finalLabel = format.label
                    ?: format.language
                    ?: getString(R.string.track_number, selections.size + 1)
                labels.add(finalLabel)
                selections.add(Pair(group, index))
                // When several tracks report selected, the last one found is checked.
                if (group.isTrackSelected(index)) checked = labels.lastIndex
            }
        }
        if (labels.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_audio_tracks), Toast.LENGTH_SHORT).show()
            return
        }
        showChoiceDialog(
            getString(R.string.choose_audio_track),
            labels,
            checked,
            audioButton,
            ActionCallback(selections, exo, this, 5)
        )
    }

    /**
     * Always shows the bar and the back button; the flag only decides where focus goes. True
     * focuses play/pause; false focuses the video and sets controlsHidden. Either way a hide is
     * scheduled afterwards.
     */
    fun setOverlayVisible(focusControls: Boolean) {
        controlsHidden = !focusControls
        controlsBar?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        if (focusControls) {
            playPauseButton?.requestFocus()
        } else {
            (vlcLayout ?: playerView)?.requestFocus()
        }
        scheduleHideControls()
    }

    fun showSubtitleTracks() {
        vlcPlayer?.let { mp ->
            val tracks = (mp.spuTracks?.asList() ?: emptyList()).filter { it.id >= 0 }
            // If the current subtitle track is not in the list, indexOfFirst gives -1 and the
            // checked entry becomes 0, which is off.
            val labels = listOf(getString(R.string.off)) +
                tracks.map { it.name ?: getString(R.string.subtitle_number, it.id) }
            // Index 0 is "off", so the track index is shifted by one
            val checked = tracks.indexOfFirst { it.id == mp.spuTrack } + 1
            showChoiceDialog(
                getString(R.string.choose_subtitle_track),
                labels,
                checked,
                subtitleButton,
                TrackSelectionCallback(mp, 2, tracks)
            )
            return
        }
        val exo = player ?: return
        // Off is at dialog index 0, so a track at dialog index i is selections[i - 1].
        val labels = arrayListOf(getString(R.string.off))
        val selections = arrayListOf<Pair<Any, Int>>()
        var checked = 0
        for (group in exo.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (index in 0 until group.length) {
                if (!group.isTrackSupported(index)) continue
                val format = group.getTrackFormat(index)
                val finalLabel = format.label
                    ?: format.language
                    ?: getString(R.string.subtitle_number, selections.size + 1)
                labels.add(finalLabel)
                selections.add(Pair(group, index))
                if (group.isTrackSelected(index)) checked = labels.lastIndex
            }
        }
        // Unlike the audio dialog, this one opens even when no text tracks exist, offering only
        // off.
        showChoiceDialog(
            getString(R.string.choose_subtitle_track),
            labels,
            checked,
            subtitleButton,
            TrackOptionCallback(exo, selections, 2)
        )
    }

    /**
     * Pushes the library root, so the back key returns to the screen shown before it.
     */
    fun openLibrary() {
        pushItem(ScreenInfo("/library/sections", getString(R.string.plex_library), 0))
    }

    /**
     * Opens a dialog with the server URL and the token filled in. Only the positive button reacts
     * to the fields; closing discards the edits.
     */
    fun showServerSettings() {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(16, 12, 16, 8)
        val urlInput = EditText(this)
        urlInput.setSingleLine(true)
        urlInput.setText(serverUrl)
        urlInput.hint = "https://server:32400"
        val tokenInput = EditText(this)
        // The password variation masks the token as it is typed.
        tokenInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        tokenInput.setText(plexToken)
        tokenInput.hint = getString(R.string.plex_token_hint)
        val urlLabel = TextView(this)
        urlLabel.text = getString(R.string.plex_server_url)
        layout.addView(urlLabel)
        layout.addView(urlInput)
        val tokenLabel = TextView(this)
        tokenLabel.text = getString(R.string.plex_token)
        layout.addView(tokenLabel)
        layout.addView(tokenInput)
        AlertDialog.Builder(this)
            .setTitle(R.string.plex_server_settings)
            .setView(layout)
            .setNegativeButton(R.string.close, null)
            .setPositiveButton(R.string.save, SharedDialogClickListener(urlInput, tokenInput, this, 13))
            .show()
    }

    /**
     * Stops any active device session and then tears down both players and every playback view
     * reference. Callers rely on it running safely when nothing is playing, because openItem,
     * startPlayback, showHeader, onStop and onDestroy all call it.
     */
    fun releasePlayer() {
        val session = deviceSessionLazy.value as DeviceSession
        val activeId = session.sessionId
        // activeId is cleared before the stop task is queued, so a second call does not stop the
        // same session twice. The stop itself runs on the session's executor, off this thread.
        if (activeId != null) {
            session.sessionId = null
            session.mainHandler.removeCallbacks(session.heartbeat)
            session.executor.execute(AsyncActionRunner(session, activeId, 0))
        }
        // Pending progress and hide callbacks are removed, so neither runs against the views
        // nulled below.
        progressHandler.removeCallbacks(progressTask)
        mainHandler.removeCallbacks(hideControlsTask)
        selectedButton?.isActivated = false
        selectedButton = null
        playerContainer = null
        controlsBar = null
        backButton = null
        playerView = null
        dialogOpen = false
        isPaused = false
        audioButton = null
        subtitleButton = null
        playPauseButton = null
        seekBar = null
        timeLabel = null
        controlsHidden = false
        player?.release()
        player = null
        // Errors while stopping LibVLC are swallowed so the rest of the teardown still runs. The
        // LibVLC instance is released only after its media player.
        vlcPlayer?.let { mp ->
            try {
                mp.stop()
                mp.detachViews()
                mp.release()
            } catch (e: Exception) {
            }
        }
        vlcPlayer = null
        vlcLayout = null
        libVlc?.release()
        libVlc = null
    }

    /**
     * Flips isPaused first and then sends pause or play based on the old value, so one call always
     * issues exactly the opposite command. Pausing pulls the overlay up with focus; resuming
     * starts the hide delay.
     */
    fun togglePlayPause() {
        val wasPaused = isPaused
        isPaused = !wasPaused
        val vlc = vlcPlayer
        if (vlc != null) {
            if (!wasPaused) vlc.pause() else vlc.play()
        } else {
            player?.let {
                if (!wasPaused) it.pause() else it.play()
            }
        }
        updatePlayButton()
        if (isPausedInPlayback()) {
            setOverlayVisible(true)
        } else {
            scheduleHideControls()
        }
    }

    /**
     * Marks a dialog as open and cancels the pending hide so the controls stay while choosing.
     * onSelect receives the chosen index, and cancelling leaves the selection unchanged.
     */
    fun showChoiceDialog(
        title: String,
        labels: List<String>,
        checked: Int,
        anchor: Button?,
        onSelect: (Int) -> Any?
    ) {
        dialogOpen = true
        mainHandler.removeCallbacks(hideControlsTask)
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), checked, DialogChoiceListener(onSelect, 2))
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnDismissListener(DialogDismissListener(this, anchor, 1))
        dialog.show()
    }

    /**
     * The first glyph and the play description show when paused; the second glyph and the pause
     * description show otherwise.
     */
    fun updatePlayButton() {
        playPauseButton?.text = if (isPausedInPlayback()) "\u25b6" else "\u2161"
        playPauseButton?.contentDescription =
            getString(if (isPausedInPlayback()) R.string.play else R.string.pause)
    }

    /**
     * Wraps the base context with the app's locale before the activity uses it, so getString
     * returns localized text.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(WebshareUtils.tvScaledContext(BeltatorUtils.applyLocale(newBase)))
    }

    /**
     * Handles remote keys. Page keys move focus through the list when browsing. During playback,
     * with no dialog open, it handles back, media, centre and arrow keys itself; everything else
     * falls through to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val isPageKey = event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
            event.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN ||
            event.keyCode == KeyEvent.KEYCODE_PAGE_UP ||
            event.keyCode == KeyEvent.KEYCODE_PAGE_DOWN
        val rv = recyclerView
        // Applies only while browsing with focus inside the list; in every other state page keys
        // fall through to the default handling.
        if (isPageKey && !isPlaybackActive && rv != null && rv.hasFocus()) {
            // Page keys move the focus by one visible page of the list
            if (event.action == KeyEvent.ACTION_UP) {
                val manager = rv.layoutManager as? LinearLayoutManager
                val itemCount = rv.adapter?.itemCount ?: 0
                if (manager != null && itemCount > 0) {
                    var first = manager.findFirstVisibleItemPosition()
                    if (first < 0) first = 0
                    val last = manager.findLastVisibleItemPosition()
                    // The page size counts the visible rows and is never below 1. With rows 10 to
                    // 17 visible it is 8.
                    var pageSize = (if (last < first) first else last) - first + 1
                    if (pageSize < 1) pageSize = 1
                    val focusView = rv.findFocus()
                    if (focusView != null) {
                        val focusedPosition = rv.findContainingViewHolder(focusView)?.bindingAdapterPosition
                        if (focusedPosition != null && focusedPosition != RecyclerView.NO_POSITION) {
                            first = focusedPosition
                        }
                    }
                    val direction =
                        if (event.keyCode != KeyEvent.KEYCODE_CHANNEL_UP && event.keyCode != KeyEvent.KEYCODE_PAGE_UP) 1 else -1
                    // The move starts from the focused row when one exists. With focus on row 12
                    // and a page of 8, page down targets 20 and page up targets 4, clamped to 0
                    // and itemCount - 1.
                    val target = (direction * pageSize + first).coerceIn(0, itemCount - 1)
                    focusedIndex = target
                    rv.smoothScrollToPosition(target)
                    // The posted runnable runs after the smooth scroll has started, so the target
                    // row has a chance to exist before the runnable acts on it.
                    rv.post(KinoFocusRunnable(rv, target, 2))
                }
            }
            // Both down and up are consumed, but only the up event moves, so one press moves
            // exactly one page.
            return true
        }

        if (inPlayback && !dialogOpen) {
            val keyCode = event.keyCode
            val isDown = event.action == KeyEvent.ACTION_DOWN
            val controlsVisible = controlsBar?.visibility == View.VISIBLE

            when (keyCode) {
                // Acts only on the first down event, so holding back does not finish several
                // times.
                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                    if (isDown && event.repeatCount == 0) onBackPressed()
                    return true
                }

                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    // Play and pause keys set the state directly instead of toggling, so pressing
                    // play twice stays playing. Afterwards the overlay is shown with focus on the
                    // video.
                    if (isDown && event.repeatCount == 0) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                                isPaused = false
                                val vlc = vlcPlayer
                                if (vlc != null) vlc.play() else player?.play()
                            }

                            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                                isPaused = true
                                val vlc = vlcPlayer
                                if (vlc != null) vlc.pause() else player?.pause()
                            }

                            else -> togglePlayPause()
                        }
                        updatePlayButton()
                        setOverlayVisible(false)
                    }
                    return true
                }

                // The first press only reveals the overlay; later presses act on whichever control
                // has focus.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    if (isDown && event.repeatCount == 0) {
                        if (!controlsVisible) {
                            setOverlayVisible(true)
                        } else {
                            when {
                                seekBar?.hasFocus() == true -> {
                                    seekToPercent(seekBar?.progress ?: 0)
                                    scheduleHideControls()
                                }
                                audioButton?.hasFocus() == true -> showAudioTracks()
                                subtitleButton?.hasFocus() == true -> showSubtitleTracks()
                                playPauseButton?.hasFocus() == true -> togglePlayPause()
                                else -> setOverlayVisible(true)
                            }
                        }
                    }
                    return true
                }

                // There is no repeat check, so holding the key seeks 30 s per repeated down event.
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (isDown) {
                        val delta = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 30_000L else -30_000L
                        when {
                            !controlsVisible -> {
                                seekBy(delta)
                                setOverlayVisible(false)
                            }
                            controlsHidden -> {
                                seekBy(delta)
                                scheduleHideControls()
                            }
                            seekBar?.hasFocus() == true -> {
                                seekBy(delta)
                                scheduleHideControls()
                            }
                            else -> {
                                // Buttons sit in the order subtitles, play/pause, audio. Right
                                // moves one step towards audio and left one step towards
                                // subtitles, and an unknown focus lands on the end button in that
                                // direction.
                                val next =
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        when {
                                            subtitleButton?.hasFocus() == true -> playPauseButton
                                            playPauseButton?.hasFocus() == true -> audioButton
                                            else -> audioButton
                                        }
                                    } else {
                                        when {
                                            audioButton?.hasFocus() == true -> playPauseButton
                                            playPauseButton?.hasFocus() == true -> subtitleButton
                                            else -> subtitleButton
                                        }
                                    }
                                next?.requestFocus()
                                scheduleHideControls()
                            }
                        }
                    }
                    return true
                }

                // With the controls focused, up goes to the seek bar and down to play/pause;
                // otherwise either key brings the controls up with focus.
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (isDown) {
                        if (controlsVisible && !controlsHidden) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar?.requestFocus()
                            } else {
                                playPauseButton?.requestFocus()
                            }
                        } else {
                            setOverlayVisible(true)
                        }
                        scheduleHideControls()
                    }
                    return true
                }
            }

            // Any other key pressed while the bar is shown restarts the hide delay.
            if (isDown && controlsVisible) scheduleHideControls()
            return super.dispatchKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * During playback, back closes the activity at once. While browsing it saves the list position
     * and reopens the previous screen, and it finishes when the stack is empty.
     */
    override fun onBackPressed() {
        if (inPlayback) {
            finish()
            return
        }
        if (backStack.isNotEmpty()) {
            saveListPosition()
            openItem(backStack.removeAt(backStack.lastIndex))
        } else {
            finish()
        }
    }

    /**
     * After a rotation or resize during playback, the fit mode is set again and the layout redone,
     * and a runnable is posted on the VLC layout to run after that layout pass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPlaybackActive) {
            playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            playerContainer?.requestLayout()
            controlsBar?.requestLayout()
            vlcLayout?.post(PlayerRunnable(this, 0))
        }
    }

    /**
     * Builds the header and status rows and then starts playback at once. The activity only ever
     * starts in player mode; the library is reached later through the header buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BeltatorUtils.hasTouchscreen(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        var ident = ""
        serverUrl = ""
        plexToken = ""
        streamUrl = intent.getStringExtra("beltator_url") ?: ""
        cookie = intent.getStringExtra("beltator_cookie") ?: ""
        mediaTitle = intent.getStringExtra("beltator_title") ?: ""
        // Anything other than an http or https URL, including a missing extra, closes the activity
        // before any view exists.
        if (!streamUrl.startsWith("https://") && !streamUrl.startsWith("http://")) {
            finish()
            return
        }

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(12, 8, 12, 8)
        root.setBackgroundColor((backgroundColorLazy.value as Number).toInt())
        rootLayout = root
        setContentView(root)

        val header = LinearLayout(this)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        header.setBackgroundColor((headerColorLazy.value as Number).toInt())
        header.setPadding(6, 4, 6, 4)
        headerLayout = header
        header.addView(createButton("TV", ActivityProvider(this, 3)))

        val titleView = TextView(this)
        titleView.text = getString(R.string.plex_library)
        titleView.textSize = 22.0f
        titleView.setTypeface(null, Typeface.BOLD)
        titleView.setTextColor(getTextColor())
        titleView.setPadding(12, 8, 8, 8)
        titleView.isFocusable = false
        headerLayout.addView(titleView)
        // A zero-width view with weight 1 pushes the buttons after it to the right end of the
        // header.
        headerLayout.addView(View(this), LinearLayout.LayoutParams(0, 1, 1.0f))
        headerLayout.addView(createButton(getString(R.string.home), ActivityProvider(this, 4)))
        headerLayout.addView(createButton(getString(R.string.settings), ActivityProvider(this, 5)))
        // A back button in the header is added only on touchscreens; remote users have the back
        // key.
        if (BeltatorUtils.hasTouchscreen(this)) {
            headerLayout.addView(createBackButton(ActivityProvider(this, 6)))
        }

        // The header sits in a horizontal scroller so its buttons stay reachable on narrow
        // screens.
        val scroller = HorizontalScrollView(this)
        scroller.isHorizontalScrollBarEnabled = false
        scroller.isFillViewport = true
        scroller.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        scroller.addView(
            headerLayout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        headerScroller = scroller
        rootLayout.addView(
            scroller,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        val status = TextView(this)
        status.textSize = 16.0f
        status.setTextColor((statusColorLazy.value as Number).toInt())
        status.text = getString(R.string.plex_library)
        status.setPadding(8, 6, 8, 6)
        statusView = status
        rootLayout.addView(status)

        val fileIdent = intent.getStringExtra("beltator_file_ident")
        if (fileIdent != null) {
            ident = fileIdent
        }
        // Without a file ident the fixed ident beltator_external is used, so all such streams share
        // one resume key and one set of audio preferences.
        val playbackIdent = if (ident.isBlank()) "beltator_external" else ident
        val startMs = intent.getLongExtra("beltator_start_ms", 0L)
        startPlayback(startMs, playbackIdent)
    }

    /**
     * Bumping loadRequestId first means any library load still running no longer carries the
     * current id. The resume point is saved while the player still exists, before releasePlayer
     * drops it.
     */
    override fun onDestroy() {
        loadRequestId++
        if (inPlayback) {
            saveResumePosition()
        }
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Saves the resume point on every pause during playback, so leaving the app keeps the current
     * position.
     */
    override fun onPause() {
        if (inPlayback) {
            saveResumePosition()
        }
        super.onPause()
    }

    /**
     * After a screen-off stop, the guide is brought forward with CLEAR_TOP and SINGLE_TOP and this
     * activity finishes, instead of resuming playback.
     */
    override fun onResume() {
        super.onResume()
        if (returnToGuide) {
            returnToGuide = false
            val guideIntent = Intent(this, GuideActivity::class.java)
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(guideIntent)
            finish()
            return
        }
        if (BeltatorUtils.hasTouchscreen(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Stops that come from configuration changes are ignored here; the player keeps running
     * through them.
     */
    override fun onStop() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Screen turned off: go back to the guide when the user returns
        if (!powerManager.isInteractive && !isChangingConfigurations) {
            returnToGuide = true
        }
        // A real stop saves the position, frees both players and marks playback inactive, while
        // inPlayback stays true.
        if (!isChangingConfigurations && inPlayback) {
            saveResumePosition()
            releasePlayer()
            isPlaybackActive = false
        }
        super.onStop()
    }

    /**
     * Builds the overlay of time label, seek bar and button row and adds it to playerContainer. It
     * needs playerContainer to be set, otherwise the overlay is never attached. It ends by
     * focusing the video and starting the progress loop.
     */
    fun buildControls() {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val panel = GradientDrawable()
        // The panel is black at alpha 179 of 255, about 70 % opacity, with 12 dp rounded corners.
        panel.setColor(Color.argb(179, 0, 0, 0))
        panel.cornerRadius = layout.resources.displayMetrics.density * 12.0f
        layout.background = panel
        layout.setPadding(12, 5, 12, 5)

        val time = TextView(this)
        time.setTextColor(getTextColor())
        time.textSize = 12.0f
        time.text = "00:00:00 / 00:00:00"
        timeLabel = time
        layout.addView(time)

        val bar = SeekBar(this)
        // Max 1000 matches the per-mille scale that seekToPercent expects.
        bar.max = 1000
        bar.isFocusable = true
        bar.progressTintList = ColorStateList.valueOf(Color.RED)
        bar.thumbTintList = ColorStateList.valueOf(Color.RED)
        bar.setOnSeekBarChangeListener(SeekBarListener(this, 2))
        seekBar = bar
        layout.addView(
            bar,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        val buttons = LinearLayout(this)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER
        // The play/pause button becomes a 52 dp square; the glyph is set by updatePlayButton,
        // which needs playPauseButton assigned first.
        val playPause = createButton("\u2161", ActivityProvider(this, 7))
        val size = (playPause.resources.displayMetrics.density * 52.0f).toInt()
        val params = LinearLayout.LayoutParams(size, size)
        params.setMargins(8, 0, 8, 0)
        playPause.layoutParams = params
        playPause.textSize = 24.0f
        playPause.gravity = Gravity.CENTER
        playPause.setPadding(0, 0, 0, 0)
        playPauseButton = playPause
        updatePlayButton()
        val audio = createButton(getString(R.string.choose_audio_track), ActivityProvider(this, 8))
        audioButton = audio
        val subtitles = createButton(getString(R.string.choose_subtitle_track), ActivityProvider(this, 9))
        subtitleButton = subtitles
        // The order added here sets the order that dispatchKeyEvent's left and right moves follow.
        buttons.addView(subtitles)
        buttons.addView(playPause)
        buttons.addView(audio)
        layout.addView(buttons)
        controlsBar = layout

        // The touch back button sits at the top right of the video, 56 by 52 dp, and is added
        // before the bar, so the bar is drawn above it.
        if (BeltatorUtils.hasTouchscreen(this)) {
            val back = createBackButton(ActivityProvider(this, 10))
            backButton = back
            val container = playerContainer
            if (container != null) {
                val backParams = FrameLayout.LayoutParams(
                    (resources.displayMetrics.density * 56.0f).toInt(),
                    (resources.displayMetrics.density * 52.0f).toInt(),
                    Gravity.TOP or Gravity.END
                )
                backParams.setMargins(0, 8, 8, 0)
                container.addView(back, backParams)
            }
        }
        playerContainer?.addView(
            layout,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        setOverlayVisible(false)
        // Removing before posting keeps exactly one progress loop running, even if buildControls
        // runs again.
        progressHandler.removeCallbacks(progressTask)
        progressHandler.post(progressTask)
    }

    /**
     * Prefix for the three audio preference keys; an empty ident gives plain audio_, which is why
     * saveAudioPreference checks for a blank ident.
     */
    fun audioPrefKey() = "audio_" + mediaIdent

    /**
     * Builds a focusable button that swaps to a dark red, red-bordered background when focused and
     * returns to the drawable theme background otherwise. It is not focusable in touch mode, so a
     * tap fires the click directly instead of taking focus first.
     */
    fun createButton(label: String, onClick: () -> Any?): Button {
        return Button(this).apply {
            text = label
            isFocusable = true
            isFocusableInTouchMode = false
            setTextColor(getTextColor())
            textSize = 13f
            isAllCaps = false
            minHeight = (44 * resources.displayMetrics.density).toInt()
            minWidth = 0
            setPadding(12, 0, 12, 0)
            setBackgroundResource(R.drawable.button_background)
            val normal = background
            val textColorNormal = currentTextColor
            val focused = GradientDrawable().apply {
                setColor(Color.rgb(150, 0, 0))
                cornerRadius = resources.displayMetrics.density * 10.0f
                setStroke((resources.displayMetrics.density * 3.0f).toInt(), Color.RED)
            }
            // The focused state is listed first because a StateListDrawable uses the first
            // matching entry; the empty state set matches everything else.
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), focused)
                addState(intArrayOf(), normal ?: ColorDrawable(Color.TRANSPARENT))
            }
            onFocusChangeListener = FocusHandler(1, textColorNormal)
            // The text colour is set once here for the current focus; later focus changes go
            // through the listener.
            setTextColor(if (hasFocus()) Color.WHITE else textColorNormal)
            refreshDrawableState()
            setOnClickListener(ActionClickListener(this@BeltatorPlayerActivity, this, onClick, 2))
        }
    }

    /**
     * Removing index 2 repeatedly strips everything after the header and status line, whatever was
     * added there by a list, a button or the player.
     */
    fun clearOverlays() {
        // The first two children are the header scroller and the status line
        while (rootLayout.childCount > 2) {
            rootLayout.removeViewAt(2)
        }
    }

    fun getPrefs(): SharedPreferences = prefsLazy.value as SharedPreferences

    fun getTextColor(): Int = (textColorLazy.value as Number).toInt()

    companion object {
        // Combines kind and path, so the root library screen of kind 0 gives 0:/library/sections.
        // The same path under different kinds gets separate entries.
        @JvmStatic
        fun keyOf(item: ScreenInfo): String = "${item.kind}:${item.path}"

        @JvmStatic
        suspend fun loadItems(activity: BeltatorPlayerActivity, key: String): List<Any?> {
            activity.sectionCache[key]?.let { return it }
            val items: List<Any?> =
                try {
                    withContext(Dispatchers.IO, FetchPlexThumbnails(activity, key, null) as suspend CoroutineScope.() -> List<Any?>)
                } catch (e: Exception) {
                    emptyList()
                }
            if (items.isNotEmpty()) {
                activity.sectionCache[key] = items
            }
            return items
        }

        @JvmStatic
        fun toElementList(activity: BeltatorPlayerActivity, nodes: NodeList): ArrayList<Element> {
            return ArrayList<Element>().apply {
                for (i in 0 until nodes.length) {
                    (nodes.item(i) as? Element)?.let { add(it) }
                }
            }
        }

        @JvmStatic
        fun fetchXml(activity: BeltatorPlayerActivity, path: String): Document {
            val connection = URL(activity.serverUrl + path).openConnection() as HttpURLConnection
            connection.connectTimeout = 9000
            connection.readTimeout = 18000
            connection.setRequestProperty("X-Plex-Token", activity.plexToken)
            connection.setRequestProperty("Accept", "application/xml")
            try {
                // Reading responseCode sends the request, so a network failure throws from here,
                // and the finally block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("Plex HTTP ${connection.responseCode}")
                }
                val body = connection.inputStream.use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // The size is checked before each write, so the body never grows past 32
                        // MiB; the response is rejected as soon as the next chunk would cross that
                        // limit.
                        if (output.size() + read > 32 * 1024 * 1024) {
                            throw IllegalStateException(activity.getString(R.string.server_response_too_large))
                        }
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
                val xml = String(body, Charsets.UTF_8)
                // Responses declaring a DTD or entities are rejected before parsing
                val unsafeDoctype = Pattern.compile(
                    "<!\\s*(DOCTYPE|ENTITY)",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                ).matcher(xml).find()
                // The raw text check runs before any parser sees the bytes, so the parser settings
                // below are a second line of defence.
                if (unsafeDoctype) {
                    throw IllegalStateException(activity.getString(R.string.server_response_dtd_not_allowed))
                }

                // Each parser feature is set inside its own try because parsers throw for features
                // they do not support; an unsupported one is skipped and the rest are still
                // applied.
                val factory = DocumentBuilderFactory.newInstance()
                factory.isNamespaceAware = false
                factory.isExpandEntityReferences = false
                try {
                    factory.isXIncludeAware = false
                } catch (e: Exception) {
                }
                listOf(
                    "http://apache.org/xml/features/disallow-doctype-decl" to true,
                    "http://xml.org/sax/features/external-general-entities" to false,
                    "http://xml.org/sax/features/external-parameter-entities" to false,
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd" to false
                ).forEach { (feature, value) ->
                    try {
                        factory.setFeature(feature, value)
                    } catch (e: Exception) {
                    }
                }
                val builder = factory.newDocumentBuilder()
                // The entity resolver is installed before parsing, so any external entity the
                // parser still asks for goes through it.
                builder.setEntityResolver(ErrorEntityResolver(activity, 1))
                // Parses the bytes that were already read instead of the live stream, so the size
                // and doctype checks apply to exactly what is parsed.
                return ByteArrayInputStream(body).use { builder.parse(it) }
            } finally {
                connection.disconnect()
            }
        }

        @JvmStatic
        suspend fun loadImage(activity: BeltatorPlayerActivity, path: String): Any? {
            return withContext(Dispatchers.IO, PosterDownloader(activity, path))
        }

        @JvmStatic
        fun resolveUrl(activity: BeltatorPlayerActivity, path: String): String? {
            if (path.isBlank()) return null
            return if (!path.startsWith("http://") && !path.startsWith("https://")) {
                activity.serverUrl.trimEnd('/') + "/" + path.trimStart('/')
            } else {
                path
            }
        }

        @JvmStatic
        fun formatTime(ms: Long): String {
            val totalSeconds = ms.coerceAtLeast(0L) / 1000L
            val hours = totalSeconds / 3600L
            val minutes = totalSeconds / 60L % 60L
            val seconds = totalSeconds % 60L
            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
