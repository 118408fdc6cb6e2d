/*
 * Serializable genre record; decoding requires both the string id and the name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CatalogGenreDto(
    val id: String,
    val name: String,
)
