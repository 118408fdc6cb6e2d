/*
 * Draws one related-title card in a lazy list. The card at itemIndex is drawn through
 * TmdbRelatedHorizontalCard. Its remembered click handler opens a ContentTarget.TmdbDetail built
 * from the card's mediaType and id.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.evnolin.streamer.core.network.TmdbRelatedCardDto
import app.evnolin.streamer.feature.navigation.ContentTarget

class RelatedCardItem(
    private val items: List<TmdbRelatedCardDto>,
    private val onOpenTarget: (ContentTarget) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        itemIndex: Int,
    ) {
        val related = items[itemIndex]
        // Reuse the open handler until the callback or the card changes.
        val onClick = remember(onOpenTarget, related) {
            { onOpenTarget(ContentTarget.TmdbDetail(related.mediaType, related.id)) }
        }
        // The card is always drawn unselected, and every click opens the detail target for
        // that card.
        TmdbRelatedHorizontalCard(related, false, onClick)
    }
}
