/*
 * Loads guide data off the main thread and, when it holds any programs, installs it as the host's
 * data source, as PlaylistStore's data and as the adapter's data, then reselects a channel. An
 * empty result changes nothing.
 */
package app.ui

import eu.belvavo.app.GuideActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GuideChannelLoader(
    private val host: GuideActivity,
    private val channelUrl: String?,
) {
    suspend fun load() {
        val epgData = withContext(Dispatchers.IO) { EpgRepository.load(host, host.channelData.epgUrls) }
        if (epgData != EpgData.EMPTY && !(epgData.programsByChannelId as Map<*, *>).isEmpty()) {
            host.dataSource = epgData
            PlaylistStore.epgData = epgData
            host.channelAdapter.setData(epgData)

            val matchingChannel = host.visibleChannels.firstOrNull { it.url == channelUrl }
            val current = host.currentChannel
            // The first visible channel with the given url wins; otherwise the current
            // channel is used.
            val toPlay = matchingChannel ?: current

            if (toPlay != null) {
                val visibleIndex = host.visibleChannels.indexOf(toPlay)
                // A channel that isn't among the visible ones is selected with index 0.
                host.selectChannel(toPlay, if (visibleIndex < 0) 0 else visibleIndex)
            }
        }
    }
}
