/*
 * Shows three outlined buttons that wrap onto extra lines with 8 dp gaps. All three share one
 * modifier that resets the caller's focusedState whenever a button gains focus and, when allowed,
 * sends downward navigation to downRequester. The first button is also tied to buttonRequester, so
 * callers can move focus onto it.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.core.ui.AppOutlinedButton

@Composable
private fun LazyItemScope.HomeScreenRow(
    focusDown: Boolean,
    downRequester: FocusRequester?,
    focusedState: MutableState<Any?>,
    onFirstClick: () -> Unit,
    buttonRequester: FocusRequester,
    onItemSelected: (Int) -> Unit,
    uiState: HomeUiState,
    onSecondClick: () -> Unit,
) {
    // Focusing this row clears the remembered focus target.
    val onFocusChanged =
        remember {
            { state: FocusState ->
                if (state.isFocused) {
                    // Only gaining focus runs this, and losing focus leaves the stored value as it
                    // is.
                    focusedState.value = null
                }
            }
        }
    // Moving focus down goes to downRequester when enabled.
    val focusDownBlock =
        remember(focusDown, downRequester) {
            { properties: FocusProperties ->
                if (focusDown && downRequester != null) {
                    // If either check fails, down stays unset and the default directional search
                    // picks the next target.
                    properties.down = downRequester
                }
            }
        }
    // The lambdas have no key for focusedState, so the state passed at first composition stays in
    // use even if a later call passes a different one.
    val modifier =
        Modifier
            .onFocusChanged(onFocusChanged)
            .focusProperties(focusDownBlock)
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only this button is attached to buttonRequester.
        AppOutlinedButton(
            onClick = onFirstClick,
            modifier = Modifier.focusRequester(buttonRequester).then(modifier),
            content = HomeButtonContent.first,
        )
        // Keyed on onItemSelected, so a new callback gets a new lambda, and a click always reports
        // index 1.
        AppOutlinedButton(
            onClick = remember(onItemSelected) { { onItemSelected(1) } },
            modifier = modifier,
            content = HomeButtonContent.second,
        )
        // While uiState.loading is true this button is disabled, but it still uses the shared
        // modifier.
        AppOutlinedButton(
            onClick = onSecondClick,
            modifier = modifier,
            enabled = !uiState.loading,
            content = HomeButtonContent.third,
        )
    }
}
