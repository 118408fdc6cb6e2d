/*
 * Draws one episode chip in a lazy list. It first folds into a dirty mask whether the scope and
 * the index changed, then composes or skips. When it composes, it looks up the episode at
 * itemIndex and marks the chip selected if its episodeNumber equals state.tmdbEpisodeNumber. A
 * remembered lambda reports the episode number through onSelectEpisode. The same handler object
 * survives recompositions until the callback or the episode changes.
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

import app.evnolin.streamer.core.network.TmdbEpisodeDto

/**
 * itemIndex must be a valid position in items, or the lookup throws IndexOutOfBoundsException.
 */
class EpisodeChipItem(
    private val items: List<TmdbEpisodeDto>,
    private val state: DetailUiState,
    private val onSelectEpisode: (Int) -> Unit,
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
        // The 0x6 bits hold the scope's change state: 0x4 means changed and 0x2 means unchanged.
        // The composer is asked only when the caller left them unset.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(item)) 0x4 else 0x2
        }
        // The 0x30 bits hold the index's change state: 0x20 means changed and 0x10 means
        // unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(itemIndex)) 0x20 else 0x10
        }
        // Skip the chip when neither the scope nor the index changed.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val episode = items[itemIndex]
            composer.startReplaceGroup(1344285486)
            sourceInformation(
                composer,
                "CN(ep)*776@35469L37,777@35548L43,774@35327L295:DetailScreens.kt#s9l64y",
            )
            // If state.tmdbEpisodeNumber is 3, only the chip for episode 3 shows as selected.
            val selected = episode.episodeNumber == state.tmdbEpisodeNumber
            sourceInformationMarkerStart(composer, 1290294323, "CC(remember):DetailScreens.kt#9igjgp")
            // Reuse the click handler until the callback or the episode changes.
            val invalid = composer.changed(onSelectEpisode) or composer.changed(episode)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onSelectEpisode(episode.episodeNumber) }
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            FilterChip(
                selected = selected,
                onClick = onClick,
                label = {
                    val episodeNumber = episode.episodeNumber
                    Text("Avsnitt $episodeNumber")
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
