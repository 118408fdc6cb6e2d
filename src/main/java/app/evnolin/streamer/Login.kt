/*
 * Function value passing server URL, allow-HTTP flag, username and password to the auth view
 * model; the trailing Strings are positional, so callers must keep their order.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.auth.AuthViewModel

private class Login(
    private val viewModel: AuthViewModel,
) : (String, Boolean, String, String) -> Unit {
    override fun invoke(
        serverUrl: String,
        allowHttp: Boolean,
        username: String,
        password: String,
    ) {
        viewModel.login(serverUrl, allowHttp, username, password)
    }
}
