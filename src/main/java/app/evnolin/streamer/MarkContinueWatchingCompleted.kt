/*
 * Function value taking a content key and asking the home view model to mark that continue-watching
 * entry completed.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class MarkContinueWatchingCompleted(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(contentKey: String) {
        viewModel.markContinueWatchingCompleted(contentKey)
    }
}
