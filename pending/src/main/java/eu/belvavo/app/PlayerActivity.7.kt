package eu.belvavo.app

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import base.ActivityHost
import app.beltator.BeltatorUtils
import databinding.PlayerBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import listener.DayClickListener
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout
import timeline.TimelineWindow
import ui.Channel
import app.ui.ChannelPrefs
import app.ui.EpgRepository
import app.ui.FocusRunnable
import app.ui.KeyNavigationListener
import app.ui.MultiActionClickListener
import app.ui.PlayerActionTask
import app.ui.PlayerFocusListener
import app.ui.PlaylistDefaults
import app.ui.Program
import util.clampInt
import util.normalizeDensity

class PlayerActivity : ActivityHost() {
    lateinit var binding: PlayerBinding

    var libVlc: LibVLC? = null
    var mediaPlayer: MediaPlayer? = null

    lateinit var epgRepository: TimelineWindow
    lateinit var handler: Handler

    var allLanguagesLabel: String = ""
    var channels: List<Channel> = emptyList()

    val dayButtons = mutableListOf<Button>()
    val dayValues = mutableListOf<Int>()

    var stateFlag = false
    var currentChannel: Channel? = null
    var currentProgram: Program? = null
    var controlsShown = false
    var hasProgram = false
    var selectedChannel: Channel? = null
    var selectedPosition = -1
    var pendingFocusIndex = -1
    var daysLoaded = false
    var lastSeekTime: Long? = null
    var audioTrackName: String? = null
    lateinit var autoHideTask: PlayerActionTask

    var videoFill = 0
    var defaultAspect = 0
    var videoWidth = 0
    var videoHeight = 0


    fun selectCategory(category: String, selectFirst: Boolean) {
        var selected = category
        // Switching to a different category drops the unlocked channel.
        if (BeltatorUtils.unlockedChannel != selected) {
            BeltatorUtils.unlockedChannel = null
        }
        val availableCategories = buildLanguageOptions()
        // An unknown category falls back to "Všetky" unless a folder matches its stripped name.
        if (!availableCategories.contains(selected)) {
            val folders = BeltatorUtils.loadFolders(this)
            val strippedName = BeltatorUtils.stripCategoryPrefix(selected)
            if (!folders.keys.contains(strippedName)) {
                selected = "Všetky"
            }
        }
        allLanguagesLabel = selected
        ChannelPrefs.saveCategory(this, selected)

        channels = when {
            allLanguagesLabel == "Všetky" -> PlaylistDefaults.playlist.channels
            // "Obľúbené" yields an empty list here.
            allLanguagesLabel == "Obľúbené" -> emptyList()
            BeltatorUtils.stripCategoryPrefix(allLanguagesLabel) != null -> BeltatorUtils.filterChannelsByFolder(
                this,
                BeltatorUtils.stripCategoryPrefix(allLanguagesLabel)!!,
                PlaylistDefaults.playlist.channels
            )
            else -> PlaylistDefaults.playlist.channels.filter { it.group == allLanguagesLabel }
        }
        guideAdapter().setItems(channels)

        // When the list is empty, or selectFirst is false, the previous selection is kept.
        if (selectFirst && channels.isNotEmpty()) {
            selectedPosition = 0
            selectedChannel = channels[0]
            binding.channelList.scrollToPosition(0)
            binding.channelList.post(PlayerActionTask(this, 10))
        }
    }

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

    fun showChannelPanel(channel: Channel, position: Int, docked: Boolean) {
        // Cancel any pending auto-hide so the panel is not hidden while it is open.
        handler.removeCallbacks(autoHideTask)
        binding.infoPanel.visibility = View.GONE
        binding.sidebar.visibility = if (docked) View.VISIBLE else View.GONE
        binding.progressBar.visibility = View.GONE
        binding.hintView.visibility = View.GONE

        val metrics = resources.displayMetrics
        val rootWidth = binding.root.width.takeIf { it > 0 } ?: metrics.widthPixels
        val rootHeight = binding.root.height.takeIf { it > 0 } ?: metrics.heightPixels
        val dpWidth = rootWidth.toFloat() / normalizeDensity(metrics.density)
        val margin = dpToPx(12)

        val sidebarWidth = if (docked) {
            val uiModeManager = getSystemService(UIMODE_SERVICE) as? UiModeManager
            val isTv = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
            val width = when {
                // On TV the sidebar takes 30% of the root width, clamped between dpToPx(260) and
                // dpToPx(360) and never wider than the root. A 1920 px root gives 576 px if that
                // lies within the bounds.
                isTv -> clampInt((rootWidth * 0.30f).toInt(), dpToPx(260), dpToPx(360)).coerceAtMost(rootWidth)
                // Narrow screens (under 600 dp) use a flat 40%, with no clamp.
                dpWidth < 600f -> (rootWidth * 0.40f).toInt()
                else -> clampInt((rootWidth * 0.34f).toInt(), dpToPx(260), dpToPx(430)).coerceAtMost(rootWidth)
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
            // A docked panel gets whatever width the sidebar and margin leave. max(1, ...) keeps
            // it positive even when the sidebar takes everything.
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
        audioTrackName = channel.url
        pendingFocusIndex = 0

        if (daysLoaded) {
            dayButtons.clear()
            dayValues.clear()
            binding.dayContainer.removeAllViews()
            binding.dayContainer.visibility = View.VISIBLE

            // Catch-up is capped at 14 days, so the list holds 2 to 16 buttons: tomorrow, today,
            // then up to 14 days back.
            val catchupDays = channel.catchupDays.coerceIn(0, 14)
            val dateFormat = SimpleDateFormat("dd.MM.", Locale.getDefault())
            val touchNonTv = BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this)

            // -1 is tomorrow, 0 is today, positive values count days back
            for ((index, day) in (arrayListOf(-1, 0) + (1..catchupDays)).withIndex()) {
                val label = when (day) {
                    -1 -> getString(R.string.tomorrow)
                    0 -> getString(R.string.today)
                    1 -> getString(R.string.yesterday)
                    else -> dateFormat.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -day) }.time)
                }

                val button = Button(this).apply {
                    text = label
                    isAllCaps = false
                    // On touchscreen devices that are not TVs, day buttons cannot take focus. The
                    // selected state marks the chosen day instead.
                    isFocusable = !touchNonTv
                    isFocusableInTouchMode = !touchNonTv
                    setTextColor(BeltatorUtils.getColorCompat(this@PlayerActivity, R.color.neutral_100))
                    setBackgroundResource(R.drawable.player_action_button)
                    // pendingFocusIndex was just set to 0, so only today's button starts selected.
                    isSelected = touchNonTv && day == pendingFocusIndex
                    setPadding(dpToPx(8), 0, dpToPx(8), 0)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(46)).apply {
                        bottomMargin = dpToPx(4)
                    }
                }
                button.onFocusChangeListener = PlayerFocusListener(this, day)
                button.setOnClickListener(DayClickListener(day, 1, this))
                button.setOnKeyListener(KeyNavigationListener(index, day, this))

                dayValues += day
                dayButtons += button
                binding.dayContainer.addView(button)
            }
        } else {
            clearLists()
        }

        loadProgramsForDay(channel, 0, !daysLoaded)
        binding.channelPanel.visibility = View.VISIBLE
        if (daysLoaded && dayButtons.isNotEmpty()) {
            // Today (day 0) is always in the list at index 1, after tomorrow. The coerce only
            // guards a -1 result.
            val focusIndex = dayValues.indexOf(0).coerceAtLeast(0)
            dayButtons.getOrNull(focusIndex)?.post(FocusRunnable(focusIndex, 3, this))
        }
    }


    fun updateProgramInfo(showControls: Boolean) {
        handler.removeCallbacks(autoHideTask)
        controlsShown = showControls
        binding.sidebar.visibility = View.GONE
        binding.channelPanel.visibility = View.GONE
        binding.progressBar.visibility = View.GONE

        currentChannel?.let { channel ->
            val program = if (hasProgram) currentProgram else EpgRepository.currentProgram(channel, PlaylistDefaults.defaultState)
            if (program == null) {
                binding.titleView.text = getString(R.string.no_program_info)
                binding.descriptionView.text = ""
            } else {
                currentProgram = program
                binding.titleView.text = program.title
                val next = EpgRepository.nextProgram(channel, PlaylistDefaults.defaultState, program)
                binding.descriptionView.text = next?.let {
                    "${it.title}\n${formatShortTime(it.start)} – ${formatShortTime(it.stop)}"
                } ?: ""
            }
        }

        binding.infoPanel.visibility = View.VISIBLE
        updateProgressBar()
        // Rescheduling comes after the earlier removeCallbacks, so only one hide task is ever
        // pending.
        scheduleHideControls()
    }

    fun resizeVideo(vout: IVLCVout) {
        val videoParent = binding.videoView.parent as? View ?: return
        // Before the parent has been laid out its size is 0. The size then falls back to the root
        // view, then to the display metrics.
        val viewportWidth = videoParent.width.takeIf { it > 0 } ?: binding.root.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val viewportHeight = videoParent.height.takeIf { it > 0 } ?: binding.root.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        if (viewportWidth <= 0 || viewportHeight <= 0) return

        val sourceWidth = videoWidth
        val sourceHeight = videoHeight
        if (sourceWidth > 0 && sourceHeight > 0) {
            // Fit the video into the viewport while keeping its display aspect ratio
            val ratio = sourceWidth * (videoFill.toDouble() / defaultAspect) / sourceHeight
            // Fit to the viewport width first. A 1280x800 viewport with ratio 1.78 gives 1280x720.
            var targetWidth = viewportWidth
            var targetHeight = (viewportWidth / ratio).toInt()
            // If the width fit is too tall, fit the height instead. A 4:3 source (ratio 1.33) in a
            // 1280x720 viewport becomes 960x720.
            if (targetHeight > viewportHeight) {
                targetHeight = viewportHeight
                targetWidth = (viewportHeight * ratio).toInt()
            }
            val params = binding.videoView.layoutParams
            params.width = targetWidth
            params.height = targetHeight
            binding.videoView.layoutParams = params
            // Centering is done by translation, so the leftover space is split evenly. In the
            // 1280x720-in-1280x800 case, translationY is 40.
            binding.videoView.translationX = (viewportWidth - targetWidth) / 2f
            binding.videoView.translationY = (viewportHeight - targetHeight) / 2f
        } else {
            val params = binding.videoView.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoView.layoutParams = params
            binding.videoView.translationX = 0f
            binding.videoView.translationY = 0f
        }

        binding.videoView.requestLayout()
        binding.videoView.invalidate()

        // The VLC output gets the full viewport size, not the fitted size. Any exception it throws
        // is swallowed, and the layout above stays applied.
        runCatching { vout.setWindowSize(viewportWidth, viewportHeight) }
    }

}
