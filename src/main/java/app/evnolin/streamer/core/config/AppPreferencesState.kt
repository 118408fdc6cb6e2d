/*
 * Immutable preferences snapshot whose defaults match the fallbacks ServerPreferences uses for
 * missing keys.
 */
package app.evnolin.streamer.core.config

data class AppPreferencesState(
    val serverUrl: String = "",
    val allowHttp: Boolean = false,
    val colorScheme: String = "SLATE",
    val compact: Boolean = false,
)
