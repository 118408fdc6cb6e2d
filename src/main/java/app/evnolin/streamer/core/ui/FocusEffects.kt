/*
 * Focus side effects. RequestInitialFocus moves focus to a requester one frame after it is enabled,
 * so the target is laid out first; a requester that is not attached is ignored. OnDetailClosed runs
 * its block one frame after detailActive turns from true to false, for restoring focus when a
 * detail page closes.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

@Composable
fun RequestInitialFocus(focusRequester: FocusRequester, enabled: Boolean = true) {
    LaunchedEffect(focusRequester, enabled) {
        if (!enabled) return@LaunchedEffect
        withFrameNanos { }
        try {
            focusRequester.requestFocus()
        } catch (_: IllegalStateException) {
            // Not attached to a node: nothing to focus.
        }
    }
}

@Composable
fun OnDetailClosed(detailActive: Boolean, onClosed: () -> Unit) {
    val wasActive = remember { mutableStateOf(detailActive) }
    LaunchedEffect(detailActive) {
        val closed = wasActive.value && !detailActive
        wasActive.value = detailActive
        if (closed) {
            withFrameNanos { }
            onClosed()
        }
    }
}
