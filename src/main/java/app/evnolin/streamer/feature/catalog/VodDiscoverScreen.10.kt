/*
 * Thin wrappers over Compose state holders: each setter assigns its value straight into a
 * MutableState, which makes composables reading that state recompose, and each reader returns the
 * current value. The one function with logic is the Done keyboard handler, which can clear the
 * year/runtime focus flag that the focus reader reports before it hides the soft keyboard.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

// State readers, state setters and a keyboard action handler used by the discover
// screen's composables and input fields.

private fun yearRuntimeNumberFieldFocused(focusedSignal: MutableState<Boolean>): Boolean {
	return focusedSignal.value
}

private fun setYearRuntimeNumberFieldFocused(
    focusedSignal: androidx.compose.runtime.MutableState<Boolean>,
    focused: Boolean,
) {
    focusedSignal.value = focused
}

/**
 * Focus is cleared only when clearFocusOnDone is true, but the keyboard is hidden in both cases.
 */
private fun onYearRuntimeNumberFieldDone(
    clearFocusOnDone: Boolean,
    keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    yearRuntimeFieldFocusedSignal: androidx.compose.runtime.MutableState<Boolean>,
    scope: androidx.compose.foundation.text.KeyboardActionScope,
) {
    if (clearFocusOnDone) {
        // This writes the same flag that yearRuntimeNumberFieldFocused reads, so that reader
        // returns false after Done.
        setYearRuntimeNumberFieldFocused(yearRuntimeFieldFocusedSignal, false)
    }
    // With a null controller the call is skipped and nothing is hidden.
    keyboardController?.hide()
}

private fun setVodDiscoverQuery(
    state: androidx.compose.runtime.MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun setVodDiscoverNumber(
    state: androidx.compose.runtime.MutableState<Int?>,
    value: Int?,
) {
    // The value is stored as given, including null, with no range check.
    state.value = value
}

private fun setVodDiscoverFilter(
    state: androidx.compose.runtime.MutableState<VodDiscoverFilter>,
    value: VodDiscoverFilter,
) {
    state.value = value
}

private fun isVodDiscoverFlagSet(state: State<Boolean>): Boolean = state.value

private fun vodDiscoverIntValue(state: State<Int>): Int = state.value

private fun setVodDiscoverTextValue(
    state: androidx.compose.runtime.MutableState<TextFieldValue>,
    value: TextFieldValue,
) {
    state.value = value
}

private fun vodDiscoverCount(state: State<Int>): Int = state.value

private fun setYearFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	// The whole TextFieldValue is stored, so the cursor and selection are kept along with the
	// text.
	state.value = value
}

private fun setRuntimeMinFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	state.value = value
}

private fun setRuntimeMaxFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	state.value = value
}
