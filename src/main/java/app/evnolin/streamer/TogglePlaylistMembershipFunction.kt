/*
 * Adapts togglePlaylistMembership to a (HomePlaylistMembership) -> Unit; the wrapper forwards the
 * value and makes no toggle decision itself.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomePlaylistMembership
import app.evnolin.streamer.feature.home.HomeViewModel

class TogglePlaylistMembershipFunction(private val receiver: HomeViewModel) : (HomePlaylistMembership) -> Unit {
    override fun invoke(membership: HomePlaylistMembership) {
        receiver.togglePlaylistMembership(membership)
    }
}
