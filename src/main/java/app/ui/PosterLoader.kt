/*
 * Gathers screenshot URLs for a Kino entry and merges them with the entry's own thumb. It shows
 * the first candidate that loads in the holder, then starts the adapter's cycling. The thumb
 * captured at the start is compared with holder.posterPath after each slow step, so a holder
 * rebound to another entry is left untouched.
 */
package app.ui

import android.graphics.Bitmap
import eu.belvavo.app.KinoActivity

// ─── Poster loading ───────────────────────────────────────────────────────

class PosterLoader(
    private val activity: KinoActivity,
    private val source: KinoVideoEntry,
    private val holder: SectionViewHolder,
    private val adapter: CarouselAdapter) {

    suspend fun load() {
        val thumb = source.thumb
        val root = holder.root
        val fetchedItems = KinoActivity.loadScreenshots(activity, source.sectionId)
        // The holder may have been recycled or detached during the fetch, in which case nothing is
        // stored on it.
        if (holder.posterPath != thumb || !root.isAttachedToWindow) return
        val manualThumb = thumb.takeIf { it.isNotBlank() }
        // The manual thumb goes last and distinct drops duplicates, so a thumb already in the
        // fetched list keeps its earlier position.
        val candidates = (fetchedItems + listOfNotNull(manualThumb)).distinct()
        holder.screenshots = candidates
        holder.screenshotIndex = 0
        var firstCached: android.graphics.Bitmap? = null
        var firstCachedIdx = 0
        // Tries candidates in order and stops at the first one that loads; the index is kept so
        // cycling resumes from it.
        for (idx in candidates.indices) {
            val cached = KinoActivity.loadImage(activity, candidates[idx])
            if (cached != null) { firstCached = cached; firstCachedIdx = idx; break }
        }
        // This repeats the rebinding and attachment check because image loading can take time.
        if (firstCached != null && root.isAttachedToWindow && holder.posterPath == thumb) {
            holder.poster.setImageBitmap(firstCached)
            holder.screenshotIndex = firstCachedIdx
        }
        // Cycling starts even when no candidate loaded.
        adapter.startKinoCycling()
    }
}
