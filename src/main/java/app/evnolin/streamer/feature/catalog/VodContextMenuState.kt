/*
 * Holds context-menu state for one discover item: its navigation target, loading and busy flags,
 * an optional playlist error and its playlist memberships, starting out as loading.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.feature.navigation.ContentTarget

data class VodContextMenuState(
    val item: VodDiscoverItemDto,
    val target: ContentTarget,
    val playlistsLoading: Boolean = true,
    val actionBusy: Boolean = false,
    val playlistError: String? = null,
    val memberships: List<VodPlaylistMembership> = emptyList(),
)
