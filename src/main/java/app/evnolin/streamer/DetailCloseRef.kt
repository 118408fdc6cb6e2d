/*
 * Wraps a DetailViewModel as a no-argument function whose every call runs close.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailCloseRef(private val receiver: DetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.close()
    }
}
