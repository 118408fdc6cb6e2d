/*
 * Adapts openCatalogItemMenu to a (HomeMediaDto, HomeListDto) -> Unit, passing the media item and
 * then the list, in that order.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.home.HomeViewModel

class OpenCatalogItemMenuFunction(private val receiver: HomeViewModel) : (HomeMediaDto, HomeListDto) -> Unit {
    override fun invoke(media: HomeMediaDto, list: HomeListDto) {
        receiver.openCatalogItemMenu(media, list)
    }
}
