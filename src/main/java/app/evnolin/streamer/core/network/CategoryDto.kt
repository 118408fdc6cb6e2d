/*
 * Serializable category record; decoding needs only the integer id and name, and absent fields
 * take their defaults.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: Int,
    val serviceId: String = "",
    val externalId: String = "",
    val type: String = "NotSpecified",
    val name: String,
    val serviceName: String? = null,
    val mode: String = "Undefined",
)
