package eu.belvavo.app

import T.T_2
import a0.E_2
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.widget.Toast
import data.Channel
import app.ui.ChannelPrefs
import app.ui.PlayerActionTask
import data.Playlist
import app.ui.Program
import databinding.PlayerBinding
import h.k_2
import util.DeviceUtils
import v1.i

/**
 * Player screen for a channel.
 *
 * The intent carries a playable `url` and, for a program, also `program`, `programStart`
 * and `programStop`.
 */
class PlayerActivity : k_2() {

    lateinit var binding: PlayerBinding

    var channelName = ""
    var channelName2: String? = null
    lateinit var url: String

    // Flat index in the playlist.
    var channelGlobalPos: Int = 0

    var isBuffering = false
    var bufferingCount = 0
    val requestCode: Int
    var isLoadingEpg = false
    var cachedPosition: Long? = null
    var cachedProgram: Program? = null
    var hasProgram = false

    var focusedView: View? = null

    var currentChannel: Channel? = null
    var currentProgram: Program? = null

    var awaitingResult = false

    @Volatile
    var resumePending = false

    val timelineWindow: T_2
    val playerRunnable: PlayerActionTask
    val handler: Handler
    val epgRefreshRunnable: PlayerActionTask
    val statsRunnable: PlayerActionTask

    /**
     * Null when either the window duration or the current program is missing.
     */
    fun getProgramPosition(player: E_2, windowPosition: Long): Long? {
        val duration = getWindowDuration(player) ?: return null
        val program = currentProgram ?: return null

        // Calculate the offset in the actual program timeline
        val programOffset = windowPosition - duration
        val position = program.start + programOffset

        // Validate position
        val playerDuration = player.C()
        // A non-negative position is accepted when the player reports no duration.
        return if (position >= 0 && (playerDuration == TIME_UNSET || position <= playerDuration))
            position
        else
            null
    }

    fun getWindowDuration(player: E_2): Long? {
        if (player.z().p()) return null
        val timeline = player.z()
        val windowIndex = player.v()
        timeline.n(windowIndex, timelineWindow)
        // Null when the window has no known, positive duration.
        return timelineWindow.f.takeIf { it != TIME_UNSET && it > 0 }
    }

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

        val delay = when {
            // Within 8 hours of the last success, the next check waits out the remainder, but
            // never less than a minute. For example, 2 h ago gives 6 h, and 7 h 59.5 min ago gives
            // 60 000 ms. With no recorded success, or a refresh still in progress, the check runs
            // hourly.
            !refreshInProgress && lastSuccess > 0L && timeSinceLastSuccess < EPG_DEBOUNCE_MS ->
                // Schedule next check after the 8-hour threshold
                (EPG_DEBOUNCE_MS - timeSinceLastSuccess).coerceAtLeast(60000L)
            else -> 3600000L // 1 hour
        }

        handler.postDelayed(epgRefreshRunnable, delay)
    }

    fun scheduleProgressUpdate() {
        handler.removeCallbacks(statsRunnable)
        val delay = if (hasProgram || isBuffering) {
            3000L
        } else {
            // Post-increment: only the call that sees a count of exactly 1 waits 10 s. Every other
            // call uses 3 s, and the counter keeps growing.
            val currentDelay = bufferingCount++
            if (currentDelay == 1) 10000L else 3000L
        }
        handler.postDelayed(statsRunnable, delay)
    }

    fun updateProgress(deltaMs: Long) {
        val channel = currentChannel ?: return
        val program = if (hasProgram) currentProgram else createSource(channel)
        if (program == null) {
            Toast.makeText(this, getString(R.string.progress_unavailable), Toast.LENGTH_SHORT).show()
            return
        }

        // At least 1 ms, so the progress ratio below never divides by zero.
        val duration = (program.stop - program.start).coerceAtLeast(1L)
        val wallNow = System.currentTimeMillis()
        val elapsedLocal = if (hasProgram) {
            getCurrentTime().coerceAtLeast(0L)
        } else {
            (wallNow - program.start).coerceIn(0L, duration)
        }
        val researchPosition = elapsedLocal + deltaMs

        // Seeking before the start of a loaded program moves to the previous program.
        if (hasProgram && (researchPosition < 0L)) {
            skipToProgram(-1)
            return
        }

        // The start is inclusive and the stop exclusive.
        val isLiveNow = wallNow < program.stop && program.start <= wallNow
        val wallClockPosition = (wallNow - program.start).coerceIn(0L, duration)
        // A loaded program that is still airing cannot be seeked past the live edge.
        val beyondLiveEdge = hasProgram && isLiveNow && researchPosition >= wallClockPosition
        if (beyondLiveEdge) {
            return
        }

        if (hasProgram && researchPosition > duration) {
            // Forward skipping off a loaded program advances to the next program.
            skipToProgram(1)
            return
        }

        // Without a loaded program, a forward delta only refreshes the bar and does not seek. For
        // example, 30 min into a 60 min slot gives 500 of 1000.
        if (!hasProgram && deltaMs > 0L) {
            val progressValue = ((wallClockPosition / duration.toDouble()) * 1_000).toInt()
                .coerceIn(0, 1_000)
            binding.progressBar.setProgress(progressValue)
            return
        }

        // Live playback is clamped to the wall clock, and a loaded program to its own length.
        val maxPosition = if (hasProgram) duration else wallClockPosition
        val position = researchPosition.coerceIn(0L, maxPosition)
        playProgramAt(channel, program, position)
    }

    fun selectView(view: View) {
        // Handle focus visual logic:
        if (DeviceUtils.hasTouchscreen(this) && !DeviceUtils.isTvDevice(this)) {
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
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != this.requestCode) return
        awaitingResult = false
        // A cancelled or empty result still recreates the activity.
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
        currentChannel = i.o0(channelGlobalPos, Playlist.channels)
        val name = data.getStringExtra("name")
            ?: currentChannel?.name.orEmpty()
        channelName = name
        this.url = url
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
        intent.putExtra("channelGlobalPos", channelGlobalPos)
        intent.putExtra("name", channelName)
        intent.putExtra("url", url)
        intent.putExtra("sourceCategory", data.getStringExtra("sourceCategory")
            ?: ChannelPrefs.lastCategory(this))
        // The intent only keeps a complete program with a positive start before its stop.
        // Otherwise the stale program extras are removed, so the recreated screen does not replay
        // them.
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

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted to the root view, so it runs after the configuration change has been dispatched.
        binding.root.post(PlayerActionTask(this, 8))
    }

    companion object {
        /**
         * Equals Long.MIN_VALUE + 1, so it can never collide with a real non-negative time or
         * duration.
         */
        private const val TIME_UNSET = -9223372036854775807L

        private const val EPG_DEBOUNCE_MS = 8 * 60 * 60 * 1000L // 8 hours in milliseconds
    }
}
