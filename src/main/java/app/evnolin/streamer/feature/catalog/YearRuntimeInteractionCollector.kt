/*
 * Reacts to a field's interaction stream: each completed press sets the shared editing flag to
 * true and asks the software keyboard to show.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

internal class YearRuntimeInteractionCollector(
    private val keyboardController: SoftwareKeyboardController?,
    private val editing: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        // A completed tap switches the field into editing mode and brings up the keyboard.
        if (interaction is PressInteraction.Release) {
            editing.value = true
            // The controller may be null, and then only the editing flag changes; nothing here
            // ever sets editing back to false, and press starts, cancels and other interactions
            // are ignored.
            keyboardController?.show()
        }
    }
}
