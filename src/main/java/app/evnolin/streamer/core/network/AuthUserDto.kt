/*
 * Serializable user record with an optional content age limit and a role defaulting to User.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthUserDto(
    val id: Int,
    val username: String,
    val maximumContentAge: Int? = null,
    val role: String = "User",
)
