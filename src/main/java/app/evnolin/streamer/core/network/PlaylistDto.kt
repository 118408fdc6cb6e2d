/*
 * Holds one playlist record as sent over the network, optionally carrying its items.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Missing fields take the defaults below, so a payload needs only id and name.
 */
@Serializable
data class PlaylistDto(
    val id: Int,
    val name: String,
    val order: Int = 0,
    val type: String = "Movie",
    val ownerUserId: Int? = null,
    val ownerUsername: String? = null,
    val access: String = "Read",
    val items: List<PlaylistItemDto>? = null
)
