/*
 * Opens a pending deep-link target in the detail view only once authentication is complete; until
 * then the target stays pending.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.auth.AuthStep

internal fun MainActivity.openPendingDeepLink(step: AuthStep) {
    val target = pendingDeepLinkTarget ?: return
    if (step == AuthStep.AUTHENTICATED) {
        // Cleared first so later calls return early instead of reopening it.
        pendingDeepLinkTarget = null
        detailViewModel.open(target)
    }
}
