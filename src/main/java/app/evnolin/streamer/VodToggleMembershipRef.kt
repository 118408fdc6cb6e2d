/*
 * Lets a VodDiscoverViewModel act as a function of VodPlaylistMembership; each invocation hands
 * the membership to togglePlaylistMembership without inspecting it.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel
import app.evnolin.streamer.feature.catalog.VodPlaylistMembership

internal class VodToggleMembershipRef(private val receiver: VodDiscoverViewModel) : (VodPlaylistMembership) -> Unit {
    override fun invoke(membership: VodPlaylistMembership) {
        receiver.togglePlaylistMembership(membership)
    }
}
