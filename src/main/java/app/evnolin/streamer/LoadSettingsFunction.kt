/*
 * Exposes SettingsViewModel.load as a () -> Unit, with one load call per invoke.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.settings.SettingsViewModel

class LoadSettingsFunction(private val receiver: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.load()
    }
}
