/*
 * Lets a VodDiscoverViewModel serve as a function over VodDiscoverItemDto values; each call
 * forwards the given item unchanged to openItemMenu.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodOpenItemMenuRef(private val receiver: VodDiscoverViewModel) : (VodDiscoverItemDto) -> Unit {
    override fun invoke(item: VodDiscoverItemDto) {
        receiver.openItemMenu(item)
    }
}
