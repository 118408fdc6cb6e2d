/*
 * Draws one related-title card in a lazy list. It first folds into a dirty mask whether the scope
 * and the index changed, then composes the card or skips to the group end. The card at itemIndex
 * is drawn through TmdbRelatedHorizontalCard. Its remembered click handler opens a
 * ContentTarget.TmdbDetail built from the card's id and mediaType.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import app.evnolin.streamer.core.network.TmdbRelatedCardDto
import app.evnolin.streamer.feature.navigation.ContentTarget

class RelatedCardItem(
    private val items: List<TmdbRelatedCardDto>,
    private val onOpenTarget: (ContentTarget) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("RestrictedApi", "UNCHECKED_CAST")
    override fun invoke(
        item: LazyItemScope,
        itemIndex: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // When the caller left the 0x6 bits unset, 0x4 marks the scope changed and 0x2 marks it
        // unchanged.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(item)) 0x4 else 0x2
        }
        // When the 0x30 bits are unset, the index is marked 0x20 if changed and 0x10 if unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(itemIndex)) 0x20 else 0x10
        }
        // Skip the card when neither the scope nor the index changed.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val related = items[itemIndex]
            composer.startReplaceGroup(-1975122500)
            sourceInformation(composer, "CN(related)*972@44604L146,969@44460L313:DetailScreens.kt#s9l64y")
            sourceInformationMarkerStart(composer, 74838144, "CC(remember):DetailScreens.kt#9igjgp")
            // Reuse the open handler until the callback or the card changes.
            val invalid = composer.changed(onOpenTarget) or composer.changedInstance(related)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onOpenTarget(ContentTarget.TmdbDetail(related.id, related.mediaType)) }
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The card is always drawn unselected, and every click opens the detail target for
            // that card.
            TmdbRelatedHorizontalCard(related, false, onClick)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
