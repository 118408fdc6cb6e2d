/*
 * Builds the lazy-list items for the discover screen's filter buttons and the helpers that reset
 * single filter fields. Each button only sets its MutableState menu flag to true, and the menus
 * that read those flags live elsewhere. Button labels come from the current VodDiscoverFilter. The
 * clear helpers never change that filter in place: they pass a copy with some fields set to null
 * to onFilterChange.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppOutlinedButton

// This file holds one section of the VodDiscoverScreen code: the filter chips
// for country, language, years and runtime, and sort, plus their reset actions.
// Used here, declared in other parts:
//   private fun filterButtonModifier(requester: FocusRequester, modifier: Modifier, active: Boolean): Modifier
private fun LazyListScope.countryFilterItem(
    modifier: Modifier,
    countryMenuOpen: MutableState<Boolean>,
    filter: VodDiscoverFilter,
    countryLabel: String,
) {
    item {
        // stringResource is composable, and these LazyListScope extensions are not, so every
        // string is read inside the item lambda.
        val allLabel = stringResource(R.string.vod_all)
        AppOutlinedButton(
            onClick = { countryMenuOpen.value = true },
            modifier = modifier,
        ) {
            // Shows the chosen country, or "all" while none is set.
            Text(
                stringResource(
                    R.string.vod_filter_country,
                    if (!filter.country.isNullOrBlank()) countryLabel else allLabel,
                ),
            )
        }
    }
}

private fun LazyListScope.languageFilterItem(
    modifier: Modifier,
    languageMenuOpen: MutableState<Boolean>,
    filter: VodDiscoverFilter,
    languageLabel: String,
) {
    item {
        // Read inside the item lambda for the same reason as in the country item.
        val allLabel = stringResource(R.string.vod_all)
        AppOutlinedButton(
            onClick = { languageMenuOpen.value = true },
            modifier = modifier,
        ) {
            // Shows the chosen language, or "all" while none is set.
            Text(
                stringResource(
                    R.string.vod_filter_language,
                    if (!filter.language.isNullOrBlank()) languageLabel else allLabel,
                ),
            )
        }
    }
}

private fun LazyListScope.yearRuntimeFilterItem(
    filter: VodDiscoverFilter,
    modifier: Modifier,
    yearRuntimeMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    item {
        // Any one of the four bounds being non-null is enough. For example, with only runtimeTo
        // set, the button shows the active text.
        val hasYearOrRuntime = filter.yearFrom != null ||
            filter.yearTo != null ||
            filter.runtimeFrom != null ||
            filter.runtimeTo != null
        AppOutlinedButton(
            onClick = { yearRuntimeMenuOpen.value = true },
            modifier = modifier,
        ) {
            Text(
                text = stringResource(
                    if (hasYearOrRuntime) R.string.vod_filter_years_runtime_active
                    else R.string.vod_filter_years_runtime,
                ),
            )
        }
    }
}

private fun LazyListScope.sortFilterItem(
    filter: VodDiscoverFilter,
    hasOtherFilters: Boolean,
    uiState: VodDiscoverUiState,
    sortMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
    requester: FocusRequester,
    modifier: Modifier,
) {
    item {
        // A null or unrecognised sort value falls to the else branch. For example, null or
        // "newest" both show the popularity label.
        val sortLabel = stringResource(
            when (filter.sort) {
                "rating" -> R.string.vod_sort_rating
                "year" -> R.string.vod_sort_year
                "title" -> R.string.vod_sort_title
                else -> R.string.vod_sort_popularity
            },
        )
        // Unlike the other buttons, this one is built with filterButtonModifier and the focus
        // requester. Its active flag is true only when hasOtherFilters and uiState.hasTmdb are
        // both false.
        AppOutlinedButton(
            onClick = { sortMenuOpen.value = true },
            modifier = filterButtonModifier(
                requester = requester,
                modifier = modifier,
                active = !hasOtherFilters && !uiState.hasTmdb,
            ),
        ) {
            Text(stringResource(R.string.vod_filter_sort, sortLabel))
        }
    }
}

private fun clearCountryFilter(
    onDismiss: () -> Unit,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Runs onDismiss first, then sends a copy with only country set to null; all other fields are
    // carried over by copy.
    onDismiss()
    onFilterChange(filter.copy(country = null))
}

private fun clearYearRuntimeFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Only yearFrom and yearTo are set to null. runtimeFrom and runtimeTo keep their values in the
    // copy.
    onFilterChange(filter.copy(yearFrom = null, yearTo = null))
}

private fun clearLanguageFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Sets only language to null. Unlike the country helper, this one makes no dismiss call.
    onFilterChange(filter.copy(language = null))
}
