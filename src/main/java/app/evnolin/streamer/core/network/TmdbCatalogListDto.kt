/*
 * Describes one catalog list record decoded by kotlinx.serialization.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; other absent fields decode as empty strings, zero or null.
 */
@Serializable
data class TmdbCatalogListDto(
    val id: Int,
    val provider: String = "",
    val externalId: String = "",
    val name: String,
    val source: String = "",
    val country: String = "",
    val type: String? = null,
    val order: Int = 0,
    val syncedAt: String? = null,
    val failures: Int = 0,
    val count: Int = 0
)
