package eu.belvavo.app

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import app.databinding.PlayerBinding
import app.device.DeviceUtils
import app.ui.ChannelPrefs
import app.ui.Channel
import app.ui.PlayerActionTask
import app.ui.PlayerTimerTask
import app.ui.Program
import app.ui.ProgramAdapter
import h.k_2
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

@Suppress("DEPRECATION")
class PlayerActivity : k_2() {

    private lateinit var binding: PlayerBinding
    private var libVlc: LibVLC? = null
    private lateinit var mediaPlayer: MediaPlayer

    @Volatile private var releasePending = false

    private val handler = Handler(Looper.getMainLooper())

    private var isFullscreen = false
    private var controlsVisible = false
    private var controlsLocked = false
    private var awaitingResult: Boolean = false

    private var channelGlobalPos: Int = 0

    private var alertDialog: AlertDialog? = null
    private var categoryPickerReq: String? = null
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null
    private var channelName: String = ""
    private var channels: List<Channel> = emptyList()
    private var activeStreamUrl: String? = null
    private var durableCurrentUrl: String? = null
    private var startTimestamp: Long? = null
    private var endTimestamp: Long? = null

    private lateinit var controlsHideTask: PlayerTimerTask
    private lateinit var progressUpdater: PlayerTimerTask

    private var selectedIndex: Int = 0

    private lateinit var autoHideTask: PlayerActionTask
    private lateinit var actionTask: PlayerActionTask

    private val channelAdapter2 by lazy { ProgramAdapter() }

    /**
     * Teardown order matters: pending callbacks go first so no posted task touches the player
     * after it is released.
     */
    override fun onDestroy() {

        // 1) stopni handlery
        handler.removeCallbacksAndMessages(null)

        // 2) zatvor MediaPlayer/VLC
        stopPlayback()
        // The player is released before the LibVLC instance it was created from.
        releasePlayer()
        val vlcRef = libVlc
        // The field is cleared before release, so a second pass through here finds null and does
        // not release the same instance twice. A failure in release is swallowed so the rest of
        // the teardown still runs.
        libVlc = null
        runCatching { vlcRef?.release() }
        clearLists()
        // 5) zruš adaptery
        // Adaptery: odpoj a vyprázdni
        binding.programList.adapter = null
        binding.fullscreenChannelList.adapter = null
        binding.channelList.adapter = null
         channelAdapter().clear()
         programAdapter().clear()
        channelAdapter2.items = emptyList()
        channels = emptyList()
        currentChannel = null
        currentProgram = null


        // 7) rieši odložený release
        if (releasePending) {
            // The flag is reset before the task starts, so the deferred release runs at most once.
            // It runs on its own thread, not the main looper.
            releasePending = false
            Thread(PlayerActionTask(this, 5)).start()
        }

        super.onDestroy()
    }


    override fun onPause() {
        // The channel and its global position are saved on every pause, so the snapshot is current
        // whatever comes next.
        currentChannel?.let { ch -> ChannelPrefs.saveChannelSnapshot(this, ch, channelGlobalPos) }
        val now = System.currentTimeMillis()

        getSharedPreferences("ui_state", MODE_PRIVATE)
            .edit()
            .putLong("last_watched_at", now)
            .apply()
        // These two are reposted in onResume. Removing them here stops them running while the
        // activity is paused.
        handler.removeCallbacks(controlsHideTask)
        handler.removeCallbacks(progressUpdater)
        // Dismissing the dialog here keeps it from outliving the window. The pending category
        // request is dropped with it.
        alertDialog?.dismiss()
        alertDialog = null
        categoryPickerReq = null
        super.onPause()
    }



    override fun onResume() {
        super.onResume()
        applyFullscreen()
        // Each task is removed before it is posted, so repeated resumes never queue it twice.
        handler.removeCallbacks(controlsHideTask)
        handler.post(controlsHideTask)
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)

        // onStop sets this flag when the screen turns off. On wake the app opens the guide and
        // finishes, instead of restarting the stream.
        if (controlsVisible) {
            // preskoč rovno do Guide, neprepínaj streamy
            controlsVisible = false

            val i =  Intent(this, GuideActivity::class.java)
            startActivity(i)
            finish() // kľudne hneď
            return
        }
        // Only resumes after the first one reload the playlist. The first resume just marks the
        // flag and schedules the EPG refresh.
        if (isFullscreen) {
            val reason = "foreground-resume"
            lifecycleScope.launch{
                loadPlaylist(reason)
            }

        } else {
                isFullscreen = true
            scheduleEpgRefresh()
        }
    }

    override fun onStop() {
        super.onStop()
        val pm = getSystemService(POWER_SERVICE) as PowerManager

        // This is true only when the display is off and the stop is not part of a configuration
        // change such as rotation.
        val isGoingToSleep = !pm.isInteractive && !isChangingConfigurations

        if (isGoingToSleep) {
            controlsVisible = true
            stopPlayback()
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // A leave hint that arrives while a result is awaited is consumed once and ignored. It
        // does not close the app.
        if (awaitingResult) {
            awaitingResult = false
            return
        }
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // A leave hint with the screen still on, outside a configuration change, is treated as
        // leaving to the background. The category is reset, playback stops and the whole task
        // finishes.
        val isBackground = pm.isInteractive && !isChangingConfigurations

        if (isBackground) {
            ChannelPrefs.saveCategory(this, "Všetky")
            stopPlayback()
            finishAffinity()
        }
    }



    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            applyFullscreen()
        }
    }


    /**
     * Fallback order is tvgId, then channel name, then channelName, then "stream". Blank values
     * are skipped, so the result is never empty.
     */
    private fun displayTitle(): String {
        return currentChannel?.tvgId?.takeIf { it.isNotBlank() }
            ?: currentChannel?.name?.takeIf { it.isNotBlank() }
            ?: channelName.takeIf { it.isNotBlank() }
            ?: "stream"
    }


    private fun layoutVideoSurface() {
        val pm = packageManager
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        val isTv = (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
            pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        // On TV-type devices the video surface keeps the layout from XML.
        if (isTv) return

        val dm = resources.displayMetrics
        val scale = scaleFactor(dm.density)
        val configuration = resources.configuration

        // The configuration size wins. The measured root size and then the raw display pixels are
        // used only when the earlier value is 0 or less.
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
        // Video and controls sit side by side only in landscape with the controls panel shown.
        // Otherwise the video is centred.
        val useSideBySideLayout = controlsPanelVisible && !isPortrait
        val controlsGapPx = dp(12)
        var controlsWidthPx = 0

        if (useSideBySideLayout) {
            // Example: with safeWidthPx = 1000 on a screen under 600dp, the controls get 400 px.
            // For wider screens, 34% of the width is bounded by clampInt to dp(260)..dp(430) and
            // never exceeds the screen width.
            controlsWidthPx = if (screenWidthDp < 600f) {
                (safeWidthPx * 0.40f).toInt()
            } else {
                (safeWidthPx * 0.34f).toInt().clampInt(dp(260), dp(430)).coerceAtMost(safeWidthPx)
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
        // In side-by-side mode the video gets what is left after the controls and the 12dp gap.
        // Every size is forced to at least 1 px, so the layout params are never 0 or negative.
        val availableWidthPx = if (useSideBySideLayout) {
            (safeWidthPx - controlsWidthPx - controlsGapPx).coerceAtLeast(1)
        } else {
            (safeWidthPx * if (screenWidthDp < 600f) 0.94f else 0.72f).toInt()
        }.coerceAtLeast(1)

        params.width = availableWidthPx.coerceAtMost(safeWidthPx)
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

    private fun setControlsShown(shown: Boolean) {
        // controlsLocked always mirrors the shown state. Auto-hide is cancelled while the controls
        // are shown and is rescheduled only when they hide while the overlay is visible.
        controlsLocked = shown


            if (shown) {
                updateProgramInfo(false)
                // Only touch devices that are not TVs move focus to the fourth button.
                if (DeviceUtils.hasTouchscreen(this) && !DeviceUtils.isTvDevice(this)) {
                    selectView(binding.fourthActionButton)
                }
                handler.removeCallbacks(autoHideTask)
            } else {
                if (binding.controlsOverlay.visibility == View.VISIBLE) scheduleHideControls()
            }

    }

    private fun layoutPlayerControls() {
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
        // Orientation here comes from the pixel sizes, not configuration.orientation as in
        // layoutVideoSurface, so the two methods can disagree on square-ish screens.
        val isLandscape = safeWidthPx > safeHeightPx

        val topBarWidthPx = when {
            // Example: a 400dp portrait phone with 1080 px width gets a top bar of 972 px. From
            // 480dp up to 840dp it is 40% of the width with a floor of dp(280). The result is
            // always capped at the screen width.
            screenWidthDp < 480f && !isLandscape -> (safeWidthPx * 0.90f).toInt()
            screenWidthDp < 840f -> (safeWidthPx * 0.40f).toInt().coerceAtLeast(dp(280))
            else -> (safeWidthPx * 0.30f).toInt().clampInt(dp(300), dp(420))
        }.coerceAtMost(safeWidthPx)

        val topBarParams = binding.topBar.layoutParams as? FrameLayout.LayoutParams
        if (topBarParams != null) {
            topBarParams.width = topBarWidthPx
            topBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            topBarParams.gravity = Gravity.START
            binding.topBar.layoutParams = topBarParams
        }

        val playerPanelWidthPx = when {
            screenWidthDp < 600f && !isLandscape -> safeWidthPx
            screenWidthDp < 840f -> (safeWidthPx * 0.38f).toInt().coerceAtLeast(dp(260))
            else -> (safeWidthPx * 0.32f).toInt().clampInt(dp(300), dp(430))
        }.coerceAtMost(safeWidthPx)
        val playerPanelParams = binding.controlsPanel.layoutParams as? FrameLayout.LayoutParams
        if (playerPanelParams != null) {
            playerPanelParams.width = playerPanelWidthPx
            playerPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            playerPanelParams.gravity = Gravity.START
            playerPanelParams.marginStart = 0
            binding.controlsPanel.layoutParams = playerPanelParams
        }

        val guideParams = binding.guidePanel.layoutParams as? FrameLayout.LayoutParams
        if (guideParams != null) {
            val guideWidthPx = if (screenWidthDp < 600f) (safeWidthPx * 0.94f).toInt() else (safeWidthPx * 0.72f).toInt().coerceAtMost(dp(760))
            guideParams.width = guideWidthPx
            guideParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            binding.guidePanel.layoutParams = guideParams
        }

        val epgPanelParams = binding.epgPanel.layoutParams as? FrameLayout.LayoutParams
        if (epgPanelParams != null) {
            val isPhonePortrait = screenWidthDp < 600f && !isLandscape
            val epgPanelWidthPx = if (isPhonePortrait) safeWidthPx else (safeWidthPx * 0.34f).toInt().clampInt(dp(280), dp(420)).coerceAtMost(safeWidthPx)
            epgPanelParams.width = epgPanelWidthPx
            epgPanelParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            epgPanelParams.gravity = Gravity.END
            binding.epgPanel.layoutParams = epgPanelParams
        }

        binding.controlsOverlay.setPadding(dp(10), dp(5), dp(10), dp(5))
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
            binding.firstActionButton,
            binding.secondActionButton,
            binding.thirdActionButton,
            binding.fourthActionButton,
            binding.fifthActionButton,
            binding.sixthActionButton,
            binding.seventhActionButton
        ).forEach { button ->
            button.layoutParams = button.layoutParams.apply {
                width = controlCellWidth
                height = controlHeight
                if (this is LinearLayout.LayoutParams) {
                    // A weight of 0 makes the fixed cell width apply inside a LinearLayout.
                    weight = 0f
                }
            }
            button.textSize = 12f
            button.minWidth = 0
            button.minHeight = 0
            button.setPadding(dp(5), 0, dp(5), 0)
        }

        // This assumes each button's grandparent is the HorizontalScrollView. If it is not, the
        // cast yields null and the scroll row keeps its XML settings.
        val controlsScroll = binding.firstActionButton.parent?.parent as? android.widget.HorizontalScrollView
        controlsScroll?.let { scroll ->
            scroll.layoutParams = scroll.layoutParams.apply {
                // The extra dp(8) keeps the row from clipping buttons of controlHeight.
                height = controlHeight + dp(8)
            }
            scroll.isHorizontalScrollBarEnabled = false
            scroll.overScrollMode = View.OVER_SCROLL_NEVER
        }

        // The translation is reset so the new width and centring take effect without any leftover
        // offset.
        binding.guidePanel.translationX = 0f
        binding.guidePanel.translationY = 0f
        binding.guidePanel.requestLayout()
    }



}
