/*
 * One guide programme: start and stop times as ISO strings and its title.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class EpgProgrammeDto(
    val start: String,
    val stop: String,
    val title: String = "",
)
