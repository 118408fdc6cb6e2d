package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Series information with its raw JSON payload and update time.
 */
@Serializable
data class SeriesInfoDto(
    val id: Int = 0,
    val info: JsonElement? = null,
    val updated: String = "",
)
