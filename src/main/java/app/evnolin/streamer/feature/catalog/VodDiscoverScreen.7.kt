/*
 * Lays out the body of a year-and-runtime filter dialog: preset chip rows, year-from and year-to
 * fields, a max-runtime field and Apply, Clear and Close buttons. The caller owns the three
 * text-field states and every FocusRequester, so typed text and focus targets live outside this
 * composable. Each FocusRequester is attached to its component here, and the fields' nextDown,
 * nextLeft and nextRight and the buttons' focusProperties link them for D-pad movement. Apply and
 * Clear build their result through applyYearAndRuntime and clearYearAndRuntime, then report it
 * through onFilterChange.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton

// Body of the year and runtime dialog: year presets, the year range fields,
// runtime presets, the max runtime field and the action buttons.
@Composable
private fun ColumnScope.YearAndRuntimeDialogActions(
    yearField: MutableState<TextFieldValue>,
    yearToField: MutableState<TextFieldValue>,
    runtimeField: MutableState<TextFieldValue>,
    yearFocus: FocusRequester,
    yearToFocus: FocusRequester,
    runtimeFocus: FocusRequester,
    yearPresetFocus: FocusRequester,
    runtimePresetFocus: FocusRequester,
    applyFocus: FocusRequester,
    yearPresets: List<String>,
    runtimePresets: List<String>,
    currentFilter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    // The chip row wraps onto more lines when it runs out of width, with 8dp gaps both ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The chips get both year states and yearPresetFocus, so they are the target for any focus
        // move to that requester.
        YearPresetChips(yearPresets, yearPresetFocus, yearField, yearToField)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both year fields have weight 1f, so they split the row equally, and down from either one
        // goes to the runtime preset chips.
        YearRuntimeNumberField(
            value = yearField.value,
            onValueChange = { yearField.value = it },
            label = stringResource(R.string.vod_year_from),
            modifier = Modifier.weight(1f).focusRequester(yearFocus),
            nextDown = runtimePresetFocus,
            nextRight = yearToFocus,
        )
        // The mirror of the year-from field: left returns to year-from, and it has no right
        // neighbour.
        YearRuntimeNumberField(
            value = yearToField.value,
            onValueChange = { yearToField.value = it },
            label = stringResource(R.string.vod_year_to),
            modifier = Modifier.weight(1f).focusRequester(yearToFocus),
            nextDown = runtimePresetFocus,
            nextLeft = yearFocus,
        )
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The runtime chips get only runtimeField, so they cannot change the year fields.
        RuntimePresetChips(runtimePresets, runtimePresetFocus, runtimeField)
    }
    // Down from this full-width field goes straight to Apply, and every button points back up to
    // this field.
    YearRuntimeNumberField(
        value = runtimeField.value,
        onValueChange = { runtimeField.value = it },
        label = stringResource(R.string.vod_max_runtime),
        modifier = Modifier.fillMaxWidth().focusRequester(runtimeFocus),
        nextDown = applyFocus,
    )
    // Moving up from any action button returns to the runtime field.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The three field states and currentFilter go to applyYearAndRuntime, which produces the
        // new filter; this lambda never calls onDismiss.
        AppButton(
            onClick = {
                applyYearAndRuntime(onFilterChange, currentFilter, yearField, yearToField, runtimeField)
            },
            modifier = Modifier.focusRequester(applyFocus).focusProperties { up = runtimeFocus },
            compact = true,
        ) {
            Text(stringResource(R.string.search_apply))
        }
        // Clear passes only currentFilter, so this handler leaves the field text unchanged.
        AppOutlinedButton(
            onClick = { clearYearAndRuntime(onFilterChange, currentFilter) },
            modifier = Modifier.focusProperties { up = runtimeFocus },
        ) {
            Text(stringResource(R.string.search_clear))
        }
        // Close only calls onDismiss, so text typed but not applied is never passed to
        // onFilterChange.
        AppOutlinedButton(
            onClick = onDismiss,
            modifier = Modifier.focusProperties { up = runtimeFocus },
        ) {
            Text(stringResource(R.string.action_close))
        }
    }
}
