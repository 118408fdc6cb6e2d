/*
 * Immutable state for a context menu opened on one home media item. It holds the catalog row it
 * came from, playlist memberships with their loading and error state, and a busy flag.
 * catalogIndex and catalogCount default to -1 and 0.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.navigation.ContentTarget

data class HomeContextMenuState(
    val item: HomeMediaDto,
    val isContinueWatching: Boolean,
    val rowKey: String? = null,
    val catalogId: Int? = null,
    val catalogName: String? = null,
    val catalogIndex: Int = -1,
    val catalogCount: Int = 0,
    val target: ContentTarget? = null,
    val playlistsLoading: Boolean = false,
    val actionBusy: Boolean = false,
    val playlistError: String? = null,
    val memberships: List<HomePlaylistMembership> = emptyList(),
    val isRecommendation: Boolean = false,
)
