/*
 * Describes one home row option; a missing subtitle decodes as null and a missing isPublic as
 * false.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeRowOptionDto(
    val rowKey: String,
    val kind: String,
    val id: Int,
    val name: String,
    val subtitle: String? = null,
    val isPublic: Boolean = false,
)
