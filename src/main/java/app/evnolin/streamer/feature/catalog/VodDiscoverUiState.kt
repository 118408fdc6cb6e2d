/*
 * Holds the immutable state of the discover screen: the active filter, genre and locale context,
 * the query with its suggestions, and results from two separately paged sources, local items and
 * TMDB items, each with its own paging and loading flags.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.CatalogGenreDto
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.core.network.VodSuggestionItemDto

/**
 * The defaults describe an empty screen: local paging starts at page 1 while tmdbPage and
 * tmdbTotalPages start at 0, and every list is empty.
 */
data class VodDiscoverUiState(
    val filter: VodDiscoverFilter = VodDiscoverFilter(),
    val genres: List<CatalogGenreDto> = emptyList(),
    val userCountry: String? = null,
    val preferredLanguages: List<String> = emptyList(),
    val searchCountries: List<String>? = null,
    val searchLanguages: List<String>? = null,
    val hasTmdb: Boolean = false,
    val canContinueToTmdb: Boolean = false,
    val query: String = "",
    val suggestions: List<VodSuggestionItemDto> = emptyList(),
    val localItems: List<VodDiscoverItemDto> = emptyList(),
    val tmdbItems: List<VodDiscoverItemDto> = emptyList(),
    val localPage: Int = 1,
    val localHasMore: Boolean = false,
    val loadingMoreLocal: Boolean = false,
    val tmdbPage: Int = 0,
    val tmdbTotalPages: Int = 0,
    val tmdbLoaded: Boolean = false,
    val loadingTmdb: Boolean = false,
    val localSettled: Boolean = false,
    val totalResults: Int = 0,
    val loading: Boolean = false,
    val error: String? = null,
    val contextMenu: VodContextMenuState? = null,
    val notice: String? = null,
) {
    /**
     * The list is rebuilt on each read, local results first: with 20 local and 5 TMDB items,
     * indices 0 to 19 are local and 20 to 24 are TMDB, and items found in both lists appear twice.
     */
    val items: List<VodDiscoverItemDto>
        get() = localItems + tmdbItems
}
