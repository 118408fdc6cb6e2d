/*
 * Handles a chosen search suggestion by first clearing the suggestion list, then either narrowing
 * the discover filter to a person or opening a detail screen for the title.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodSuggestionItemDto
import app.evnolin.streamer.feature.navigation.ContentTarget

internal class SuggestionSelectAction(
    private val onClearSuggestions: () -> Unit,
    private val item: VodSuggestionItemDto,
    private val onApplyFilter: (VodDiscoverFilter) -> Unit,
    private val filter: VodDiscoverFilter,
    private val onOpenTarget: (ContentTarget) -> Unit
) : () -> Unit {
    override fun invoke() {
        onClearSuggestions()
        // Person results become a person filter. Any other media type opens as a movie unless it
        // is exactly "tv", and that includes an unknown or null type.
        if (item.mediaType == "person") {
            onApplyFilter(
                filter.copy(
                    personId = item.id,
                    personName = item.name
                )
            )
        } else {
            onOpenTarget(
                ContentTarget.TmdbDetail(
                    mediaType = if (item.mediaType == "tv") "tv" else "movie",
                    tmdbId = item.id
                )
            )
        }
    }
}
