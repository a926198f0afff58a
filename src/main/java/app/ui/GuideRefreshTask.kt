/*
 * Refreshes guide data and schedules another attempt an hour later unless every source is fresh.
 * When the result has programs, it installs the data and reselects a channel the same way the
 * initial loader does. A result without programs reports failure only while the EPG timer is
 * running. Any exception reports failure and always posts a retry an hour later.
 */
package app.ui

import eu.belvavo.app.GuideActivity
import eu.belvavo.app.R

class GuideRefreshTask(
    private val host: GuideActivity,
    private val forceRefresh: Boolean,
    private val channelUrl: String?,
) {
    suspend fun run() {
        try {
            val refreshResult = EpgLoader.loadEpg(host, host.channelData.epgUrls, forceRefresh).await() as EpgData
            val statuses = EpgRepository.sourceStatuses(host, host.channelData.epgUrls)
            // With no source statuses, allFresh is false, so a refresh is still scheduled.
            val allFresh = statuses.isNotEmpty() && statuses.all { (it as SourceCacheStatus).fresh }
            // Schedule another refresh in an hour unless every source is already fresh.
            if (!allFresh) {
                host.mainHandler.postDelayed(GuideRunnable(host, 1), 3_600_000)
            }

            if (refreshResult != EpgData.EMPTY && !(refreshResult.programsByChannelId as Map<*, *>).isEmpty()) {
                host.dataSource = refreshResult
                PlaylistStore.epgData = refreshResult
                host.channelAdapter.setData(refreshResult)

                val matchingChannel = host.visibleChannels.firstOrNull { it.url == channelUrl }
                val current = host.currentChannel
                // The first visible channel whose url equals channelUrl is chosen, otherwise the
                // current channel.
                val toPlay = matchingChannel ?: current
                if (toPlay != null) {
                    val visibleIndex = host.visibleChannels.indexOf(toPlay)
                    host.selectChannel(toPlay, if (visibleIndex < 0) 0 else visibleIndex)
                }
                // Success is reported here, and the early return skips the failure report below.
                GuideActivity.onEpgFetchFinished(host, true)
                return
            }

            if (host.epgTimerRunning) {
                GuideActivity.onEpgFetchFinished(host, false)
            }
        } catch (e: Exception) {
            // The error text is shown only while no guide data is installed, so a failed refresh
            // leaves a guide that is already on screen in place.
            if (host.dataSource == EpgData.EMPTY) {
                host.binding.statusText.text = host.getString(R.string.epg_error_prefix, e.message ?: host.getString(R.string.epg_error_generic))
            }
            GuideActivity.onEpgFetchFinished(host, false)
            host.mainHandler.postDelayed(GuideRunnable(host, 2), 3_600_000)
        }
    }
}
