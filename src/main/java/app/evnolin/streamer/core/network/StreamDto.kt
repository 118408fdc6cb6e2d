/*
 * Holds one stream record as a kotlinx.serialization data class, so a serialization format can
 * decode and encode it, with nested category lists handled through CategoryDto and
 * TmdbCategoryDto.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Only id and name have no defaults, so decoding fails if either is absent; any other missing
 * field takes its default, such as type "NotSpecified" or season 0.
 */
@Serializable
data class StreamDto(
    val id: Int,
    val serviceId: String = "",
    val categoryIds: List<Int> = emptyList(),
    val order: Long? = null,
    val externalId: String? = null,
    val type: String = "NotSpecified",
    val epgId: String? = null,
    val tmdbId: Long? = null,
    val name: String,
    val resolution: String? = null,
    val audioLanguages: String? = null,
    val subtitleLanguages: String? = null,
    val imageUrl: String? = null,
    val rating: String? = null,
    val trailerId: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val genre: String? = null,
    val ext: String? = null,
    val cleanName: String? = null,
    val seriesId: Int = 0,
    val externalSeriesId: String? = null,
    val season: Int = 0,
    val episode: Int = 0,
    val serviceName: String? = null,
    val releaseYear: Int? = null,
    val categories: List<CategoryDto>? = null,
    val tmdbCategories: List<TmdbCategoryDto>? = null
)
