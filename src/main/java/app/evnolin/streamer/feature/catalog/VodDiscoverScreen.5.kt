/*
 * Builds two pieces of the catalog discover screen: a header above continuation results and a
 * centered footer button that loads more. The footer button takes its focus requesters from the
 * caller and reports each time it gains focus. It also catches D-pad up so focus jumps straight
 * back to the last card when the list has items.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppOutlinedButton

/**
 * Header above the TMDB continuation results, with a subline while the first page loads
 * or when no local titles matched.
 */
@Composable
private fun TmdbContinuationBanner(
    loadingInitial: Boolean,
    noLocalHits: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = stringResource(R.string.vod_more_from_tmdb),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall,
        )
        // The first true branch wins, so if both flags are true only the loading line shows; if
        // both are false only the title is drawn.
        when {
            loadingInitial -> {
                Text(
                    text = stringResource(R.string.vod_loading_tmdb),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            noLocalHits -> {
                Text(
                    text = stringResource(R.string.vod_no_local_hits),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * A footer button whose focus is steered by requesters owned by the caller. hasItems decides
 * whether D-pad up is redirected at all.
 */
@Composable
private fun LoadMoreFooterRow(
    label: String,
    enabled: Boolean,
    focusRequester: FocusRequester,
    lastCardFocus: FocusRequester,
    sidebarFocusTarget: FocusRequester?,
    hasItems: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    // D-pad up from the footer goes back to the last card, falling back to regular focus search.
    val onPreviewKey = remember(lastCardFocus, hasItems, focusManager) {
        { event: KeyEvent ->
            var handled = false
            // Only KeyDown is handled, so the matching KeyUp passes through untouched. With no
            // items the event is not consumed and default handling runs.
            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && hasItems) {
                // runCatching guards requestFocus, which throws when the requester is not attached
                // to a composed node. isSuccess only means no exception was thrown.
                val movedDirect = runCatching { lastCardFocus.requestFocus() }.isSuccess
                // Because of short-circuiting, moveFocus runs only when the direct request failed.
                // Returning true consumes the event so focus is not moved a second time.
                handled = movedDirect || focusManager.moveFocus(FocusDirection.Up)
            }
            handled
        }
    }
    // Keyed on onFocused so a new callback from the caller replaces the old one. It fires only on
    // gaining focus, never on losing it.
    val onFocusChange = remember(onFocused) {
        { state: FocusState ->
            if (state.isFocused) onFocused()
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        AppOutlinedButton(
            onClick = onClick,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(onFocusChange)
                .then(
                    if (sidebarFocusTarget != null) {
                        // A second requester lets the sidebar target this same button. When it is
                        // null, the plain Modifier adds nothing.
                        Modifier.focusRequester(sidebarFocusTarget)
                    } else {
                        Modifier
                    },
                )
                .onPreviewKeyEvent(onPreviewKey),
            enabled = enabled,
        ) {
            Text(text = label)
        }
    }
}
