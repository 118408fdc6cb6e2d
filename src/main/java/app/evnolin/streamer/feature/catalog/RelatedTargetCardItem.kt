/*
 * Draws one related-title card and highlights the card that matches the target already shown. A
 * card is selected only when both its id and its mediaType equal the target's. Its remembered
 * click handler opens the card's detail target unless the card is selected. The handler is
 * rebuilt when selection, the callback or the card instance changes.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.evnolin.streamer.core.network.TmdbRelatedCardDto
import app.evnolin.streamer.feature.navigation.ContentTarget

class RelatedTargetCardItem(
    private val items: List<TmdbRelatedCardDto>,
    private val target: ContentTarget.TmdbDetail,
    private val onOpenTarget: (ContentTarget) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        itemIndex: Int,
    ) {
        val related = items[itemIndex]
        // The card of the title currently shown is highlighted.
        val selected = related.id == target.tmdbId && related.mediaType == target.mediaType
        // selected is part of the key because the stored lambda captures it. Without it, a
        // card that stops being the current title would keep ignoring clicks.
        val onClick = remember(selected, onOpenTarget, related) {
            {
                // Clicking the highlighted card does nothing, so the title already shown is never
                // opened again. A card with the same id but a different mediaType is not selected,
                // so clicking it still opens a target.
                if (!selected) {
                    onOpenTarget(ContentTarget.TmdbDetail(related.mediaType, related.id))
                }
            }
        }
        TmdbRelatedHorizontalCard(related, selected, onClick)
    }
}
