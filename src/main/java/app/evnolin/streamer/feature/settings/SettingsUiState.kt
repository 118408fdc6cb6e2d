/*
 * Immutable state for the settings screen, changed by making copies. The defaults describe an idle
 * screen with no error or notice, default media settings, no languages and no region-time settings
 * yet.
 */
package app.evnolin.streamer.feature.settings

import app.evnolin.streamer.core.network.LanguageOptionDto
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.network.RegionTimeSettingsDto

data class SettingsUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val mediaSettings: MediaSettingsDto = MediaSettingsDto(),
    val languages: List<LanguageOptionDto> = emptyList(),
    val regionTimeSettings: RegionTimeSettingsDto? = null,
)
