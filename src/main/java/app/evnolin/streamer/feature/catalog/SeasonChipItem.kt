/*
 * Draws one season chip in a lazy list, given the item's index. The composer-level invoke first
 * records in a bit mask whether the scope and the index changed. It then either composes the chip
 * inside a replace group or skips to the group end. Inside the group it looks up the season at
 * that index and marks the chip selected when its seasonNumber equals state.tmdbSeasonNumber. It
 * keeps the click lambda in the composer's remembered slot, and that lambda reports the season
 * number through onSelectSeason. Only the chip at index 0 receives firstSeasonFocus.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import app.evnolin.streamer.core.network.TmdbSeasonSummaryDto

/**
 * items, state and the callbacks are fixed when the instance is built. itemIndex must be a valid
 * position in items, or the list lookup throws IndexOutOfBoundsException.
 */
class SeasonChipItem(
    private val items: List<TmdbSeasonSummaryDto>,
    private val state: DetailUiState,
    private val onSelectSeason: (Int) -> Unit,
    private val firstSeasonFocus: FocusRequester?,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("RestrictedApi", "UNCHECKED_CAST")
    override fun invoke(
        item: LazyItemScope,
        itemIndex: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Bits 0x6 of changed describe the scope argument. When the caller left them at zero, the
        // composer is asked, and 0x4 means changed while 0x2 means unchanged.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(item)) 0x4 else 0x2
        }
        // Bits 0x30 do the same for the index: 0x20 means changed and 0x10 means unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(itemIndex)) 0x20 else 0x10
        }
        // Skip the chip when neither the scope nor the index changed.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            val season = items[itemIndex]
            composer.startReplaceGroup(-1183545234)
            sourceInformation(
                composer,
                "CN(idx,s)*759@34418L34,760@34490L90,757@34287L458:DetailScreens.kt#s9l64y",
            )
            // With tmdbSeasonNumber 2, only the chip whose season has seasonNumber 2 is drawn
            // selected, and every other chip is drawn unselected.
            val selected = season.seasonNumber == state.tmdbSeasonNumber
            sourceInformationMarkerStart(composer, -453817107, "CC(remember):DetailScreens.kt#9igjgp")
            // Reuse the click handler until the callback or the season changes.
            val invalid = composer.changed(onSelectSeason) or composer.changed(season)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onSelectSeason(season.seasonNumber) }
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            FilterChip(
                selected = selected,
                onClick = onClick,
                label = { Text(season.name) },
                modifier = if (itemIndex == 0 && firstSeasonFocus != null) {
                    Modifier.focusRequester(firstSeasonFocus)
                } else {
                    Modifier
                },
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
