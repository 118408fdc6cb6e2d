package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * A single entry in a playlist.
 *
 * An entry may carry the full [stream] inline, only a [tmdbStream], or
 * neither, so every reference besides [id] is optional.
 */
@Serializable
data class PlaylistItemDto(
    val id: Int,
    val order: Int = 0,
    val streamId: Int? = null,
    val tmdbStreamId: Int? = null,
    val tmdbStream: PlaylistTmdbStreamDto? = null,
    val name: String = "",
    val stream: StreamDto? = null,
)
