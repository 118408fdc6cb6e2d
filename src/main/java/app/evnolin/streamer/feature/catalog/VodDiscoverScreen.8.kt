/*
 * Renders year-range and runtime preset buttons inside a FlowRow and turns the edited text fields
 * into filter updates. Each button compares its own preset text with the current field text to
 * decide whether it shows as selected. A click either fills the fields with the preset or clears
 * them. The apply function parses the field texts into numbers on a copy of the filter, and the
 * reset function nulls the same four fields.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.core.ui.AppButton

@Composable
internal fun FlowRowScope.DecadePresetButtons(
    presets: List<DecadePreset>,
    firstPresetModifier: FocusRequester,
    yearFrom: MutableState<TextFieldValue>,
    yearTo: MutableState<TextFieldValue>,
) {
    // Only the button at index 0 takes the supplied FocusRequester, so focus can be moved to the
    // first preset of the row.
    presets.forEachIndexed { index, preset ->
        val from = preset.from?.toString().orEmpty()
        val to = preset.to.toString()
        // Both fields must match; for example, a 1990 to 1999 preset is selected only when the
        // fields read "1990" and "1999".
        val selected = fromFieldValue(yearFrom).text == from && toFieldValue(yearTo).text == to
        AppButton(
            onClick = {
                // Clicking the preset that is already selected clears both year fields.
                if (selected) {
                    setFromFieldValue(yearFrom, TextFieldValue(""))
                    setToFieldValue(yearTo, TextFieldValue(""))
                } else {
                    // The TextRange at the text's length puts the cursor after the inserted year.
                    setFromFieldValue(yearFrom, TextFieldValue(from, TextRange(from.length)))
                    setToFieldValue(yearTo, TextFieldValue(to, TextRange(to.length)))
                }
            },
            modifier = if (index == 0) Modifier.focusRequester(firstPresetModifier) else Modifier,
            selected = selected,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        ) { Text(preset.label) }
    }
}

@Composable
internal fun FlowRowScope.RuntimePresetButtons(
    presets: List<RuntimePreset>,
    firstPresetModifier: FocusRequester,
    runtime: MutableState<TextFieldValue>,
) {
    presets.forEachIndexed { index, preset ->
        val minutes = preset.minutes.toString()
        // Matching is by exact text, so "090" typed in the field does not select a 90-minute
        // preset.
        val selected = runtimeFieldValue(runtime).text == minutes
        AppButton(
            onClick = {
                // Clicking the preset that is already selected clears the runtime field.
                setRuntimeFieldValue(runtime, if (selected) {
                    TextFieldValue("")
                } else {
                    TextFieldValue(minutes, TextRange(minutes.length))
                })
            },
            modifier = if (index == 0) Modifier.focusRequester(firstPresetModifier) else Modifier,
            selected = selected,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        ) { Text(preset.label) }
    }
}

private fun applyYearAndRuntimeFilter(
    filter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    yearFrom: MutableState<TextFieldValue>,
    yearTo: MutableState<TextFieldValue>,
    runtime: MutableState<TextFieldValue>,
) {
    // toIntOrNull turns empty or non-numeric text into null, which clears that bound.
    // minRuntimeMinutes is always nulled, so only runtimeMinutes carries the runtime.
    onFilterChange(
        filter.copy(
            yearFrom = fromFieldValue(yearFrom).text.toIntOrNull(),
            yearTo = toFieldValue(yearTo).text.toIntOrNull(),
            minRuntimeMinutes = null,
            runtimeMinutes = runtimeFieldValue(runtime).text.toIntOrNull(),
        ),
    )
}

private fun resetYearAndRuntimeFilter(
    filter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
) {
    // Clears the same four fields that the apply function sets, and keeps the rest of the filter
    // unchanged.
    onFilterChange(filter.copy(yearFrom = null, yearTo = null, minRuntimeMinutes = null, runtimeMinutes = null))
}
