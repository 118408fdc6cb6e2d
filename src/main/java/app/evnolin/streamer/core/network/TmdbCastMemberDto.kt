/*
 * One cast member entry; every field has a default, and only character may be null.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbCastMemberDto(
    val id: Int = 0,
    val name: String = "",
    val character: String? = null,
    val order: Int = 0,
)
