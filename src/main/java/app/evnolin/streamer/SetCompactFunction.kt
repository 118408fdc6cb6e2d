/*
 * Forwards the given Boolean to setCompact unchanged, and both true and false pass through.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.settings.SettingsViewModel

class SetCompactFunction(private val receiver: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(compact: Boolean) {
        receiver.setCompact(compact)
    }
}
