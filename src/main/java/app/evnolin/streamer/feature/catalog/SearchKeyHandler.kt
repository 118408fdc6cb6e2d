/*
 * Decides, for each preview key event on the search field, whether the key stays in the text field
 * or moves focus to a neighbouring control. On TV the field has a non-editing mode, and confirm
 * keys switch it into editing. Down is always consumed. Up leaves editing mode. Left and Right
 * leave the field only at the matching caret edge, or on TV when not editing.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope

internal class SearchKeyHandler(
    private val isTv: Boolean,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val searchEditingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val searchFieldValueState: MutableState<TextFieldValue>,
    private val uiState: VodDiscoverUiState,
    private val suggestionsListState: LazyListState,
    private val firstSuggestionFocus: FocusRequester,
    private val firstFilterFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events are handled. Key-up and other event types return false, so the
        // field receives them unchanged.
        if (event.type != KeyEventType.KeyDown) return false

        if (isTv && !getSearchEditing(searchEditingState)) {
            when {
                // On a non-editing TV field, confirm keys start editing and show the keyboard.
                // Returning true stops the press from reaching the field.
                event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter -> {
                    setSearchEditing(searchEditingState, true)
                    keyboardController?.show()
                    return true
                }

                // A printable key (unicodeChar above zero) starts editing but returns false, so
                // the same keystroke still reaches the field and gets typed.
                event.nativeKeyEvent.unicodeChar > 0 -> {
                    setSearchEditing(searchEditingState, true)
                    return false
                }
            }
        }

        return when (event.key) {
            // Down is consumed whatever the helper does. The helper gets the editing flag as it
            // stands at this key press.
            Key.DirectionDown -> {
                moveFocusDownFromSearch(
                    resetSearchStateOnBlur = isTv,
                    keyboardController = keyboardController,
                    coroutineScope = scope,
                    searchEditingState = searchEditingState,
                    uiState = uiState,
                    suggestionsListState = suggestionsListState,
                    focusManager = focusManager,
                    firstSuggestionFocusRequester = firstSuggestionFocus,
                    firstFilterFocusRequester = firstFilterFocus,
                    waitForImeDismiss = getSearchEditing(searchEditingState),
                )
                true
            }

            Key.DirectionUp -> {
                if (isTv) {
                    setSearchEditing(searchEditingState, false)
                }
                keyboardController?.hide()
                // The key is consumed only if moveFocus succeeds. When no control lies above,
                // false lets the field handle the key.
                val moved = focusManager.moveFocus(FocusDirection.Up)
                moved
            }

            Key.DirectionLeft -> {
                // On TV outside editing mode, Left moves focus at once, whatever the caret
                // position. The inner isTv check always holds here.
                if (isTv && !getSearchEditing(searchEditingState)) {
                    if (isTv) {
                        setSearchEditing(searchEditingState, false)
                    }
                    keyboardController?.hide()
                    val moved = focusManager.moveFocus(FocusDirection.Left)
                    return moved
                }
                // Otherwise focus leaves only when the caret is collapsed at offset 0. For
                // example, with text "abc" and the caret at 0 focus leaves; with the caret at 2 or
                // with a selection, returning false lets the field move the caret.
                if (getSearchFieldValue(searchFieldValueState).selection.collapsed &&
                    getSearchFieldValue(searchFieldValueState).selection.start == 0
                ) {
                    if (isTv) {
                        setSearchEditing(searchEditingState, false)
                    }
                    keyboardController?.hide()
                    val moved = focusManager.moveFocus(FocusDirection.Left)
                    return moved
                }
                false
            }

            Key.DirectionRight -> {
                if (isTv && !getSearchEditing(searchEditingState)) {
                    if (isTv) {
                        setSearchEditing(searchEditingState, false)
                    }
                    keyboardController?.hide()
                    val moved = focusManager.moveFocus(FocusDirection.Right)
                    return moved
                }
                // Mirrors Left, but the caret must be collapsed at text.length. For "abc" only
                // offset 3 leaves the field, and empty text meets both edges at offset 0.
                if (getSearchFieldValue(searchFieldValueState).selection.collapsed &&
                    getSearchFieldValue(searchFieldValueState).selection.start ==
                    getSearchFieldValue(searchFieldValueState).text.length
                ) {
                    if (isTv) {
                        setSearchEditing(searchEditingState, false)
                    }
                    keyboardController?.hide()
                    val moved = focusManager.moveFocus(FocusDirection.Right)
                    return moved
                }
                false
            }

            else -> false
        }
    }
}
