/*
 * Outcome of server URL checks: the normalized URL, or a string-resource ID giving the reason it
 * failed.
 */
package app.evnolin.streamer.core.config

sealed interface ServerUrlValidation {
    data class Valid(val normalizedUrl: String) : ServerUrlValidation
    data class Invalid(val reasonResId: Int) : ServerUrlValidation
}
