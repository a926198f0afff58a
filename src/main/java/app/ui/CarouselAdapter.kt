/*
 * A RecyclerView adapter that shows a list of video entries as cards, either as tall poster cards
 * or as wide poster-and-text rows, for one of two host activities. The constructor used fixes a
 * kind that selects the activity, the holder class and the item type in every callback. Binding
 * fills text, starts a poster load and, for expanded cards, a screenshot fetch. Holders attached
 * to the window join a shared set. One coroutine loop per adapter wakes every five seconds and
 * slides the next screenshot over each card's poster. Detach and recycle callbacks cancel jobs and
 * undo the slide so a reused card starts from its poster.
 */
package app.ui

import app.beltator.BeltatorUtils
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import eu.belvavo.app.KinoActivity
import eu.belvavo.app.R
import eu.belvavo.app.BeltatorPlayerActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tasks.CarouselTask

class CarouselAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 for a KinoActivity host and 1 for a BeltatorPlayerActivity host. Every when in this class
     * treats any value other than 0 as the Beltator case, and the casts of host, the holders and
     * the items all depend on it.
     */
    private val kind: Int
    private val host: AppCompatActivity
    /**
     * Entries are cast to KinoVideoEntry or VideoEntry by kind, so the list must hold only the
     * type that matches the constructor used.
     */
    @JvmField val items: List<Any>
    /**
     * When true, cards are built as tall poster cards and the screenshot fetch and the cycling
     * loop are active. When false, cards are wide rows and every screenshot and cycling method
     * returns at once.
     */
    private val expanded: Boolean
    /**
     * Holds only expanded holders that are attached to the window. It is filled in
     * onViewAttachedToWindow, pruned on detach and recycle, and read by the cycling loop. All of
     * this runs on the main thread through lifecycleScope.
     */
    private val attachedHolders: MutableSet<RecyclerView.ViewHolder>
    /**
     * Non-null while a cycling loop is running. The start methods check it so that each adapter
     * has at most one loop.
     */
    private var cycleJob: Job? = null

    // Variant 0: KinoActivity
    constructor(activity: KinoActivity, items: List<Any>, expanded: Boolean) {
        // The two constructors differ only in this value and in the type of activity they accept.
        this.kind = 0
        this.host = activity
        this.items = items
        this.expanded = expanded
        this.attachedHolders = mutableSetOf()
    }

    // Variant 1: BeltatorPlayerActivity
    constructor(activity: BeltatorPlayerActivity, items: List<Any>, expanded: Boolean) {
        this.kind = 1
        this.host = activity
        this.items = items
        this.expanded = expanded
        this.attachedHolders = mutableSetOf()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
    @JvmStatic
    suspend fun cycleKinoScreenshots(owner: CarouselAdapter, holder: SectionViewHolder) { with(owner) {
        // Wide cards are built with a null overlay, so they leave the cycle here.
        val overlay = holder.overlay ?: return
        val screenshots = holder.screenshots
        // A single screenshot has nothing to rotate to, and the list is empty until
        // loadKinoScreenshots has finished.
        if (screenshots.size < 2) return
        // A zero width would give a zero slide distance. A detached card has nothing on screen to
        // animate.
        if (holder.root.width <= 0 || !holder.root.isAttachedToWindow) return

        // Try the following screenshots in turn until one of them loads
        var firstIndex = -1
        var firstBitmap: android.graphics.Bitmap? = null
        // Steps run from 1, so the shown index is never retried. With 4 screenshots and index
        // 3, candidate visits 0, 1 and 2.
        for (step in 1 until screenshots.size) {
            val candidate = (holder.screenshotIndex + step) % screenshots.size
            // Each attempt suspends until loadImage returns, and a null result moves on to the
            // next index. If every other screenshot fails to load, the card stays as it is until
            // the next tick.
            val bmp = (host as KinoActivity).loadImage(screenshots[candidate] as String)
            if (bmp != null) {
                firstIndex = candidate
                firstBitmap = bmp
                break
            }
        }

        if (firstBitmap == null || firstIndex < 0) return
        // Checked again because loadImage suspends, and the card may have been detached or the
        // player opened meanwhile.
        if (!holder.root.isAttachedToWindow || (host as KinoActivity).inPlayer) return

        // Horizontal slide
        val poster = holder.poster
        // The slide covers exactly one poster width, so the overlay ends flush with the frame and
        // the poster ends fully off to the left.
        val distance = poster.width.toFloat()

        // Cancelling the overlay's running animation also drops its pending withEndAction, so an
        // earlier CarouselTask for this card does not run after the new slide starts.
        overlay.animate().cancel()
        overlay.setImageBitmap(firstBitmap)
        // The overlay starts one slide distance to the right. Over 450 ms it moves to 0 while the
        // poster moves to -distance, so the two travel together.
        overlay.translationX = distance
        overlay.visibility = View.VISIBLE

        // Both 450 ms animations start in the same frame with the same duration, so the seam
        // between the images stays closed while they move.
        poster.animate().translationX(-distance).setDuration(450).start()

        // screenshotIndex is not changed here. The end action gets the bitmap and its index.
        overlay.animate().translationX(0f).setDuration(450)
            .withEndAction(CarouselTask(holder, host as KinoActivity, firstBitmap, firstIndex, overlay, 1)).start()
    } }

    /**
     * Same steps as cycleKinoScreenshots, for BeltatorPlayerActivity holders.
     */
    @JvmStatic
    suspend fun cycleBeltatorScreenshots(owner: CarouselAdapter, holder: CardViewHolder) { with(owner) {
        val overlay = holder.overlay ?: return
        val screenshots = holder.screenshots
        if (screenshots.size < 2) return
        // Same width and attachment guard as the Kino version, applied to the card's container.
        if (holder.container.width <= 0 || !holder.container.isAttachedToWindow) return

        // Try the following screenshots in turn until one of them loads
        var firstIndex = -1
        var firstBitmap: android.graphics.Bitmap? = null
        for (step in 1 until screenshots.size) {
            val candidate = (holder.screenshotIndex + step) % screenshots.size
            // A failed load returns null and the loop tries the next index, as in the Kino
            // version.
            val bmp = BeltatorPlayerActivity.loadImage(host as BeltatorPlayerActivity, screenshots[candidate] as String) as Bitmap?
            if (bmp != null) {
                firstIndex = candidate
                firstBitmap = bmp
                break
            }
        }

        if (firstBitmap == null || firstIndex < 0) return
        // Checked again after loadImage suspends.
        if (!holder.container.isAttachedToWindow || (host as BeltatorPlayerActivity).isPlaybackActive) return

        val poster = holder.poster
        val distance = poster.width.toFloat()

        // New screenshot from the right, pushing main poster to the left
        overlay.animate().cancel()
        overlay.setImageBitmap(firstBitmap)
        overlay.translationX = distance
        overlay.visibility = View.VISIBLE

        // The poster leaves to the left over the same 450 ms as the overlay entering from the
        // right.
        poster.animate().translationX(-distance).setDuration(450).start()

        overlay.animate().translationX(0f).setDuration(450)
            .withEndAction(CarouselTask(holder, host as BeltatorPlayerActivity, firstBitmap, firstIndex, overlay, 4)).start()
    } }
    }

    /**
     * Builds the whole card view tree in code, with no layout inflation. Branches on kind and then
     * on expanded, which gives four layouts but only two holder classes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (kind) {
            0 -> {
                // Kino
                val activity = host as KinoActivity
                // Every size below is a dp value multiplied by density. For example, 105 dp at
                // density 2 becomes 210 px, and toInt truncates any fraction.
                val density = activity.resources.displayMetrics.density
                val accent = activity.primaryColor

                val card: LinearLayout
                val poster: android.widget.ImageView
                val title: android.widget.TextView
                val subtitle: android.widget.TextView
                val screenshot: android.widget.ImageView

                // Expanded cards return a holder with a screenshot overlay, and wide cards return
                // one with a null overlay. That null is what makes the cycling methods skip wide
                // cards.
                if (expanded) {
                    // Portrait 2:3 card with cycling screenshots
                    val metrics = parent.resources.displayMetrics
                    // Two columns in portrait, five otherwise. On a 1080 px wide portrait screen
                    // at density 3: columnW = 540 and minW = 315, so cardW = 540, cardH = 810, infoH =
                    // 36, and the row is 846 px tall.
                    val cols = if (activity.resources.configuration.orientation ==
                        android.content.res.Configuration.ORIENTATION_PORTRAIT) 2 else 5
                    val availW = metrics.widthPixels
                    val columnW = availW / cols
                    val minW = (105 * density).toInt()
                    // cardW only feeds the height calculation. The card's own width is
                    // MATCH_PARENT, so its real width comes from the space the layout manager
                    // gives each item.
                    val cardW = if (columnW < minW) minW else columnW
                    val infoH = (12 * density).toInt()
                    val cardH = (cardW * 1.5f).toInt()

                    card = LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        isFocusable = true
                        isFocusableInTouchMode = false
                        setBackgroundResource(R.drawable.bg_focus_item)
                        val pad = (5 * density).toInt()
                        setPadding(pad, pad, pad, pad)
                        // The fixed height is the 3:2 poster height plus infoH. The margins are
                        // added outside this height.
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            cardH + infoH
                        ).apply {
                            val margin = (3 * density).toInt()
                            setMargins(margin, margin, margin, margin)
                        }
                    }

                    // Poster + screenshot container
                    val posterFrame = FrameLayout(activity).apply {
                        isFocusable = false
                    }

                    // Main poster
                    poster = android.widget.ImageView(activity).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        setBackgroundColor(accent)
                        isFocusable = false
                        // cameraDistance only affects how rotationX and rotationY are drawn in
                        // perspective, and it is scaled by density so the depth effect looks the
                        // same on every screen.
                        cameraDistance = 8000 * density
                    }
                    posterFrame.addView(poster, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                    // Screenshot overlay (hidden)
                    screenshot = android.widget.ImageView(activity).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        visibility = View.INVISIBLE
                        isFocusable = false
                    }
                    // The order of children in the FrameLayout sets the drawing order. The overlay
                    // is added after the poster so it slides in above it, and the title is added
                    // last so it stays on top of both.
                    posterFrame.addView(screenshot, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                    // Title overlay at bottom
                    title = android.widget.TextView(activity).apply {
                        setTextColor(Color.WHITE)
                        setTypeface(null, Typeface.BOLD)
                        textSize = 16f
                        gravity = Gravity.CENTER
                        // infoH is used as the vertical padding, so the title bar grows with
                        // screen density in the same way as the extra card height.
                        setPadding((5*density).toInt(), infoH, (5*density).toInt(), infoH)
                        // A black background with alpha 190 out of 255 lets the poster show
                        // faintly behind the title.
                        setBackgroundColor(Color.argb(190, 0, 0, 0))
                        maxLines = 2
                        isFocusable = false
                    }
                    posterFrame.addView(title, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

                    // A height of 0 with weight 1 makes the frame take all the card height left
                    // over after padding.
                    card.addView(posterFrame, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

                    // This subtitle is never added to the card. It exists only so the holder has a
                    // view to write to, and binding keeps it GONE while expanded.
                    subtitle = android.widget.TextView(activity)
                    SectionViewHolder(card, poster, title, subtitle, screenshot)
                } else {
                    // Horizontal card
                    card = LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        val pad = (9 * density).toInt()
                        setPadding(pad, pad, pad, pad)
                        isFocusable = true
                        isFocusableInTouchMode = false
                        setBackgroundResource(R.drawable.bg_focus_item)
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, (154 * density).toInt()).apply {
                            val margin = (5 * density).toInt()
                            setMargins(margin, margin, margin, margin)
                        }
                    }

                    poster = android.widget.ImageView(activity).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        setBackgroundColor(accent)
                        layoutParams = LinearLayout.LayoutParams(
                            (91 * density).toInt(), (136 * density).toInt())
                        isFocusable = false
                    }

                    val textColumn = LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding((12 * density).toInt(), 0, (4 * density).toInt(), 0)
                        isFocusable = false
                    }

                    title = android.widget.TextView(activity).apply {
                        setTextColor(activity.textColor)
                        textSize = 17f
                        setTypeface(null, Typeface.BOLD)
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                    }

                    subtitle = android.widget.TextView(activity).apply {
                        setTextColor(activity.statusTextColor)
                        textSize = 12f
                        maxLines = 4
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(0, (7 * density).toInt(), 0, 0)
                    }

                    textColumn.addView(title)
                    textColumn.addView(subtitle)

                    card.addView(poster)
                    // A width of 0 with weight 1 lets the text column fill whatever width the
                    // fixed-size poster leaves.
                    card.addView(textColumn, LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                    // Horizontal cards have no screenshot overlay, so every use of overlay on this
                    // holder is null-safe.
                    SectionViewHolder(card, poster, title, subtitle, null)
                }
            }
            else -> {
                // Beltator
                val host = host as BeltatorPlayerActivity
                val density = host.resources.displayMetrics.density
                // The accent and status colors come from lazy values typed as Number and are
                // converted with toInt when they are applied.
                val accent = host.accentColorLazy.value as Number

                val card: LinearLayout
                val poster: android.widget.ImageView
                val title: android.widget.TextView
                val subtitle: android.widget.TextView
                val screenshot: android.widget.ImageView

                if (expanded) {
                    // Portrait 2:3 card with cycling screenshots
                    val metrics = parent.resources.displayMetrics
                    val cols = if (host.resources.configuration.orientation ==
                        android.content.res.Configuration.ORIENTATION_PORTRAIT) 2 else 5
                    val availW = metrics.widthPixels
                    val columnW = availW / cols
                    val minW = (105 * density).toInt()
                    val cardW = if (columnW < minW) minW else columnW
                    val infoH = (12 * density).toInt()
                    val cardH = (cardW * 1.5f).toInt()

                    card = LinearLayout(host).apply {
                        orientation = LinearLayout.VERTICAL
                        isFocusable = true
                        isFocusableInTouchMode = false
                        setBackgroundResource(R.drawable.bg_focus_item)
                        val pad = (5 * density).toInt()
                        setPadding(pad, pad, pad, pad)
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            cardH + infoH
                        ).apply {
                            val margin = (3 * density).toInt()
                            setMargins(margin, margin, margin, margin)
                        }
                    }

                    // Poster + screenshot container
                    val posterFrame = FrameLayout(host).apply {
                        isFocusable = false
                    }

                    // Main poster
                    poster = android.widget.ImageView(host).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        // The accent fills the poster's background, so it is what shows until a
                        // bitmap is set and around an image that does not cover the view.
                        setBackgroundColor(accent.toInt())
                        isFocusable = false
                        cameraDistance = 8000 * density
                    }
                    posterFrame.addView(poster, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                    // Screenshot overlay (hidden)
                    screenshot = android.widget.ImageView(host).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        visibility = View.INVISIBLE
                        isFocusable = false
                    }
                    posterFrame.addView(screenshot, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                    // Title overlay at bottom
                    title = android.widget.TextView(host).apply {
                        setTextColor(Color.WHITE)
                        setTypeface(null, Typeface.BOLD)
                        textSize = 16f
                        gravity = Gravity.CENTER
                        setPadding((5*density).toInt(), infoH, (5*density).toInt(), infoH)
                        setBackgroundColor(Color.argb(190, 0, 0, 0))
                        maxLines = 2
                        isFocusable = false
                    }
                    posterFrame.addView(title, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

                    card.addView(posterFrame, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

                    subtitle = android.widget.TextView(host)
                    CardViewHolder(card, poster, title, subtitle, screenshot)
                } else {
                    // Horizontal card
                    card = LinearLayout(host).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        val pad = (9 * density).toInt()
                        setPadding(pad, pad, pad, pad)
                        isFocusable = true
                        isFocusableInTouchMode = false
                        setBackgroundResource(R.drawable.bg_focus_item)
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, (154 * density).toInt()).apply {
                            val margin = (5 * density).toInt()
                            setMargins(margin, margin, margin, margin)
                        }
                    }

                    poster = android.widget.ImageView(host).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        setBackgroundColor(accent.toInt())
                        layoutParams = LinearLayout.LayoutParams(
                            (91 * density).toInt(), (136 * density).toInt())
                        isFocusable = false
                    }

                    val textColumn = LinearLayout(host).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding((12 * density).toInt(), 0, (4 * density).toInt(), 0)
                        isFocusable = false
                    }

                    title = android.widget.TextView(host).apply {
                        // The text colors come from the host activity, as in the Kino branch, but
                        // through a getter and a lazy value.
                        setTextColor(host.getTextColor())
                        textSize = 17f
                        setTypeface(null, Typeface.BOLD)
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                    }

                    subtitle = android.widget.TextView(host).apply {
                        setTextColor((host.statusColorLazy.value as Number).toInt())
                        textSize = 12f
                        maxLines = 4
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(0, (7 * density).toInt(), 0, 0)
                    }

                    textColumn.addView(title)
                    textColumn.addView(subtitle)

                    card.addView(poster)
                    card.addView(textColumn, LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                    // As in the Kino branch, a null overlay keeps wide Beltator cards out of the
                    // screenshot cycle.
                    CardViewHolder(card, poster, title, subtitle, null)
                }
            }
        }
    }

    /**
     * Rebinding a reused holder first resets everything the previous item may have left running:
     * poster and screenshot jobs, slide offsets and overlay visibility. It then fills the views
     * and starts image loading.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                // Kino
                val h = holder as SectionViewHolder
                // The cast fails if the list holds a different entry type than this adapter's kind
                // expects.
                val item = items[position] as KinoVideoEntry
                val activity = host as KinoActivity

                // Cancel previous state
                h.posterJob?.cancel()
                h.screenshotJob?.cancel()
                // Cleared so loadKinoScreenshots, which returns while screenshotJob is set, can run
                // for the new item.
                h.screenshotJob = null
                // Emptying the list makes cycleKinoScreenshots skip this card until the new item's
                // screenshots arrive. screenshotIndex is not reset here; loadKinoScreenshots sets
                // it to 0 when it finishes.
                h.screenshots = emptyList<String>()
                h.poster.animate().cancel()
                // Puts a poster that was left mid-slide or pushed off to the left back into place.
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE

                // The activated state is only set on devices that have a touchscreen and are not
                // TV devices, and only for the position equal to activity.focusedIndex. Everywhere
                // else isActivated is false.
                val isFocused = BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity) &&
                        activity.focusedIndex == position
                h.root.isActivated = isFocused
                // posterPath records which image this holder is waiting for. A poster load that
                // finishes later checks it before setting its bitmap.
                h.posterPath = item.thumb
                h.poster.setImageDrawable(null)
                h.title.text = item.title
                h.subtitle.text = item.detail
                // Subtitles are hidden for every expanded card and for wide cards whose detail
                // text is blank.
                h.subtitle.visibility = if (expanded || item.detail.isBlank()) View.GONE else View.VISIBLE
                // The listeners capture the position at bind time. A later move without a rebind
                // leaves them holding the old position.
                h.root.setOnFocusChangeListener(FocusIndexListener(activity, h, position, 0))
                h.root.setOnClickListener(ActivityClickListener(activity, h, position, this, item, 0))

                if (expanded) {
                    // A holder being bound for the first time is usually not attached yet. In that
                    // case the fetch starts from onViewAttachedToWindow instead, and the
                    // screenshotJob guard keeps the two paths from both launching.
                    if (h.root.isAttachedToWindow) loadKinoScreenshots(h, item)
                }
                run {
                    // If the URL does not resolve, this return leaves onBindViewHolder with the
                    // poster cleared and showing only its accent background.
                    val posterUrl = KinoActivity.resolveUrl(activity, item.thumb) ?: return
                    // The cache is read while holding the cache object's own monitor.
                    val cached = synchronized(activity.imageCache) {
                        activity.imageCache[posterUrl]
                    }
                    // On a cache hit the bitmap is set at once and no coroutine is launched.
                    if (cached != null) {
                        h.poster.setImageBitmap(cached)
                    } else {
                        h.posterJob = activity.lifecycleScope.launch {
                            val bitmap = activity.loadImage(item.thumb) ?: return@launch
                            // The holder may have been rebound while the image loaded. The path
                            // check drops a bitmap that belongs to the previous item.
                            if (h.posterPath == item.thumb) h.poster.setImageBitmap(bitmap)
                        }
                    }
                }
            }
            else -> {
                // Beltator
                val h = holder as CardViewHolder
                // The Beltator branch follows the same reset, fill and load order as the Kino
                // branch, using CardViewHolder's field names.
                val item = items[position] as VideoEntry
                val activity = host as BeltatorPlayerActivity

                // Cancel previous state
                h.posterJob?.cancel()
                h.screenshotJob?.cancel()
                h.screenshotJob = null
                h.screenshots = emptyList<String>()
                h.poster.animate().cancel()
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE

                val isFocused = BeltatorUtils.hasTouchscreen(activity) && !BeltatorUtils.isTvDevice(activity) &&
                        activity.focusedIndex == position
                h.container.isActivated = isFocused
                h.posterPath = item.thumb
                h.poster.setImageDrawable(null)
                h.titleView.text = item.title
                h.subtitleView.text = item.detail
                h.subtitleView.visibility = if (expanded || item.detail.isBlank()) View.GONE else View.VISIBLE
                h.container.setOnFocusChangeListener(FocusIndexListener(activity, h, position, 1))
                h.container.setOnClickListener(ActivityClickListener(activity, h, position, this, item, 1))

                if (expanded) {
                    if (h.container.isAttachedToWindow) loadBeltatorScreenshots(h, item)
                }
                run {
                    // A URL that does not resolve ends the bind here, as in the Kino branch.
                    val posterUrl = BeltatorPlayerActivity.resolveUrl(activity, item.thumb) ?: return
                    val cached = synchronized(activity.imageCache) {
                        activity.imageCache[posterUrl] as Bitmap?
                    }
                    if (cached != null) {
                        h.poster.setImageBitmap(cached)
                    } else {
                        h.posterJob = activity.lifecycleScope.launch {
                            // The static loader returns an untyped result, so it is cast to
                            // Bitmap, and null ends the coroutine without touching the view.
                            val bitmap = BeltatorPlayerActivity.loadImage(activity, item.thumb) as Bitmap? ?: return@launch
                            if (h.posterPath == item.thumb) h.poster.setImageBitmap(bitmap)
                        }
                    }
                }
            }
        }
    }

    /**
     * The cycling loop is shared by the whole adapter, so it stops when the adapter leaves its
     * RecyclerView. attachedHolders is emptied along with it.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Both kinds do the same thing here. Setting cycleJob to null lets a later start call
        // launch a fresh loop if the adapter is attached again.
        when (kind) {
            0 -> {
                cycleJob?.cancel()
                cycleJob = null
                attachedHolders.clear()
            }
            else -> {
                cycleJob?.cancel()
                cycleJob = null
                attachedHolders.clear()
            }
        }
    }

    /**
     * Only expanded cards join the cycling set. bindingAdapterPosition can be -1 here, and
     * getOrNull then gives null, so no screenshot fetch starts.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                val h = holder as SectionViewHolder
                // Wide holders are never added to the set, so the loop never touches them.
                if (!expanded) return
                attachedHolders.add(h)
                val item = items.getOrNull(h.bindingAdapterPosition) as KinoVideoEntry?
                if (item != null) loadKinoScreenshots(h, item)
                // The start call returns at once if a loop is already running, so calling it on
                // every attach launches at most one loop.
                startKinoCycling()
            }
            else -> {
                val h = holder as CardViewHolder
                if (!expanded) return
                attachedHolders.add(h)
                val item = items.getOrNull(h.bindingAdapterPosition) as VideoEntry?
                if (item != null) loadBeltatorScreenshots(h, item)
                startBeltatorCycling()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                val h = holder as SectionViewHolder
                // Removed first so the next tick of the loop no longer picks this holder.
                attachedHolders.remove(h)
                h.screenshotJob?.cancel()
                // Nulled so the screenshot fetch can run again on reattach.
                h.screenshotJob = null
                h.posterJob?.cancel()
                h.posterJob = null
                // Cancelling the animations and resetting the offsets means a card detached
                // mid-slide comes back showing its poster.
                h.poster.animate().cancel()
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE
            }
            else -> {
                val h = holder as CardViewHolder
                attachedHolders.remove(h)
                h.screenshotJob?.cancel()
                h.screenshotJob = null
                h.posterJob?.cancel()
                h.posterJob = null
                h.poster.animate().cancel()
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                val h = holder as SectionViewHolder
                // A recycled holder also drops its poster image and path, so nothing from the
                // previous item shows before the next bind.
                attachedHolders.remove(h)
                attachedHolders.remove(h)
                h.screenshotJob?.cancel()
                h.screenshotJob = null
                h.posterJob?.cancel()
                h.posterJob = null
                // Reset together with the poster job cancel, so nothing left from the previous
                // item is tied to this holder.
                h.posterPath = ""
                h.poster.animate().cancel()
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE
                h.poster.setImageDrawable(null)
            }
            else -> {
                val h = holder as CardViewHolder
                attachedHolders.remove(h)
                attachedHolders.remove(h)
                h.screenshotJob?.cancel()
                h.screenshotJob = null
                h.posterJob?.cancel()
                h.posterJob = null
                h.posterPath = ""
                h.poster.animate().cancel()
                h.poster.translationX = 0f
                h.overlay?.animate()?.cancel()
                h.overlay?.visibility = View.INVISIBLE
                h.poster.setImageDrawable(null)
            }
        }
    }

    /**
     * One loop per adapter, guarded by cycleJob. Every 5000 ms it slides each attached expanded
     * card in turn. It ends only when cancelled or when the activity's lifecycle scope ends.
     */
    fun startKinoCycling() {
        if (!expanded) return
        // A loop that is already running is reused. cycleJob only returns to null in
        // onDetachedFromRecyclerView.
        if (cycleJob != null) return
        val activity = host as KinoActivity
        // lifecycleScope ties the loop to the activity's lifecycle and runs it on the main thread,
        // where the views and attachedHolders are touched.
        cycleJob = activity.lifecycleScope.launch {
            while (true) {
                kotlinx.coroutines.delay(5000L)
                // Iterates a copy because cycleKinoScreenshots suspends, and attach or detach may
                // change attachedHolders meanwhile.
                for (holder in attachedHolders.toList()) {
                    cycleKinoScreenshots(this@CarouselAdapter, holder as SectionViewHolder)
                }
            }
        }
    }

    /**
     * Same loop as startKinoCycling for BeltatorPlayerActivity holders.
     */
    fun startBeltatorCycling() {
        if (!expanded) return
        if (cycleJob != null) return
        val activity = host as BeltatorPlayerActivity
        cycleJob = activity.lifecycleScope.launch {
            while (true) {
                kotlinx.coroutines.delay(5000L)
                for (holder in attachedHolders.toList()) {
                    cycleBeltatorScreenshots(this@CarouselAdapter, holder as CardViewHolder)
                }
            }
        }
    }

    /**
     * Fetches the screenshot list once per holder attachment. Wide adapters, items with a blank
     * sectionId and a Kino host that is in the player start no fetch.
     */
    fun loadKinoScreenshots(holder: SectionViewHolder, item: KinoVideoEntry) {
        if (!expanded || item.sectionId.isBlank()) return
        // screenshotJob is never set back to null when the fetch completes. The list is therefore
        // fetched only once until bind, detach or recycle clears the job.
        if (holder.screenshotJob != null) return
        val activity = host as KinoActivity
        if (activity.inPlayer) return
        holder.screenshotJob = activity.lifecycleScope.launch {
            // Screenshots for the slide cycle
            val screenshots = activity.loadScreenshots(item.sectionId)
            holder.screenshots = screenshots
            // Indexing restarts at 0, so the first slide tries the screenshot at index 1 first.
            holder.screenshotIndex = 0
            // Starts the loop in case it is not running yet. The cycleJob guard turns this into
            // nothing when a loop is already active.
            startKinoCycling()
        }
    }

    /**
     * Same as loadKinoScreenshots, gated on isPlaybackActive instead of inPlayer.
     */
    fun loadBeltatorScreenshots(holder: CardViewHolder, item: VideoEntry) {
        if (!expanded || item.sectionId.isBlank()) return
        if (holder.screenshotJob != null) return
        val activity = host as BeltatorPlayerActivity
        if (activity.isPlaybackActive) return
        holder.screenshotJob = activity.lifecycleScope.launch {
            // Screenshots for the slide cycle
            val screenshots = BeltatorPlayerActivity.loadItems(activity, item.sectionId)
            holder.screenshots = screenshots
            holder.screenshotIndex = 0
            startBeltatorCycling()
        }
    }
}
