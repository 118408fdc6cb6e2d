/*
 * Serializable auth flags; kotlinx.serialization sets either one to false when it is missing from
 * decoded input.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthStateDto(
    val setupRequired: Boolean = false,
    val registrationAllowed: Boolean = false
)
