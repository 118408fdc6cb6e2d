/*
 * No-argument function value that opens the catalog editor through the home view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class OpenCatalogEditor(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openCatalogEditor()
    }
}
