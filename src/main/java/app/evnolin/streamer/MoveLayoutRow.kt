/*
 * Function value passing a layout row key and an Int step unchanged to the home view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class MoveLayoutRow(
    private val viewModel: HomeViewModel,
) : (String, Int) -> Unit {
    override fun invoke(key: String, delta: Int) {
        viewModel.moveLayoutRow(key, delta)
    }
}
