/*
 * A dialog listing options as buttons for picking one: the selected ones stand out, the first
 * takes focus, and choosing one reports it and closes the dialog. The list's key, content type and
 * row content are the private classes below.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST")
@Composable
fun <T : Any> OptionPicker(
    title: String,
    options: List<T>,
    selected: (T) -> Boolean,
    label: (T) -> String,
    key: (Int, T) -> Any,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    val firstFocus = remember { FocusRequester() }
    val rowContent = OptionPickerItemContent(
        options,
        selected as (Any) -> Boolean,
        firstFocus,
        { option -> onSelect(option as T); onDismiss() },
        label as (Any) -> String,
    )
    AppDialog(title = title, onDismiss = onDismiss, initialFocus = firstFocus) {
        LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
            // The row content is called from a lambda: a class is not run as a composable lambda.
            items(
                count = options.size,
                key = OptionPickerKey(key as (Int, Any) -> Any, options),
                contentType = OptionPickerContentType(options),
            ) { i -> rowContent(this, i) }
        }
    }
}

/**
 * Turns a key function of index and item into an index-only key lookup.
 */
private class OptionPickerKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

/**
 * Index-to-content-type lookup for the option list that maps every index to null.
 */
private class OptionPickerContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Looks the item up (bounds check) but assigns no content type.
        items[i]
        return null
    }
}

/**
 * Draws one row of a lazy option list as an AppButton: the row index picks the option from items,
 * selected sets the button's state and label gives its text. Only row 0 gets firstFocus, so focus
 * can be sent to the first entry.
 */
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
