/*
 * Serializable request body with a reset flag and an optional row list, both defaulted.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SaveHomeLayoutRequestDto(
  val reset: Boolean = false,
  val rows: List<String>? = null,
)
