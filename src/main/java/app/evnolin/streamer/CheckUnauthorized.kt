/*
 * Acts only when the home state flags unauthorized, handing it to the auth view model with a
 * callback that stops playback.
 */
package app.evnolin.streamer

import androidx.compose.runtime.State

import app.evnolin.streamer.feature.auth.AuthViewModel
import app.evnolin.streamer.feature.home.HomeUiState

internal fun MainActivity.checkUnauthorized(homeState: State<HomeUiState>) {
    if (homeState.value.unauthorized) {
        authViewModel.handleUnauthorized { playerViewModel.stop() }
    }
}
