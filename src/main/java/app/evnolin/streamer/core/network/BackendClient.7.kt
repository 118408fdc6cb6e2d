/*
 * Wraps the backend's HTTP API in typed suspend calls: each method builds a path, may encode a
 * request DTO to JSON, hands it to execute, sendVoid or getOptional, and decodes the returned
 * text. Every endpoint decodes with the one shared json instance, so changing its settings changes
 * parsing everywhere. No call depends on another, so they can be made in any order.
 */
package app.evnolin.streamer.core.network

import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Singleton
class BackendClient {
    // Relaxed JSON parser.
    val json: Json = Json {
        // Fields the backend sends that a DTO does not declare are skipped instead of failing the
        // whole decode.
        ignoreUnknownKeys = true
        isLenient = true
    }

    suspend fun getEpisodes(seriesId: Int): List<StreamDto> = json.decodeFromString(
        ListSerializer(StreamDto.serializer()), execute("GET", "/api/streams/$seriesId/episodes", null)
    )

    /**
     * Fetch series info. Returns null if the backend sends nothing for this series.
     */
    @Throws(ApiException::class)
    suspend fun getSeriesInfo(seriesId: Int): SeriesInfoDto? {
        val raw = getOptional("/api/streams/$seriesId/info") ?: return null
        // Trimming first means a body with leading whitespace before '[' is still recognised as an
        // array.
        val body = raw.trim()
        // The answer may be an array; then its first element is used.
        return if (body.startsWith("[")) {
            // An empty array "[]" gives null here, the same result as a missing body.
            json.decodeFromString(ListSerializer(SeriesInfoDto.serializer()), body).firstOrNull()
        } else {
            json.decodeFromString(SeriesInfoDto.serializer(), body)
        }
    }

    // ---- Categories ----
    suspend fun getCategories(type: String? = null): List<CategoryDto> {
        // A null type leaves out the query entirely, so the path is just "/api/categories"; a
        // given type goes through enc before it is appended.
        val q = if (type != null) "?type=${enc(type)}" else ""
        return json.decodeFromString(
            ListSerializer(CategoryDto.serializer()), execute("GET", "/api/categories$q", null)
        )
    }

    suspend fun getCategoryStreams(id: Int): List<StreamDto> = json.decodeFromString(
        ListSerializer(StreamDto.serializer()), execute("GET", "/api/categories/$id/streams", null)
    )

    // ---- TMDB ----
    suspend fun getTmdbCategories(type: String? = null): List<TmdbCategoryDto> {
        val q = if (type != null) "?type=${enc(type)}" else ""
        return json.decodeFromString(
            ListSerializer(TmdbCategoryDto.serializer()), execute("GET", "/api/tmdb/categories$q", null)
        )
    }

    /**
     * The name goes through enc because it is placed directly into the query string.
     */
    suspend fun searchTmdbPeople(name: String): List<TmdbPersonDto> = json.decodeFromString(
        ListSerializer(TmdbPersonDto.serializer()), execute("GET", "/api/tmdb/people/search?name=${enc(name)}", null)
    )

    // ---- Playlists ----
    suspend fun getPlaylists(): List<PlaylistDto> = json.decodeFromString(
        ListSerializer(PlaylistDto.serializer()), execute("GET", "/api/playlists", null)
    )

    suspend fun getPlaylist(id: Int): PlaylistDto =
        json.decodeFromString(PlaylistDto.serializer(), execute("GET", "/api/playlists/$id", null))

    suspend fun createPlaylist(name: String, order: Int, type: String): PlaylistDto {
        val body = json.encodeToString(CreatePlaylistRequestDto.serializer(), CreatePlaylistRequestDto(name, order, type))
        // The response body is decoded as the newly created playlist.
        return json.decodeFromString(PlaylistDto.serializer(), execute("POST", "/api/playlists", body, emptyMap()))
    }

    suspend fun deletePlaylist(id: Int) {
        // No response body is read or decoded for a delete.
        sendVoid("DELETE", "/api/playlists/$id")
    }

    suspend fun addPlaylistStream(playlistId: Int, streamId: Int) {
        val body = json.encodeToString(AddPlaylistStreamRequestDto.serializer(), AddPlaylistStreamRequestDto(streamId))
        sendVoid("POST", "/api/playlists/$playlistId/streams", body)
    }
}
