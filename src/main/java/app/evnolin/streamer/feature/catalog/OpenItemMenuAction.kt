/*
 * Binds one discover item to the menu callback, so invoking it opens that item's menu.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto

private class OpenItemMenuAction(
    private val onOpenItemMenu: (VodDiscoverItemDto) -> Unit,
    private val item: VodDiscoverItemDto,
) : () -> Unit {
    override fun invoke() = onOpenItemMenu(item)
}
