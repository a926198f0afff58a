package eu.belvavo.app

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import base.ActivityHost
import databinding.PlayerBinding
import app.ui.ClickDispatcher
import kotlin.jvm.internal.Ref
import app.ui.ActionRunnable
import player.CategoryClickListener
import app.ui.CategoryMapper
import player.Channel
import app.ui.ChannelPrefs
import app.ui.EpgRepository
import app.ui.KeyHandler
import app.ui.PlayerActionTask
import app.ui.PlayerDialogClickListener
import app.ui.PlayerKeyListener
import player.PlaylistStore
import app.ui.Program
import util.AppUtils

class PlayerActivity : ActivityHost() {

	lateinit var binding: PlayerBinding

	var controlsLocked = false
	var controlsShown = false
	var isLoadingEpg = false
	var hasProgram = false
	var canReturnToGuide = false
	var currentChannel: Channel? = null
	var currentProgram: Program? = null
	var lastCategory = ""
	val dayButtons = ArrayList<String>()
	val dayValues = ArrayList<String>()
	val handler = Handler(Looper.getMainLooper())

	lateinit var autoHideTask: PlayerActionTask

	lateinit var audioRunnable: PlayerActionTask

	lateinit var hideInfoRunnable: PlayerActionTask

	lateinit var hideOverlayTask: PlayerActionTask

	fun layoutSidebars() {
		binding.categorySidebar.visibility = View.VISIBLE

		val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
		val isTv =
			(uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)

		if (isTv) {
			binding.channelSidebar.translationX = dp(260).toFloat()
			binding.programSidebar.translationX = dp(260).toFloat()
		} else {
			layoutPlayerControls()
			// The root width is 0 before the first layout pass, so the display width is used until
			// then.
			val screenWidth = binding.rootLayout.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
			val isPortrait =
				resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

			// Example: on a 1000 px portrait screen where dp(300) is 300 px, 0.34 × 1000 = 340,
			// which is clamped to 300.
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

			(binding.categorySidebar.layoutParams as? FrameLayout.LayoutParams)
				?.let { lp ->
					lp.width = categoryWidth
					lp.gravity = Gravity.START
					binding.categorySidebar.layoutParams = lp
				}

			(binding.channelSidebar.layoutParams as? FrameLayout.LayoutParams)
				?.let { lp ->
					// Never wider than the space left next to the category sidebar.
					lp.width = channelWidth.coerceAtMost((screenWidth - categoryWidth).coerceAtLeast(1))
					// Starting margin equals the category width, so the channel sidebar begins
					// where the category sidebar ends.
					lp.marginStart = categoryWidth
					lp.gravity = Gravity.START
					binding.channelSidebar.layoutParams = lp
				}

			binding.channelSidebar.translationX = 0f
			binding.programSidebar.translationX = 0f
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

					// Labels are compared after the prefixes that the populate functions add are
					// stripped. A "Obľúbené / …" category matches the plain favourites button.
					label == lastCategory ||
						(lastCategory.startsWith("Obľúbené / ") &&
							label == "Obľúbené")
				}
				.coerceAtLeast(0)

		binding.categoryContainer.getChildAt(selectedIndex)?.requestFocus()
	}

	fun scheduleHideControls() {
		handler.removeCallbacks(autoHideTask)
		// The pending hide is always cancelled first, so each call restarts the timer. No hide is
		// scheduled while the EPG loads or controls are locked.
		if (isLoadingEpg || controlsLocked) return
		handler.postDelayed(
			autoHideTask,
			if (controlsShown) {
				// Delay is 3 s when controls are already shown, 4 s otherwise.
				3000
			} else {
				4000
			},
		)
	}

	fun populateSidebar() {
		// Cleared first so repeated calls do not duplicate buttons.
		binding.categoryContainer.removeAllViews()

		val folders = AppUtils.loadFolders(this).keys.toList()
		val allLabel = getString(R.string.folder_all)
		val settingsLabel = getString(R.string.nav_settings)

		val categories = ArrayList<String>()
		// Order is always the all-label, the folders, then settings.
		categories.add(allLabel)
		categories.addAll(folders)
		categories.add(settingsLabel)

		categories.forEachIndexed { i, cat ->

			val focusTarget = Ref.ObjectRef<Any?>()

			// focusTarget is shared between this runnable and the button's key listener.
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
						AppUtils.getColorCompat(
							this@PlayerActivity,
							R.color.xc_text_primary,
						),
					)
					setBackgroundResource(R.drawable.sidebar_item_bg)
					setPadding(dp(16), 0, dp(16), 0)

					setOnClickListener(
						ClickDispatcher(
							cat,
							allLabel,
							this@PlayerActivity,
							settingsLabel,
							3,
						),
					)

					setOnKeyListener(
						PlayerKeyListener(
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

	fun populateFilteredChannels() {
		binding.categoryContainer.removeAllViews()

		val categories = buildLanguageOptions()

		categories.forEachIndexed { i, cat ->

			val keyBusy = Ref.BooleanRef()
			val focusTarget = Ref.ObjectRef<Any?>()

			val btn =
				Button(this).apply {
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
						AppUtils.getColorCompat(
							this@PlayerActivity,
							R.color.xc_text_primary,
						),
					)
					setBackgroundResource(R.drawable.sidebar_item_bg)
					setPadding(dp(16), 0, dp(16), 0)

					setOnClickListener(
						CategoryClickListener(
							cat,
							2,
							this@PlayerActivity,
						),
					)

					setOnKeyListener(
						KeyHandler(
							cat,
							focusTarget,
							keyBusy,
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

	fun updateNowPlaying() {
		// Each call cancels the pending task and reposts it 20 s later.
		handler.removeCallbacks(audioRunnable)

		// Without a channel the method returns before reposting, leaving the panel as it was.
		val ch = currentChannel ?: return

		// With hasProgram set, currentProgram is shown as is and no live suffix is added.
		val program = if (hasProgram) currentProgram else programFor(ch)
		binding.channelNameText.text =
			ch.name
		var liveSuffix = ""
		if (program != null) {

			binding.programTitleText.text =
				program.title
			val start = program.start
			val startText = formatTime(start)
			val stop = program.stop
			val stopText = formatTime(stop)
			if (!hasProgram) {
				val now = System.currentTimeMillis()
				// Live only when now is in [start, stop).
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
			binding.programTitleText.text = getString(R.string.unknown_program)
			binding.timeText.text = ""
			binding.descriptionText.text = getString(R.string.epg_not_available)
		}

		binding.infoPanel.visibility = View.VISIBLE
		handler.postDelayed(audioRunnable, 20000)
	}

	fun cancelHideControls() {
		handler.removeCallbacks(hideOverlayTask)
	}

	fun showChannelList() {
		handler.removeCallbacks(autoHideTask)
		handler.removeCallbacks(audioRunnable)

		binding.controlsLayout.visibility = View.GONE

		binding.infoPanel.visibility = View.GONE

		binding.channelSidebar.visibility = View.GONE

		binding.programSidebar.visibility = View.GONE

		binding.categorySidebar.visibility = View.GONE

		val all = PlaylistStore.current.channels

		// If several channels share a URL, associateBy keeps the last one.
		val byUrl =
			all.associateBy { it.url }

		// The URL list is copied under the lock, then mapped to channels. Unknown URLs and the
		// current channel are dropped, at most 10 stay, and ChannelPrefs order is kept.
		val favorites =
			synchronized(ChannelPrefs.lock) {
				ChannelPrefs.urls.toList()
			}.mapNotNull {
				byUrl[it]
			}.filter {
				it.url != currentChannel?.url
			}.take(10)

		channelAdapter().setData(PlaylistStore.data)

		channelAdapter().setItems(favorites)

		binding.epgPanel.visibility =
			View.VISIBLE

		// Cancelled so a pending hide cannot close the EPG panel just opened.
		handler.removeCallbacks(hideInfoRunnable)

		if (favorites.isNotEmpty()) {
			binding.epgList.scrollToPosition(
				0,
			)

			// Deferred to the next animation frame, after the scroll request is queued.
			binding.epgList.postOnAnimation(
				PlayerActionTask(
					this,
					9,
				),
			)

		} else {
			Toast.makeText(this, getString(R.string.no_favorites_yet), Toast.LENGTH_SHORT).show()

			// With no favourites, the panel that was just made visible is hidden again.
			binding.epgPanel.visibility =
				View.GONE
		}

	}

	fun clearLists() {

		dayButtons.clear()

		dayValues.clear()
		binding.channelList.removeAllViews()

		binding.channelList.visibility =
			View.GONE
	}

	fun showErrorDialog(error: String?) {
		// Only one error dialog is ever shown. The flag is set before showing, so later errors are
		// ignored while it is open. Nothing is shown once the activity is finishing or destroyed.
		if (canReturnToGuide || isFinishing || isDestroyed) return
		canReturnToGuide = true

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
