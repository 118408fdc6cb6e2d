/*
 * Shows a dialog for editing the year range and maximum runtime of a VOD discover filter, offering
 * decade and runtime presets alongside free-text fields. The text field states are seeded from the
 * incoming filter and reset whenever the matching filter value changes. Presets, field states,
 * focus requesters, the filter and both callbacks are all handed to yearAndRuntimeDialogLambda16,
 * which builds the dialog body inside AppDialog.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppDialog

@Composable
private fun YearAndRuntimeDialog(
    filter: VodDiscoverFilter,
    onDismiss: () -> Unit,
    onApplyFilter: (VodDiscoverFilter) -> Unit,
) {
    // The first preset has a null lower bound, so it means everything up to 1969. This list is
    // rebuilt on every composition because stringResource must be called from composable code,
    // which the remember lambda is not.
    val decadePresets = listOf(
        DecadePreset(stringResource(R.string.vod_decade_older), null, 1969),
        DecadePreset(stringResource(R.string.vod_decade_70s), 1970, 1979),
        DecadePreset(stringResource(R.string.vod_decade_80s), 1980, 1989),
        DecadePreset(stringResource(R.string.vod_decade_90s), 1990, 1999),
        DecadePreset(stringResource(R.string.vod_decade_2000s), 2000, 2009),
        DecadePreset(stringResource(R.string.vod_decade_2010s), 2010, 2019),
        DecadePreset(stringResource(R.string.vod_decade_2020s), 2020, 2029),
    )
    // Only a type of "tv" gets the short episode lengths; any other type, including null, gets the
    // film lengths. Values are in minutes.
    val runtimePresets = remember(filter.type) {
        if (filter.type == "tv") listOf(
            RuntimePreset("30 min", 30),
            RuntimePreset("45 min", 45),
            RuntimePreset("1 h", 60),
        ) else listOf(
            RuntimePreset("1h 30 min", 90),
            RuntimePreset("1h 45 min", 105),
            RuntimePreset("2h", 120),
            RuntimePreset("2h 30 min", 150),
        )
    }
    // A null bound becomes an empty string, which leaves the field blank.
    val fromText = filter.yearFrom?.toString().orEmpty()
    val toText = filter.yearTo?.toString().orEmpty()
    val runtimeText = filter.runtimeTo?.toString().orEmpty()
    // Keying on yearFrom throws away typed text when the filter's value changes. The selection at
    // the text length puts the cursor at the end, so "1995" gets the cursor at 4.
    val fromState = remember(filter.yearFrom) {
        mutableStateOf(TextFieldValue(fromText, TextRange(fromText.length)))
    }
    val toState = remember(filter.yearTo) {
        mutableStateOf(TextFieldValue(toText, TextRange(toText.length)))
    }
    val runtimeState = remember(filter.runtimeTo) {
        mutableStateOf(TextFieldValue(runtimeText, TextRange(runtimeText.length)))
    }

    // Focus targets for the dialog's rows and fields.
    val rowFrom = remember { FocusRequester() }
    val rowRuntime = remember { FocusRequester() }
    val fromField = remember { FocusRequester() }
    val toField = remember { FocusRequester() }
    val runtimeField = remember { FocusRequester() }
    val applyFocus = remember { FocusRequester() }

    // The dialog opens with focus on the from row.
    AppDialog(stringResource(R.string.vod_years_runtime_title), onDismiss, initialFocus = rowFrom) {
        yearAndRuntimeDialogLambda16(
            runtimeField,
            runtimeState,
            applyFocus,
            decadePresets,
            rowFrom,
            fromState,
            toState,
            rowRuntime,
            toField,
            fromField,
            runtimePresets,
            onApplyFilter,
            filter,
            onDismiss,
        )
    }
}
