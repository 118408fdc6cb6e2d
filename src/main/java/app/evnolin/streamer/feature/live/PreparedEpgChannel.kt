/*
 * Pairs a guide channel DTO with its programmes, already prepared for layout.
 */
package app.evnolin.streamer.feature.live

import app.evnolin.streamer.core.network.EpgChannelGuideDto

internal data class PreparedEpgChannel(
    val channel: EpgChannelGuideDto,
    val programmes: List<PreparedEpgProgramme>,
)
