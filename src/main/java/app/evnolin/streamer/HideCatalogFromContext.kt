/*
 * Function value that passes a catalog key to the home view model to hide that catalog.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class HideCatalogFromContext(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(key: String) {
        viewModel.hideCatalogFromContext(key)
    }
}
