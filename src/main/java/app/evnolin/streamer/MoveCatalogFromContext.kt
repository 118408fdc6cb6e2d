/*
 * Function value taking a catalog key and an Int step, both passed unchanged to the home view
 * model's move.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class MoveCatalogFromContext(
    private val viewModel: HomeViewModel,
) : (String, Int) -> Unit {
    override fun invoke(key: String, delta: Int) {
        viewModel.moveCatalogFromContext(key, delta)
    }
}
