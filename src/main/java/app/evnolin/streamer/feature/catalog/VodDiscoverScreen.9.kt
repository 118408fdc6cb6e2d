/*
 * Renders a compact number field that keeps its text to at most four digits and, on TV, allows
 * typing only while a local editing flag is set. A touch release or cancel, or a centre or Enter
 * key, sets the flag and shows the keyboard. The flag is cleared by losing focus, by the Done
 * action, or by leaving the field with a direction key. Arrow keys are caught in the preview
 * phase: up and down always leave the field, while left and right leave only at a caret edge or
 * when the field is not being edited. The neighbour focus requesters are optional, and the focus
 * manager's own search is the fallback.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import app.evnolin.streamer.core.ui.rememberIsTv

// A digits-only text field (at most four digits) that handles directional key
// moves to neighbouring targets and, on TV, only edits after an explicit confirm.
@Composable
private fun YearRuntimeNumberField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    upTarget: FocusRequester? = null,
    downTarget: FocusRequester? = null,
    leftTarget: FocusRequester? = null,
    rightTarget: FocusRequester? = null
) {
    val isTv = rememberIsTv()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Starts true off TV, so phones and tablets can edit at once. On TV the field starts read-only
    // until the user confirms.
    var editingOnTv by remember { mutableStateOf(!isTv) }
    val interactionSource = remember { MutableInteractionSource() }

    // Runs only on TV, where a finished or cancelled press counts as a confirm. The effect
    // restarts if isTv changes.
    LaunchedEffect(interactionSource, isTv) {
        if (!isTv) return@LaunchedEffect
        interactionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release ||
                interaction is PressInteraction.Cancel
            ) {
                editingOnTv = true
                keyboardController?.show()
            }
        }
    }

    // Leaves edit mode and moves focus to the given target, falling back to the focus manager.
    fun moveOrFallback(
        requester: FocusRequester?,
        direction: FocusDirection
    ): Boolean {
        if (isTv) editingOnTv = false
        keyboardController?.hide()
        // runCatching covers requestFocus throwing when the requester is not attached to a node. A
        // failed or false request falls through to the focus manager.
        if (requester != null && runCatching { requester.requestFocus() }.getOrDefault(false)) {
            return true
        }
        // Returns whether focus actually moved, so the key event is consumed only when the move
        // succeeds.
        return focusManager.moveFocus(direction)
    }

    // onValueChange strips non-digits and keeps at most four. For example, pasting "19a845" with
    // the caret at 6 yields "1984", and the caret is clamped to 4.
    OutlinedTextField(
        value = value,
        onValueChange = { raw ->
            val digits = raw.text.filter(Char::isDigit).take(4)
            val nextCursor = raw.selection.start.coerceIn(0, digits.length)
            onValueChange(
                TextFieldValue(
                    text = digits,
                    selection = TextRange(nextCursor)
                )
            )
        },
        readOnly = isTv && !editingOnTv,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            if (isTv) editingOnTv = false
            keyboardController?.hide()
        }),
        interactionSource = interactionSource,
        modifier = modifier
            .onFocusChanged { focusState ->
                if (!focusState.isFocused && isTv) {
                    // Dropping edit mode on blur means that returning to the field on TV starts
                    // read-only again.
                    editingOnTv = false
                }
            }
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Only KeyDown is handled; KeyUp and other types pass through to the field.
                    return@onPreviewKeyEvent false
                }
                when {
                    // Confirm keys are taken only while not editing. Once editing, Enter falls to
                    // the else branch and reaches the field and IME.
                    isTv &&
                        !editingOnTv &&
                        (
                            event.key == Key.DirectionCenter ||
                                event.key == Key.Enter ||
                                event.key == Key.NumPadEnter
                        ) -> {
                        editingOnTv = true
                        keyboardController?.show()
                        true
                    }
                    // Up and down leave even mid-edit, because a single-line field has no vertical
                    // caret movement to lose.
                    event.key == Key.DirectionUp -> moveOrFallback(upTarget, FocusDirection.Up)
                    event.key == Key.DirectionDown ->
                        moveOrFallback(downTarget, FocusDirection.Down)
                    event.key == Key.DirectionLeft -> {
                        // With "2024" and the caret at 0, atStart is true and focus moves left.
                        // With the caret at 2, false is returned and the field moves the caret. A
                        // range selection never counts as the start.
                        val atStart = value.selection.collapsed && value.selection.start == 0
                        if ((isTv && !editingOnTv) || atStart) {
                            moveOrFallback(leftTarget, FocusDirection.Left)
                        } else {
                            false
                        }
                    }
                    event.key == Key.DirectionRight -> {
                        val atEnd = value.selection.collapsed &&
                            value.selection.start == value.text.length
                        // With "2024", atEnd needs a collapsed caret at 4. On TV while read-only,
                        // right leaves wherever the caret is.
                        if ((isTv && !editingOnTv) || atEnd) {
                            moveOrFallback(rightTarget, FocusDirection.Right)
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
    )
}
