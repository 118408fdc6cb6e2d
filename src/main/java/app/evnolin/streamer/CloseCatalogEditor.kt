/*
 * No-argument function value that closes the catalog editor through the home view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class CloseCatalogEditor(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeCatalogEditor()
    }
}
