/*
 * Calls a JSON HTTP backend for media settings, admin region-time settings, languages, TMDB
 * catalog lists and VOD genres and suggestions. Every method follows one path: optionally
 * serialize a request DTO to a JSON string with the shared Json instance, pass the HTTP method,
 * path and body to execute, then decode the returned string into the method's declared return
 * type. GET calls send a null body; PUT calls send the encoded DTO.
 */
package app.evnolin.streamer.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * As a singleton, one instance and its injected Json configuration serve every caller.
 */
@Singleton
class BackendClient @Inject constructor(
    val json: Json,
) {

    suspend fun saveMediaSettings(settings: MediaSettingsDto): MediaSettingsDto {
        val body = json.encodeToString(settings)
        // decodeFromString infers its target from the return type, so a response that does not fit
        // MediaSettingsDto throws.
        return json.decodeFromString(
            execute(method = "PUT", path = "/api/v1/me/media-settings", jsonBody = body, headers = emptyMap()),
        )
    }

    suspend fun getRegionTimeSettings(): RegionTimeSettingsDto {
        return json.decodeFromString(
            execute(method = "GET", path = "/api/admin/region-time-settings", jsonBody = null),
        )
    }

    suspend fun saveRegionTimeSettings(payload: RegionTimeSettingsRequestDto): RegionTimeSettingsDto {
        val body = json.encodeToString(payload)
        return json.decodeFromString(
            execute(method = "PUT", path = "/api/admin/region-time-settings", jsonBody = body, headers = emptyMap()),
        )
    }

    suspend fun getLanguages(): List<LanguageOptionDto> {
        return json.decodeFromString(
            execute(method = "GET", path = "/api/v1/languages", jsonBody = null),
        )
    }

    suspend fun getTmdbCatalogLists(): List<TmdbCatalogListDto> {
        return json.decodeFromString(
            execute(method = "GET", path = "/api/tmdb-catalog/lists", jsonBody = null),
        )
    }

    suspend fun getVodGenres(): List<CatalogGenreDto> {
        return json.decodeFromString(
            execute(method = "GET", path = "/api/v1/vod/genres", jsonBody = null),
        )
    }

    /**
     * The type parameter defaults to "all"; query and type both go through enc before being placed
     * into the query string.
     */
    suspend fun getVodSuggestions(query: String, type: String = "all"): VodSuggestionsResponseDto {
        return json.decodeFromString(
            execute(method = "GET", path = "/api/v1/vod/suggestions?query=${enc(query)}&type=${enc(type)}", jsonBody = null),
        )
    }
}
