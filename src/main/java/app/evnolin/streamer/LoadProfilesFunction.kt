/*
 * Wraps AuthViewModel.loadProfiles as a () -> Unit that calls it once per invoke.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.auth.AuthViewModel

class LoadProfilesFunction(private val receiver: AuthViewModel) : () -> Unit {
    override fun invoke() {
        receiver.loadProfiles()
    }
}
