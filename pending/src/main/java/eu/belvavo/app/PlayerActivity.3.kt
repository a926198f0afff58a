package eu.belvavo.app

import L1.e0_2
import a0.E_2
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.PlayerBinding
import f1.H_2
import h.k_2
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import ui.Channel
import app.ui.DialogClickListener2
import app.ui.EpgRepository
import app.ui.FocusRunnable
import app.ui.PlayerActionTask
import app.ui.PlayerDialogListener
import app.ui.PlaylistDefaults
import app.ui.Program
import app.ui.SortComparator
import util.PlayerUtils
import app.webshare.WebshareUtils

class PlayerActivity : k_2() {

    lateinit var binding: PlayerBinding
    val handler = Handler(Looper.getMainLooper())
    var playbackToken = 0L
    var controlsShown = false
    var daysLoaded = false
    var controlsLocked = false

    var channels: List<Channel> = emptyList()
    var selectedPosition = 0
    var selectedChannel: Channel? = null

    var currentChannel: Channel? = null
    var currentProgram: Program? = null
    var lastProgram: Program? = null

    var libVlc: LibVLC? = null
    var mediaPlayer: MediaPlayer? = null
    var channelAdapter: E_2? = null
    var playlistAdapter: e0_2? = null

    var isPaused = false
    var offsetMs = 0L
    var rewindOffset: Long? = null
    var hasProgram = false
    var isLiveMode = false
    var lastSeekTime: Long? = null
    var returnToGuide = false
    var channelSwitched = false
    var isLoadingEpg = false
    var cachedPosition: Long? = null

    var url = ""
    var channelName = ""
    var channelLogo = ""
    var audioTrackName = ""
    var channelGlobalPos = 0

    var pendingRefreshPos = -1

    var audioIndex = -1
    var subtitleIndex = -1

    var playbackSpeed = 1.0f

    val autoHideTask = PlayerActionTask(this)
    val hideControlsTask = PlayerActionTask(this)
    val hideInfoRunnable = PlayerActionTask(this)

    /** Syncs the current playback position with the real-time EPG. */
    fun syncWithEpg() {
        if (isLiveMode) {
            if (!controlsLocked) scheduleProgressUpdate()
            return
        }

        val channel = currentChannel ?: return
        val prog = currentProgram ?: return
        val wallMs = System.currentTimeMillis()

        if (wallMs < prog.stop && prog.start <= wallMs) {
            val currentElapsed = maxOf(getCurrentTime(), 0L)
            // The catch-up target is 8 s behind now, but never earlier than 1 s into the program
            // or past its stop. Example: start 10:00:00, now 10:30:00 gives 10:29:52.
            val targetMs = minOf(maxOf(wallMs - 8000L, prog.start + 1000L), prog.stop)
            // Playback is rebuilt only when it lags the target by more than 2 s. Smaller drift is
            // left alone so the stream isn't restarted over and over.
            if (maxOf(targetMs - prog.start, 0L) > currentElapsed + 2000L) {
                // This resumes 3 s before the current position, clamped between the program start
                // and 1 s before the target. Example: 20 min in gives 10:19:57.
                val seekTo = minOf(maxOf(prog.start + currentElapsed - 3000L, prog.start), targetMs - 1000L)
                val catchupProgram = Program(prog.channelId, seekTo, targetMs, prog.title, prog.desc, prog.iconUrl)
                val catchupUrl = PlayerUtils.buildArchiveUrl(channel, catchupProgram)
                if (catchupUrl != null) {
                    url = catchupUrl
                    hasProgram = true
                    // offsetMs holds where the new stream begins inside the program, so
                    // getCurrentTime adds it back to report program-relative time.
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
            val current2 = maxOf(getCurrentTime(), 0L)
            // If the position is within 8 s of the wall clock, playback is treated as caught up
            // and only the progress display is refreshed.
            if (current.start + current2 >= System.currentTimeMillis() - 8000L) {
                scheduleProgressUpdate()
                return
            }
        }

        // The program is no longer airing now, so this moves forward with force set, which shows
        // no toasts.
        if (wallMs >= prog.stop || prog.start > wallMs) {
            moveToProgram(1, true)
            return
        }

        scheduleProgressUpdate()
    }

    /** Updates the progress bar and EPG time labels. */
    fun updateProgressBar() {
        // While EPG data is loading or a position is cached, the labels are left as they are so
        // they don't jump.
        if (isLoadingEpg || cachedPosition != null) return

        val channel = currentChannel ?: return
        // Without an explicit program, the one derived from the channel is used and elapsed time
        // comes from the wall clock.
        val prog: Program? = if (hasProgram) currentProgram else createSource(channel)

        if (prog == null) {
            binding.programProgress.progress = 0
            binding.currentTimeText.text = "--:--:--"
            binding.endTimeText.text = "EPG"
            return
        }

        currentProgram = prog
        binding.programTitle.text = prog.title

        val nextProg = EpgRepository.nextProgram(channel, PlaylistDefaults.epgState, prog)

        val nextText = if (nextProg != null) {
            "${nextProg.title}\n${formatShortTime(nextProg.start)} \u2013 ${formatShortTime(nextProg.stop)}"
        } else {
            ""
        }
        binding.nextProgramText.setText(nextText)

        // The duration is at least 1 ms, so a program with equal or inverted start and stop can't
        // cause a division by zero.
        val durationMs = maxOf(prog.stop - prog.start, 1L)
        val elapsedMs = if (hasProgram) {
            maxOf(getCurrentTime(), 0L).coerceAtMost(durationMs)
        } else {
            (System.currentTimeMillis() - prog.start).coerceIn(0L, durationMs)
        }

        // Progress is in thousandths. Example: 15 min of a 60 min program gives 250.
        val progress = (elapsedMs.toDouble() / durationMs * 1000.0).toInt().coerceIn(0, 1000)
        binding.programProgress.progress = progress
        binding.currentTimeText.text = formatTime(prog.start + elapsedMs)
        binding.endTimeText.text = formatTime(prog.stop)
    }

    fun showChannelMenu(channel: Channel, position: Int) {
        val categoryName = PlayerUtils.stripCategoryPrefix(channelName)
        if (categoryName == null) {
            val folders = PlayerUtils.loadFolders(this)
            val keys = folders.keys.toList()
            val labels = (keys + getString(R.string.all_channels)).toTypedArray()

            AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_to_folder))
                .setItems(labels, DialogClickListener2(keys, this, channel, 8))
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

    fun hideControls() {
        // Pending hide tasks are cancelled first so a queued one can't act on the panels after
        // they are rebuilt.
        handler.removeCallbacks(hideControlsTask)
        handler.removeCallbacks(autoHideTask)
        handler.removeCallbacks(hideInfoRunnable)
        controlsShown = false
        binding.panelOverlay.visibility = View.GONE
        binding.channelPanel.visibility = View.GONE
        binding.sidePanel.visibility = View.GONE
        clearLists()
        // daysLoaded is reset so the day list is loaded again the next time it is shown.
        daysLoaded = false
        binding.infoPanel.visibility = View.GONE
        binding.dayPanel.visibility = View.GONE
        binding.programListPanel.visibility = View.GONE
        binding.playerContainer.requestFocus()
    }

    fun showControls(positionZapper: Boolean) {
        binding.panelOverlay.visibility = View.GONE
        binding.channelPanel.translationX = 0f
        binding.sidePanel.translationX = 0f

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

        populateFilteredChannels()

        if (positionZapper && channels.isNotEmpty()) {
            // selectedPosition is clamped because the filtered list may be shorter than it was
            // when the position was stored.
            val targetPos = selectedPosition.coerceIn(0, channels.lastIndex)
            binding.channelList.d0(targetPos)
            binding.channelList.post(FocusRunnable(targetPos, 2, this))
        }
    }

    fun hideInfo() {
        handler.removeCallbacks(hideInfoRunnable)
        binding.infoPanel.visibility = View.GONE
        binding.playerContainer.requestFocus()
    }

    fun isActiveRequest(requestToken: Long): Boolean {
        // A request counts only if no newer playback has replaced the token and the activity is
        // still alive.
        return requestToken == playbackToken && !isFinishing && !isDestroyed
    }

    fun isPlaying(): Boolean {
        // While paused, the state comes from channelAdapter instead of mediaPlayer. A null on
        // either side counts as not playing.
        return if (isPaused) channelAdapter?.g() == true else mediaPlayer?.isPlaying == true
    }

    /** Scrolls the channel list by one page in the given direction. */
    fun scrollToChannel(deltaDirection: Int) {
        if (channels.isEmpty()) return
        val lm = binding.channelList.layoutManager as? LinearLayoutManager ?: return

        val first = lm.J0(0, lm.v(), true, false)
        var topIdx = if (first != null) H_2.D(first) else -1
        // When no item is fully visible, this falls back to the first partly visible one, or 0.
        if (topIdx < 0) topIdx = lm.G0().takeIf { it >= 0 } ?: 0

        val last = lm.J0(lm.v() - 1, -1, true, false)
        var bottomIdx = if (last != null) H_2.D(last) else -1
        if (bottomIdx < topIdx) bottomIdx = lm.H0().takeIf { it >= topIdx } ?: topIdx

        val visibleCount = maxOf(bottomIdx - topIdx + 1, 1)
        // Paging forward lands just below the last visible row, and paging back lands one page
        // above the top. Example: rows 10–17 visible gives 18 forward and 2 back.
        val targetPos = if (deltaDirection > 0) {
            (bottomIdx + 1).coerceAtMost(channels.lastIndex)
        } else {
            (topIdx - visibleCount).coerceAtLeast(0)
        }

        selectedPosition = targetPos
        selectedChannel = channels[targetPos]
        binding.channelList.j0()

        val layoutIdx = lm.G0().takeIf { it >= 0 } ?: 0
        val itemView = lm.q(layoutIdx)
        // The height is at least 1, and the offset assumes every row has the same height as the
        // one measured.
        val itemHeight = (itemView?.height ?: 0).coerceAtLeast(1)
        val layoutTop = itemView?.top ?: binding.channelList.paddingTop
        val scrollTarget = layoutTop + (targetPos - layoutIdx) * itemHeight
        val verticalOffset = scrollTarget - binding.channelList.paddingTop

        val interpolator = DecelerateInterpolator()
        binding.channelList.f0(0, verticalOffset, interpolator, 350, false)
        // Focus is posted 15 ms after the 350 ms scroll ends, so the target row has been laid out
        // by then.
        binding.channelList.postDelayed(FocusRunnable(targetPos, 0, this), 365L)
    }

    /** Plays the current program from its start, up to 8 seconds before now. */
    fun playCurrentProgram() {
        val channel = currentChannel ?: return
        val prog = createSource(channel)

        if (prog == null) { PlayerUtils.makeStyledToast(this, getString(R.string.no_epg_data), Toast.LENGTH_SHORT).show(); return }

        val now = System.currentTimeMillis()
        // Playback stays 8 s behind live.
        val startTime = now - 8000L
        val elapsedMs = maxOf(startTime - prog.start, 0L)

        // If the program began less than 8 s ago, there is no archived part yet.
        if (elapsedMs <= 0) { PlayerUtils.makeStyledToast(this, getString(R.string.archive_unavailable), Toast.LENGTH_SHORT).show(); return }

        val endTime = minOf(prog.stop, startTime)

        val catchupUrl = PlayerUtils.buildArchiveUrl(channel, Program(prog.channelId, prog.start, endTime, prog.title, prog.desc, prog.iconUrl))

        if (catchupUrl == null) { PlayerUtils.makeStyledToast(this, getString(R.string.archive_unavailable), Toast.LENGTH_SHORT).show(); return }

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        currentProgram = prog
        isLiveMode = false
        rewindOffset = null
        lastSeekTime = elapsedMs

        // When the rewind URL applies, the elapsed time is kept in rewindOffset instead of
        // lastSeekTime.
        if (tryRewindUrl(channel, prog)) {
            rewindOffset = elapsedMs
            lastSeekTime = null
        }

        returnToGuide = true
        channelSwitched = true

        restartRewindTimer()
        setControlsShown(true)
        refreshPlayback()
        updateProgramInfo(false)
        binding.playbackControls.requestFocus()

        val msg = getString(R.string.playing_from_start)
        PlayerUtils.makeStyledToast(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Jumps to the adjacent program, optionally starting mid-program; messages are skipped when forced. */
    fun moveToProgram(deltaDirection: Int, force: Boolean) {
        val channel = currentChannel ?: return

        val programs = EpgRepository.getPrograms(channel, PlaylistDefaults.epgState)
            .sortedWith(SortComparator(3))

        if (programs.isEmpty()) { if (!force) PlayerUtils.makeStyledToast(this, getString(R.string.epg_no_programs), Toast.LENGTH_SHORT).show(); return }

        val prog = currentProgram ?: createSource(channel)
        // A program is matched by start, stop and title. With no known program, the one airing now
        // is used.
        val currentIndex = programs.indexOfFirst { p ->
            if (prog != null) p.start == prog.start && p.stop == prog.stop && p.title == prog.title
            else System.currentTimeMillis().let { now -> p.start <= now && now < p.stop }
        }

        if (currentIndex < 0) { if (!force) PlayerUtils.makeStyledToast(this, getString(R.string.no_current_program), Toast.LENGTH_SHORT).show(); return }

        // A deltaDirection of zero counts as forward.
        val targetIndex = currentIndex + (if (deltaDirection >= 0) 1 else -1)
        val adjacentProgram = programs.getOrNull(targetIndex)

        if (adjacentProgram == null) {
            if (!force) { val edgeMsg = getString(if (deltaDirection < 0) R.string.already_first_program else R.string.next_not_available); PlayerUtils.makeStyledToast(this, edgeMsg, Toast.LENGTH_SHORT).show() }
            return
        }

        val now = System.currentTimeMillis()
        if (adjacentProgram.start > now) { if (!force) PlayerUtils.makeStyledToast(this, getString(R.string.program_not_aired), Toast.LENGTH_SHORT).show(); return }

        // Stepping forward into the program on air limits the archive window to 8 s before now.
        // currentProgram still keeps the full program.
        val nextProgram = if (deltaDirection > 0 && now < adjacentProgram.stop && adjacentProgram.start <= now) {
            val clampedStart = minOf(maxOf(now - 8000L, adjacentProgram.start + 1000L), adjacentProgram.stop)
            Program(adjacentProgram.channelId, adjacentProgram.start, clampedStart, adjacentProgram.title, adjacentProgram.desc, adjacentProgram.iconUrl)
        } else {
            adjacentProgram
        }

        // A window of 1 s or less has nothing to play. A forced call only refreshes progress.
        if (nextProgram.stop <= nextProgram.start + 1000L) {
            if (force) scheduleProgressUpdate()
            return
        }

        val catchupUrl = PlayerUtils.buildArchiveUrl(channel, nextProgram)

        if (catchupUrl == null) { if (!force) PlayerUtils.makeStyledToast(this, getString(R.string.no_catchup_url), Toast.LENGTH_SHORT).show(); return }

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        lastSeekTime = 0L
        currentProgram = adjacentProgram
        binding.programTitle.text = adjacentProgram.title
        binding.programListPanel.visibility = View.GONE
        refreshPlayback()
    }

    /** Skips to the next program, or to the last minute of the previous one. */
    fun skipToProgram(deltaDirection: Int) {
        val channel = currentChannel ?: return

        val programs = EpgRepository.getPrograms(channel, PlaylistDefaults.epgState)
            .sortedWith(SortComparator(4))

        val prog = currentProgram ?: return

        val currentIndex = programs.indexOfFirst {
            it.start == prog.start && it.stop == prog.stop && it.title == prog.title
        }

        // If the current program isn't found, the index is -1, so forward lands on the first
        // program and backward returns.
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

        val catchupUrl = PlayerUtils.buildArchiveUrl(channel, nextProgram) ?: return

        url = catchupUrl
        hasProgram = true
        offsetMs = 0L
        currentProgram = adjacentProgram
        // Going backward starts 60 s before the previous program ends. Example: a 30 min program
        // starts at 1,740,000 ms.
        lastSeekTime = if (deltaDirection < 0) maxOf(nextProgram.stop - nextProgram.start - 60000L, 0L) else 0L
        binding.programTitle.text = adjacentProgram.title
        binding.programListPanel.visibility = View.GONE
        refreshPlayback()
    }

    fun getCurrentTime(): Long {
        val posMs = if (isPaused) channelAdapter?.x() ?: -1L else mediaPlayer?.time ?: -1L
        // A negative value means the position is unknown, and it is passed on unchanged.
        if (posMs < 0) return posMs

        if (isLiveMode && hasProgram && isPaused) {
            val windowDuration = getWindowDuration(channelAdapter ?: return -1L) ?: return -1L
            val prog = currentProgram ?: return -1L
            // A paused live position is turned into time since the program start and floored at 0.
            return maxOf(windowDuration + posMs - prog.start, 0L)
        }

        // The archive stream starts offsetMs into the program, so that offset is added to give
        // program time.
        return if (hasProgram) posMs + offsetMs else posMs
    }

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied first, and the TV scaling wraps the localized context.
        super.attachBaseContext(WebshareUtils.tvScaledContext(PlayerUtils.applyLocale(newBase)))
    }
}
