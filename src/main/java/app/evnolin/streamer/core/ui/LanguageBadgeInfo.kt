/*
 * Pairs a language match status with the label text its badge shows.
 */
package app.evnolin.streamer.core.ui

data class LanguageBadgeInfo(
    val status: LanguageMatchStatus,
    val label: String,
)
