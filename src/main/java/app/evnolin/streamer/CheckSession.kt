/*
 * No-argument function value that asks the auth view model to check the session.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.auth.AuthViewModel

private class CheckSession(
    private val viewModel: AuthViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.checkSession()
    }
}
