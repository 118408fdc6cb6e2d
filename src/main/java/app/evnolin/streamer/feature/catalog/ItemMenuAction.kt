/*
 * Passes the fixed discover item to the item-menu callback each time it is invoked.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto

private class ItemMenuAction(
    private val onOpenItemMenu: (VodDiscoverItemDto) -> Unit,
    private val item: VodDiscoverItemDto
) : () -> Unit {
    override fun invoke() {
        onOpenItemMenu(item)
    }
}
