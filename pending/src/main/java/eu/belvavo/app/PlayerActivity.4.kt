package eu.belvavo.app

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import base.ActivityHost
import databinding.PlayerBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.videolan.libvlc.MediaPlayer
import playback.Player
import timeline.TimelineWindow
import app.ui.AudioTrackRetry
import tv.Channel
import app.ui.EpgRepository
import app.ui.FocusRunnable
import app.ui.PlayerGuideOpener
import app.ui.PlaylistDefaults
import app.ui.Program
import app.ui.ProgramAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PlayerActivity : ActivityHost() {

    private lateinit var binding: PlayerBinding
    private val handler = Handler(Looper.getMainLooper())
    private val player_ui get() = binding
    private var url = ""
    private var vlc: MediaPlayer? = null
    private var isPaused = false
    private var lastSeekTime: Long? = null
    private var channelAdapter: Player? = null
    private var channels = listOf<Channel>()
    private var channelGlobalPos = 0
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null
    private var hasProgram = false
    private var hasGuideReturn = false
    private var reconnectTask: Job? = null
    private var isLoadingEpg = false
    private var isLiveMode = false
    private var rewindOffset: Long? = null
    private var cachedProgram: Program? = null
    private var cachedPosition: Long? = null

    private var playbackSpeed = 1.0f
    private var allLanguageItem = ""
    @Volatile private var releasePending = false
    private var pendingFocusIndex: Int = 0
    private var controlsLocked = false

    private val epgRepository = TimelineWindow()
    private val hideRunnable = Runnable { hideControls() }
    private val hideInfoRunnable = Runnable { hideInfo() }
    private var controlsFocused = false
    private var audioTrackName: String? = null
    private var pendingRunnable: AudioTrackRetry? = null
    private var channelInputBuffer = ""
    private var canReturnToGuide = false
    private val clearSeekRunnable = Runnable { cachedPosition = null; cachedProgram = null; isLoadingEpg = false }
    private val guideHideRunnable = Runnable {
        player_ui.menuPanel.visibility = View.GONE
        player_ui.categoryPanel.visibility = View.GONE
    }
    private val autoHideRunnable = Runnable { if (!controlsFocused && !isLoadingEpg && !controlsLocked) hideControls() }
    private val hideAudioRunnable = Runnable { player_ui.trackPanel.visibility = View.GONE }
    private var channelChanged = false
    private val channelInputResetRunnable = Runnable { channelInputBuffer = "" }
    private val startPlaybackRunnable: Runnable
    private val programAdapter: Lazy<ProgramAdapter>

    /**
     * Moves the pending archive position by delta ms and updates only the seek bar and labels.
     * Successive calls add up through cachedPosition until clearSeekRunnable drops it.
     */
    fun seekRelative(delta: Long) {
        val ch = currentChannel ?: return
        val prog = cachedProgram
            ?: (if (hasProgram) currentProgram else createSource(ch))
            ?: return
        cachedProgram = prog

        val progStart = prog.start
        val progEnd = prog.stop
        // At least 1 ms, so that a zero-length or reversed program cannot divide by zero when the
        // seek bar value is computed below.
        val duration = (progEnd - progStart).coerceAtLeast(1L)
        val now = System.currentTimeMillis()
        // Offset of "now" inside the program, clamped to [0, duration]. For a 20:00–21:00 program
        // at 20:40 this is 2_400_000.
        val liveMax = (now - progStart).coerceIn(0L, duration)
        // A first press starts from the player time while in archive, otherwise from the live
        // edge.
        val base = cachedPosition ?: if (hasProgram) getCurrentTime().coerceAtLeast(0L).coerceAtMost(duration) else liveMax
        // While the program is still airing, the position cannot pass the live edge. After it has
        // ended, the full duration is allowed. In the 20:40 example, +30 s from 2_400_000 stays at
        // 2_400_000.
        val newPos = (base + delta).coerceAtLeast(0L).coerceAtMost(if (now < progEnd && progStart <= now) liveMax else duration)
        cachedPosition = newPos

        // Keeps autoHideRunnable from hiding the overlay while a seek is pending.
        isLoadingEpg = true
        // Scaled to 0..1000. 2_400_000 / 3_600_000 gives 666.
        player_ui.seekBar.progress = ((newPos.toDouble() / duration.toDouble()) * 1000).toInt().coerceIn(0, 1000)
        player_ui.positionText.text = formatTime(progStart + newPos)
        player_ui.endTimeText.text = formatTime(progEnd)
        // A clear already queued from an earlier key release must not wipe the position being
        // built up.
        handler.removeCallbacks(clearSeekRunnable)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Any key press cancels the pending hide. It is posted again below only if the overlay is
        // still visible.
        if (event.action == KeyEvent.ACTION_DOWN) handler.removeCallbacks(hideRunnable)

        // ВЛЕВО: в пустом списке каналов категории избранного
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            val isAnySidebarVisible = player_ui.menuPanel.visibility == View.VISIBLE || player_ui.categoryPanel.visibility == View.VISIBLE
            // Left in an empty favourites channel list reloads the filtered channels instead of
            // moving focus. This applies only when the caption carries the favourites prefix.
            if (!isAnySidebarVisible && player_ui.channelListPanel.visibility == View.VISIBLE && channels.isEmpty()) {
                val caption = allLanguageItem
                    .takeIf { it.startsWith("Obľúbené / ") }
                    ?.removePrefix("Obľúbené / ")
                if (caption != null) {
                    populateFilteredChannels()
                    layoutSidebars()
                    return true
                }
            }
        }

        if (player_ui.controlsOverlay.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN)
            scheduleHideControls()

        if (player_ui.infoPanel.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN)
            handler.removeCallbacks(hideInfoRunnable)

        // Repeats are ignored, so holding a media key does not toggle playback over and over.
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    togglePlayback()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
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
            val digit = event.keyCode - KeyEvent.KEYCODE_0
            channelInputBuffer += digit
            // Keeps the last four digits. Typing 1,2,3,4,5 leaves "2345".
            channelInputBuffer = channelInputBuffer.takeLast(4)
            handler.removeCallbacks(channelInputResetRunnable)
            // The buffer empties 900 ms after the last digit.
            handler.postDelayed(channelInputResetRunnable, 900)
            Toast.makeText(this, channelInputBuffer, Toast.LENGTH_SHORT).show()
            return true  
        }

        // Перемотка стрелками с кешированием позиции
        val seekStep = 30_000L
        // With no panel open, left and right seek the archive directly. This block must run before
        // the focused-controls block, which would otherwise consume the key.
        if (hasProgram &&
            player_ui.controlsOverlay.visibility != View.VISIBLE &&
            player_ui.channelListPanel.visibility != View.VISIBLE &&
            player_ui.categoryPanel.visibility != View.VISIBLE &&
            player_ui.menuPanel.visibility != View.VISIBLE &&
            player_ui.infoPanel.visibility != View.VISIBLE &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) &&
            event.action == KeyEvent.ACTION_DOWN) {
            updateProgramInfo(false)
            player_ui.seekBar.requestFocus()
            seekRelative(if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -seekStep else seekStep)
            return true
        }

        if (controlsFocused || binding.seekBar.hasFocus()) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                player_ui.controlsOverlay.visibility = View.VISIBLE
                handler.removeCallbacks(autoHideRunnable)
                when (event.action) {
                    // Seeks on key down. On key up the cached position is dropped after 120 ms, so
                    // presses less than 120 ms apart keep accumulating.
                    KeyEvent.ACTION_DOWN -> seekRelative(if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -seekStep else seekStep)
                    KeyEvent.ACTION_UP -> {
                        handler.removeCallbacks(clearSeekRunnable)
                        handler.postDelayed(clearSeekRunnable, 120)
                        handler.removeCallbacks(autoHideRunnable)
                        if (hasProgram && !isLoadingEpg && !controlsLocked) handler.postDelayed(autoHideRunnable, 3000L)
                        else scheduleHideControls()
                    }
                }
                return true
            }
        }

        val playerUiFocus = listOf(player_ui.controlsOverlay, player_ui.seekBar, player_ui.liveMenuButton, player_ui.audioButton,
            player_ui.subtitleButton, player_ui.playPauseButton, player_ui.aspectButton, player_ui.favoriteButton, player_ui.guideButton
        ).any { it.hasFocus() }

        // Inside the channel list, page or channel up scrolls by -1. Outside the list, the same
        // key calls switchChannel(1).
        if (player_ui.channelListPanel.visibility == View.VISIBLE &&
            player_ui.categoryPanel.visibility != View.VISIBLE &&
            player_ui.menuPanel.visibility != View.VISIBLE &&
            event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN,
                KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    scrollToChannel(if (event.keyCode == KeyEvent.KEYCODE_PAGE_UP || event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP) -1 else 1)
                    return true
                }
            }
        }

        // Channel switching reacts on key up, and only when no panel is open and neither the
        // controls nor the seek bar hold focus.
        if (player_ui.channelListPanel.visibility != View.VISIBLE &&
            player_ui.categoryPanel.visibility != View.VISIBLE &&
            player_ui.menuPanel.visibility != View.VISIBLE &&
            player_ui.infoPanel.visibility != View.VISIBLE &&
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

        if (player_ui.channelListPanel.visibility != View.VISIBLE &&
            player_ui.categoryPanel.visibility != View.VISIBLE &&
            player_ui.menuPanel.visibility != View.VISIBLE &&
            player_ui.infoPanel.visibility != View.VISIBLE &&
            player_ui.controlsOverlay.visibility != View.VISIBLE &&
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
                        player_ui.seekBar.requestFocus()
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
                        player_ui.playPauseButton.requestFocus()
                    } else {
                        updateProgramInfo(false)
                        player_ui.liveMenuButton.requestFocus()
                    }
                    return true
                }
            }
        }

        // BACK is handled in priority order: return to the guide, then close the menu, info and
        // track panels, then other overlays, then leave archive for live, and finally leave the
        // player.
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Возврат в ТВ программу при кнопке BACK
            if (hasGuideReturn && player_ui.menuPanel.visibility != View.VISIBLE &&
                player_ui.infoPanel.visibility != View.VISIBLE &&
                player_ui.trackPanel.visibility != View.VISIBLE) {
                val channel = currentChannel
                // Guide return needs both a channel and a source program. Without them the key is
                // still consumed and nothing happens.
                val program = channel?.let { createSource(it) }
                if (channel != null && program != null) {
                    openGuideAt(channel, program)
                }
                return true
            }

            if (player_ui.menuPanel.visibility == View.VISIBLE) {
                showControls(true)
                return true
            }
            if (player_ui.infoPanel.visibility == View.VISIBLE) {
                hideInfo()
                return true
            }
            
            if (player_ui.trackPanel.visibility == View.VISIBLE) {
                handler.removeCallbacks(hideAudioRunnable)
                player_ui.trackPanel.visibility = View.GONE
                return true
            }
            
            if (player_ui.channelListPanel.visibility == View.VISIBLE || player_ui.categoryPanel.visibility == View.VISIBLE || player_ui.controlsOverlay.visibility == View.VISIBLE) {
                hideControls()
                return true
            }
            // Из архива вернуться к прямому эфиру канала
            if (hasProgram) {
                val channel = currentChannel
                if (channel != null) {
                    val program = createSource(channel)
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
                // The player is released before finish() so the guide activity underneath does not
                // compete with it for the decoder.
                releaseForReturn()
                finish()
            } else {
                lifecycleScope.launch(block = PlayerGuideOpener(this))
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * The field is cleared first, so other code sees no player during teardown. Each step is
     * wrapped separately, so one failing call does not skip the later ones. The listener is
     * removed before stop() so no events arrive mid-teardown.
     */
    fun releasePlayer() {
        pendingRunnable?.let { pending -> handler.removeCallbacks(pending) }
        pendingRunnable = null
        val oldPlayer = vlc
        vlc = null
        oldPlayer?.let { player -> runCatching { player.setEventListener(null) } }
        oldPlayer?.let { player -> runCatching { player.stop() } }
        oldPlayer?.let { player -> runCatching { player.vlcVout?.detachViews() } }
        oldPlayer?.let { player -> runCatching { player.detachViews() } }
        oldPlayer?.let { player -> runCatching { player.release() } }
    }

    fun loadProgramsForDay(channel: Channel, dayOffset: Int, scrollToNow: Boolean) {
        // dayOffset counts days back from today, with 0 meaning today. The window runs from local
        // midnight to the next midnight. Calendar.add keeps it correct on 23- or 25-hour days.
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

        val allPrograms = EpgRepository.getPrograms(channel, PlaylistDefaults.defaultState)
        // The overlap test keeps programs that cross midnight. A 23:30–00:30 program appears on
        // both days.
        val programs = allPrograms.filter { p -> p.stop > start && p.start < end }.sortedBy { it.start }

        val dateText = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(start))
        val now = System.currentTimeMillis()
        // The range is half-open, so a program ending exactly now is not the current one.
        val nowPlaying = if (dayOffset == 0) programs.find { now in it.start..<it.stop } else null

        player_ui.epgHeaderText.text = "${channel.name}   •   $dateText"
        player_ui.epgNowText.text = if (dayOffset == 0) nowPlaying?.let { "${formatTime(it.start)} – ${formatTime(it.stop)}   ${it.title}" } ?: getString(R.string.no_now_playing) else dateText

        // The adapter is updated before the empty check, so a day without data clears the previous
        // list.
        programAdapter.value.apply { items = programs; refresh() }

        if (programs.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_epg_none), Toast.LENGTH_SHORT).show()
            return
        }

        // If nothing is airing now, indexOfFirst returns -1, which becomes the first row.
        val scrollIndex = if (dayOffset == 0) programs.indexOfFirst { now in it.start..<it.stop }.coerceAtLeast(0) else 0
        player_ui.programList.scrollToPosition(scrollIndex)
        if (scrollToNow) {
            player_ui.programList.post(FocusRunnable(scrollIndex, 5, this))
        }
    }
    fun refreshPlayback() {
        // Live mode and rewind offset survive only for the rewind-21600 stream. Anything after '|'
        // or '?' is ignored for this match.
        if (!url.substringBefore('|').substringBefore('?').endsWith("/rewind-21600.m3u8", ignoreCase = true)) {
            isLiveMode = false
            rewindOffset = null
        }
        releaseForReturn()
        // Calls within 350 ms collapse into a single playback start.
        handler.removeCallbacks(startPlaybackRunnable)
        handler.postDelayed(startPlaybackRunnable, 350)
    }


}
