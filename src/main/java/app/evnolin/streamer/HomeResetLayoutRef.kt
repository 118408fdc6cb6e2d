/*
 * Wraps a HomeViewModel as a no-argument function whose every call runs resetHomeLayout.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeResetLayoutRef(private val receiver: HomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.resetHomeLayout()
    }
}
