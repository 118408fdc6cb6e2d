/*
 * Carries one channel's guide data: stream id, name, optional image and match fields, and its
 * programmes.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Defaults let payloads leave out the optional fields; missing programmes decode as an empty list.
 */
@Serializable
data class EpgChannelGuideDto(
    val streamId: Int,
    val name: String,
    val imageUrl: String? = null,
    val epgIconUrl: String? = null,
    val epgId: String? = null,
    val matchedChannelId: String? = null,
    val matchedChannelName: String? = null,
    val programmes: List<EpgProgrammeDto> = emptyList(),
)
