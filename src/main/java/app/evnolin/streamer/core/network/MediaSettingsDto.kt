/*
 * Holds per-account media settings as a serializable value in which every field has a default, so
 * a payload with missing keys still decodes; effectiveSubtitleMode folds the subtitlesEnabled
 * switch and the free-form subtitleMode string into one of three known modes.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Per-account media settings: audio/subtitle preferences, catalog preferences
 * and search defaults.
 */
@Serializable
data class MediaSettingsDto(
    val version: Int = 1,
    // When false, subtitles are off regardless of [subtitleMode].
    val subtitlesEnabled: Boolean = true,
    val subtitleMode: String? = null, // "always" | "off" | "foreign"
    // Audio / subtitle
    val audioLanguages: List<String> = emptyList(),
    val subtitleLanguages: List<String> = emptyList(),
    // Catalog
    val catalogIds: List<Int> = emptyList(),
    val hiddenCatalogIds: List<Int> = emptyList(),
    val orderedCatalogIds: List<Int> = emptyList(),
    // Search
    val country: String? = null,
    val searchCountries: List<String>? = null,
    val searchLanguages: List<String>? = null,
) {
    /** Effective subtitle mode; unknown or missing modes fall back to "foreign". */
    fun effectiveSubtitleMode(): String? {
        // The master switch wins over any stored mode, so subtitlesEnabled=false with subtitleMode
        // "always" yields "off".
        if (!subtitlesEnabled) return "off"

        // Null, unknown or differently cased values such as "Always" fall to "foreign", so despite
        // the nullable return type the result is never null.
        return when (subtitleMode) {
            "always", "off", "foreign" -> subtitleMode
            else -> "foreign"
        }
    }
}
