/*
 * Pairs a display label with a runtime length in minutes.
 */
package app.evnolin.streamer.feature.catalog

data class RuntimePreset(
    val label: String,
    val minutes: Int,
)
