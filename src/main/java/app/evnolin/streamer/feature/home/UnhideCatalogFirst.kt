/*
 * No-argument action that calls the hide callback with the stored option's row key and false,
 * unhiding it.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeRowOptionDto

internal class UnhideCatalogFirst(
    private val onSetCatalogHidden: (String, Boolean) -> Unit,
    private val item: HomeRowOptionDto,
) : () -> Unit {
    override fun invoke() {
        onSetCatalogHidden(item.rowKey, false)
    }
}
