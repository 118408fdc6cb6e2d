/*
 * Opens a pending deep-link target in the detail view only once authentication is complete; until
 * then the target stays pending.
 */
package app.evnolin.streamer

import androidx.compose.runtime.State

import app.evnolin.streamer.feature.auth.AuthStep
import app.evnolin.streamer.feature.auth.AuthUiState
import app.evnolin.streamer.feature.navigation.ContentTarget

private fun MainActivity.openPendingDeepLink(authState: State<AuthUiState>) {
    val target = pendingDeepLinkTarget ?: return
    if (authState.value.step == AuthStep.AUTHENTICATED) {
        // Cleared first so later calls return early instead of reopening it.
        pendingDeepLinkTarget = null
        detailViewModel.open(target)
    }
}
