/*
 * Fetches an XML listing off the main thread, turns its elements into VideoEntry tiles according
 * to request.kind, sorts them and installs a new grid RecyclerView in the activity. Kind 0 yields
 * library tiles backed by PlaybackTask. Kinds 1 and 2 yield MetadataLoader entries. Any other kind
 * yields one play entry per media Part. requestId is compared with activity.loadRequestId both
 * after the fetch and on failure, so a superseded load changes no UI. After the view is added, a
 * CarouselTask is posted to it; any exception is shown in statusView and makes the header visible.
 */
package app.ui

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.belvavo.app.R
import eu.belvavo.app.BeltatorPlayerActivity
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tasks.CarouselTask

class LibraryLoader(private val requestId: Int, private val activity: BeltatorPlayerActivity, private val request: ScreenInfo) {

    suspend fun load() {
        try {
            val doc = withContext(Dispatchers.IO) { BeltatorPlayerActivity.fetchXml(activity, request.path) }
            // A newer load has changed loadRequestId, or the activity is closing, so this result
            // is dropped before it touches any view.
            if (requestId != activity.loadRequestId || activity.isFinishing) return
            val entries = ArrayList<VideoEntry>()
            when {
                request.kind == 0 -> {
                    // Directory elements of type movie or show, except the one with key "44".
                    for (dir in (BeltatorPlayerActivity.toElementList(activity, doc.getElementsByTagName("Directory"))).filter { it.getAttribute("key") != "44" && it.getAttribute("type") in listOf("movie", "show") }) {
                        val dKey = dir.getAttribute("key")
                        val dTitle = dir.getAttribute("title")
                        val dThumb = dir.getAttribute("thumb")
                        entries.add(VideoEntry(dTitle, "", dThumb, PlaybackTask(activity, dKey, dTitle, 3), dKey))
                    }
                }
                request.kind == 1 || request.kind == 2 -> {
                    // Kinds 1 and 2: Directory and Video elements
                    val dirs = BeltatorPlayerActivity.toElementList(activity, doc.getElementsByTagName("Directory"))
                    val videos = BeltatorPlayerActivity.toElementList(activity, doc.getElementsByTagName("Video"))
                    // Directories come before videos here, but the order does not matter because
                    // the sort below reorders everything.
                    for (el in (dirs + videos)) {
                        val eKey = el.getAttribute("ratingKey")
                        val eTitle = el.getAttribute("title")
                        // Elements lacking either a ratingKey or a title produce no tile.
                        if (eKey.isBlank() || eTitle.isBlank()) continue
                        // Every Directory counts as a container, and so does a Video whose type is
                        // show or season.
                        val elIsContainer = el.tagName == "Directory" || el.getAttribute("type") in listOf("show", "season")
                        val eSummary = el.getAttribute("summary")
                        // Blank parts are dropped before joining, so year "1999" with an empty
                        // summary gives just "1999", with no dangling separator.
                        val eDetail = listOf(el.getAttribute("year"), eSummary).filter { it.isNotBlank() }.joinToString("  •  ")
                        // Falls back to the art attribute when thumb is blank.
                        val eThumb = el.getAttribute("thumb").ifBlank { el.getAttribute("art") }
                        entries.add(VideoEntry(eTitle, eDetail, eThumb, MetadataLoader(elIsContainer, activity, eKey, eTitle, 1), ""))
                    }
                }
                else -> {
                    // Other kinds: one play entry per media Part
                    val video = BeltatorPlayerActivity.toElementList(activity, doc.getElementsByTagName("Video")).firstOrNull()
                    val mSummary  = video?.getAttribute("summary")   ?: ""
                    val mYear     = video?.getAttribute("year")      ?: ""
                    // Converts milliseconds to whole minutes by integer division: 5,400,000 gives
                    // "90", and 59,999 gives "0". A missing or non-numeric value gives "".
                    val mDuration = video?.getAttribute("duration")?.toLongOrNull()
                                        ?.let { (it / 60000).toString() } ?: ""
                    val mDetail = listOf(mYear,
                        if (mDuration.isNotBlank()) activity.getString(R.string.min_suffix, mDuration) else "",
                        mSummary).filter { it.isNotBlank() }.joinToString("  •  ")
                    BeltatorPlayerActivity.toElementList(activity, doc.getElementsByTagName("Part"))
                        .forEach { part ->
                            val partId = part.getAttribute("id")
                            // Parts without an id are skipped, so a video with no usable Part
                            // yields no entries.
                            if (partId.isBlank()) return@forEach
                            val playLabel = activity.getString(R.string.play_prefix, request.title)
                            val playThumb = video?.getAttribute("thumb") ?: ""
                            entries.add(VideoEntry(playLabel, mDetail, playThumb, PlaybackTask(activity, partId, request, 4), ""))
                        }
                }
            }
            val collator = Collator.getInstance(Locale.forLanguageTag("sk-SK"))
            // PRIMARY strength compares base letters only, so case and accent differences do not
            // affect the order.
            collator.strength = Collator.PRIMARY
            val sortedEntries = entries.sortedWith(VideoEntryComparator(1, collator))
            // The count shown is the number of tiles actually built, after filtering.
            activity.statusView.text = "${request.title} (${sortedEntries.size})"
            val rv = RecyclerView(activity)
            // Movie/Show tiles: 2 per row in portrait, 5 per row in landscape.
            // Other tiles: single column (portrait), 2 columns (landscape).
            val isPortrait = rv.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // For example, kind 0 in landscape uses 5 columns, while kind 2 in portrait uses 1.
            val spanCount = when {
                request.kind == 0 -> if (isPortrait) 2 else 5
                isPortrait -> 1
                else -> 2
            }
            rv.layoutManager = GridLayoutManager(activity, spanCount)
            // The RecyclerView itself takes focus only if no child wants it.
            rv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            rv.adapter = CarouselAdapter(activity, sortedEntries, request.kind == 0)
            activity.recyclerView = rv
            activity.rootLayout.addView(rv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            // Posting queues the carousel task on the view's message queue, so it runs only after
            // the view has been added above.
            rv.post(CarouselTask(requestId, activity, rv, request, sortedEntries, 5))
        } catch (e: Exception) {
            // Only the request id is checked here, so an error is still reported while the
            // activity is finishing.
            if (requestId != activity.loadRequestId) return
            activity.statusView.text = activity.getString(R.string.error_prefix, e.message ?: "")
            activity.headerLayout.visibility = View.VISIBLE
        }
    }
}
