/*
 * Waits out the debounce, fetches suggestions, and applies them only if the query and type are
 * still the ones requested.
 */
package app.evnolin.streamer.feature.catalog

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Fetches fresh autocomplete results and applies them if still current. */
internal suspend fun refreshSuggestions(
    viewModel: VodDiscoverViewModel,
    debounceMs: Long,
    query: String,
    type: String,
) {
    if (debounceMs > 0) delay(debounceMs)
    // A failed request leaves the current suggestions untouched.
    val result = runCatching { viewModel.backend.getVodSuggestions(query, type) }.getOrNull() ?: return
    val currentType = viewModel.mutableState.value.filter.type
    // The stored query is trimmed before the comparison; a later keystroke or type change discards
    // this stale result.
    if (viewModel.mutableState.value.query.trim() == query && currentType == type) {
        viewModel.mutableState.update {
            it.copy(suggestions = VodDiscoverViewModel.filterSuggestionsForType(result.results, currentType))
        }
    }
}
