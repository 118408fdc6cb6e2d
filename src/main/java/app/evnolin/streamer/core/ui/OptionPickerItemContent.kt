/*
 * Draws one row of a lazy option list as an AppButton: the row index picks the option from items,
 * selected sets the button's state and label gives its text. Only row 0 gets firstFocus, so focus
 * can be sent to the first entry.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

private class OptionPickerItemContent(
    private val items: List<Any>,
    private val selected: (Any) -> Boolean,
    private val firstFocus: FocusRequester,
    private val onSelect: (Any) -> Unit,
    private val label: (Any) -> String,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val option = items[i]
        val isSelected = selected(option)
        val itemModifier = Modifier
            .fillMaxWidth()
            .then(if (i == 0) Modifier.focusRequester(firstFocus) else Modifier)
        // Remembered per onSelect and option, so the click lambda keeps its identity across
        // recompositions.
        val onClick = remember(onSelect, option) { { onSelect(option) } }
        AppButton(
            onClick = onClick,
            selected = isSelected,
            modifier = itemModifier,
        ) { Text(label(option)) }
    }
}
