/*
 * Forwards a colour scheme String to setColorScheme as is, without validating it here.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.settings.SettingsViewModel

class SetColorSchemeFunction(private val receiver: SettingsViewModel) : (String) -> Unit {
    override fun invoke(colorScheme: String) {
        receiver.setColorScheme(colorScheme)
    }
}
