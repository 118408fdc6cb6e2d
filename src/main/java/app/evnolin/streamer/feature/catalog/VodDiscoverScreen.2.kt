/*
 * Adds the filter chip items to the discover screen's lazy row, each item shown only when its
 * filter or capability applies. Menu chips open menus by setting MutableState flags that the
 * caller passes in. Clear buttons send a changed filter through onFilterChange via the clear
 * helpers. The type and genre chips both pass a flag to filterButtonModifier that marks whichever
 * of them is first.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton

// Filter chips shown in the LazyRow above the discover grid.
private fun LazyListScope.vodDiscoverFilterChips(
    showTypeFilter: Boolean,
    uiState: VodDiscoverUiState,
    filter: VodDiscoverFilter,
    typeMenuOpen: MutableState<Boolean>,
    requester: FocusRequester?,
    modifier: Modifier,
    genreMenuOpen: MutableState<Boolean>,
    secondTmdbChipState: MutableState<Boolean>,
    secondTmdbChipLabel: String,
    thirdTmdbChipState: MutableState<Boolean>,
    thirdTmdbChipLabel: String,
    fourthTmdbChipState: MutableState<Boolean>,
    trailingChipState: MutableState<Boolean>,
    onClearSearch: () -> Unit,
    onFilterChange: (VodDiscoverFilter) -> Unit
) {
    if (showTypeFilter) {
        item {
            // "movie" and "tv" get their own labels; any other type value, including null, falls
            // back to the "all" label.
            val typeLabel = stringResource(
                when (filter.type) {
                    "movie" -> R.string.media_type_movies
                    "tv" -> R.string.media_type_series_plural
                    else -> R.string.media_type_all
                }
            )
            // Remembered with no keys, so the click lambda keeps the same identity across
            // recompositions; it only sets the flag that typeMenuOpen holds.
            val onOpenTypeMenu = remember { { typeMenuOpen.value = true } }
            // The type chip is always the first chip when it is shown.
            AppOutlinedButton(
                onClick = onOpenTypeMenu,
                modifier = filterButtonModifier(requester, modifier, true),
            ) { Text(stringResource(R.string.vod_filter_type, typeLabel)) }
        }
    }
    // The genre chip and the three other TMDB chips are added together or not at all, so without
    // TMDB the trailing chip comes right after the type chip.
    if (uiState.hasTmdb) {
        item {
            GenreFilterChip(uiState, showTypeFilter, filter, genreMenuOpen, requester, modifier)
        }
        item {
            SecondTmdbFilterChip(modifier, secondTmdbChipState, filter, secondTmdbChipLabel)
        }
        item {
            ThirdTmdbFilterChip(modifier, thirdTmdbChipState, filter, thirdTmdbChipLabel)
        }
        item {
            FourthTmdbFilterChip(filter, modifier, fourthTmdbChipState)
        }
    }
    // Added on every composition, unlike the chips before it, and it also gets showTypeFilter and
    // uiState.
    item {
        TrailingFilterChip(filter, showTypeFilter, uiState, trailingChipState, requester, modifier)
    }
    // isNullOrBlank means a null, empty or whitespace-only query shows no clear button.
    if (!filter.query.isNullOrBlank()) {
        item {
            // Keyed on filter, so the lambda is rebuilt when the filter changes and the clear
            // helper receives the current filter, not the one from first composition.
            val onClick = remember(onClearSearch, onFilterChange, filter) {
                { clearSearchFilter(onClearSearch, onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_search, filter.query)) }
        }
    }
    if (filter.personId != null) {
        item {
            val personFallback = stringResource(R.string.vod_person_fallback)
            // Same keying as the search button, so clearing the person starts from the latest
            // filter.
            val onClick = remember(onFilterChange, filter) {
                { clearPersonFilter(onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_person, filter.personName ?: personFallback)) }
        }
    }
    if (filter.listId != null) {
        item {
            val onClick = remember(onFilterChange, filter) {
                { clearListFilter(onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_list)) }
        }
    }
}

@Composable
private fun LazyItemScope.GenreFilterChip(
    uiState: VodDiscoverUiState,
    showTypeFilter: Boolean,
    filter: VodDiscoverFilter,
    genreMenuOpen: MutableState<Boolean>,
    requester: FocusRequester?,
    modifier: Modifier
) {
    // A null genreId, or one not found in uiState.genres, shows the "all" label; for example,
    // genreId 28 with no loaded genre 28 reads as "all".
    val genreName = uiState.genres.firstOrNull { it.id == filter.genreId }?.name ?: stringResource(R.string.vod_all)
    val onOpenGenreMenu = remember { { genreMenuOpen.value = true } }
    // The genre chip comes first when the type chip is hidden.
    AppOutlinedButton(
        onClick = onOpenGenreMenu,
        modifier = filterButtonModifier(requester, modifier, !showTypeFilter),
    ) { Text(stringResource(R.string.vod_filter_genre, genreName)) }
}
