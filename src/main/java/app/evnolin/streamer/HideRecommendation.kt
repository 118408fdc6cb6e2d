/*
 * No-argument function value that asks the home view model to hide the recommendation.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

private class HideRecommendation(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.hideRecommendation()
    }
}
