/*
 * Lets a DetailViewModel act as a function of ContentTarget; each call forwards the target
 * unchanged to open.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.navigation.ContentTarget

internal class DetailOpenRef(private val receiver: DetailViewModel) : (ContentTarget) -> Unit {
    override fun invoke(target: ContentTarget) {
        receiver.open(target)
    }
}
