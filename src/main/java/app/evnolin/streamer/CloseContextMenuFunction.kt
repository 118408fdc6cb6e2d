/*
 * Exposes HomeViewModel.closeContextMenu as a () -> Unit callback, one call per invoke.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

class CloseContextMenuFunction(private val receiver: HomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeContextMenu()
    }
}
