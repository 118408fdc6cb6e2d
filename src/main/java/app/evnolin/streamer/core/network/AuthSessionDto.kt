/*
 * Serializable session payload with a required user, an optional profile and an expiry string.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionDto(
    val profile: AuthUserDto? = null,
    val user: AuthUserDto,
    val sessionExpiresAt: String = ""
)
