/*
 * Holds a user profile for kotlinx serialization; when decoding, only id and username must be
 * present.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ProfileDto(
    val id: Int,
    val username: String,
    val maximumContentAge: Int? = null,
    val role: String = "User",
    val available: Boolean = true,
)
