/*
 * Draws one related-title card and highlights the card that matches the target already shown. It
 * computes change bits for the scope and the index, then composes or skips. A card is selected
 * only when both its id and its mediaType equal the target's. Its remembered click handler opens
 * the card's detail target unless the card is selected. The handler is rebuilt when selection, the
 * callback or the card instance changes.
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

class RelatedTargetCardItem(
    private val items: List<TmdbRelatedCardDto>,
    private val target: ContentTarget.TmdbDetail,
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
        // When the caller left the 0x6 bits unset, the scope is marked 0x4 if changed and 0x2 if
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
            composer.startReplaceGroup(-743827539)
            sourceInformation(composer, "CN(part)*945@43454L220,942@43309L388:DetailScreens.kt#s9l64y")
            // The card of the title currently shown is highlighted.
            val selected = related.id == target.tmdbId && related.mediaType == target.mediaType
            sourceInformationMarkerStart(composer, -1270912885, "CC(remember):DetailScreens.kt#9igjgp")
            // selected is part of the check because the stored lambda captures it. Without it, a
            // card that stops being the current title would keep ignoring clicks.
            val invalid = composer.changed(selected) or composer.changed(onOpenTarget) or
                composer.changedInstance(related)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // Clicking the highlighted card does nothing, so the title already shown is never
                // opened again. A card with the same id but a different mediaType is not selected,
                // so clicking it still opens a target.
                remembered = {
                    if (!selected) {
                        onOpenTarget(ContentTarget.TmdbDetail(related.id, related.mediaType))
                    }
                }
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            TmdbRelatedHorizontalCard(related, selected, onClick)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
