/*
 * Each public suspend method builds a path with its query string and passes it to execute, then
 * decodes the returned text with the injected Json into one DTO. String arguments go through enc
 * before entering the URL. Numbers and booleans are interpolated as they are. The shared Json
 * instance is the only state the methods use, so no call order is required.
 */
package app.evnolin.streamer.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

// Calls that build request paths for VOD discovery, TMDB lookups, next-episode
// queries and stream search and lookup, then decode each JSON reply into its DTO.
// Members used here and declared elsewhere in the class:
//   private suspend fun execute(method: String, path: String, jsonBody: String? = null, headers: Map<String, String> = emptyMap()): String
//   private fun enc(value: String): String
@Singleton
class BackendClient @Inject constructor(
    val json: Json
) {

    // VOD discover: paginated catalog query; optional filters are only sent when set.
    suspend fun discoverVod(
        type: String,
        source: String,
        page: Int,
        genre: String?,
        country: String?,
        language: String?,
        yearFrom: Int?,
        yearTo: Int?,
        runtimeFrom: Int?,
        runtimeTo: Int?,
        person: Int?,
        sort: String,
        listId: Int?,
        categoryId: Int?,
        query: String?,
        excludeTmdbIds: List<Int>
    ): VodDiscoverResponseDto {
        // The type, source, page and sort parameters are always added first. Optional strings are
        // skipped when blank as well as when null, so genre "" with yearFrom 2000 adds only
        // yearFrom=2000.
        val params = buildList {
            add("type=${enc(type)}")
            add("source=${enc(source)}")
            add("page=$page")
            add("sort=${enc(sort)}")
            if (!genre.isNullOrBlank()) add("genre=${enc(genre)}")
            if (!country.isNullOrBlank()) add("country=${enc(country)}")
            if (!language.isNullOrBlank()) add("language=${enc(language)}")
            if (yearFrom != null) add("yearFrom=$yearFrom")
            if (yearTo != null) add("yearTo=$yearTo")
            if (runtimeFrom != null) add("runtimeFrom=$runtimeFrom")
            if (runtimeTo != null) add("runtimeTo=$runtimeTo")
            if (person != null) add("person=$person")
            // listId is sent under the key "list", not "listId".
            if (listId != null) add("list=$listId")
            if (categoryId != null) add("categoryId=$categoryId")
            if (!query.isNullOrBlank()) add("q=${enc(query)}")
            // The key is repeated once per id, so [10, 20] yields
            // excludeTmdbIds=10&excludeTmdbIds=20. An empty list adds nothing.
            excludeTmdbIds.forEach { add("excludeTmdbIds=$it") }
        }.joinToString("&")
        // The string always holds at least the four required parameters, so the "?" is never
        // followed by an empty query.
        val text = execute("GET", "/api/v1/vod/discover?$params", null)
        return json.decodeFromString(VodDiscoverResponseDto.serializer(), text)
    }

    suspend fun getTmdbDetails(type: String, id: Int): TmdbDetailsDto {
        // Only type passes through enc; id is placed in the path directly.
        val text = execute("GET", "/api/tmdb-search/details/${enc(type)}/${id}", null)
        return json.decodeFromString(TmdbDetailsDto.serializer(), text)
    }

    // Episode list of one TMDB season.
    suspend fun getTmdbSeason(id: Int, season: Int): TmdbSeasonResponseDto {
        val text = execute("GET", "/api/tmdb-search/season/${id}/${season}", null)
        return json.decodeFromString(TmdbSeasonResponseDto.serializer(), text)
    }

    // Sources for a TMDB title; season and episode default to 1.
    suspend fun getTmdbSources(
        type: String,
        id: Int,
        season: Int = 1,
        episode: Int = 1
    ): TmdbSourcesResponseDto {
        // season and episode are always sent, so a call that keeps the defaults still carries
        // season=1&episode=1.
        val text = execute("GET", "/api/tmdb-search/sources/${enc(type)}/${id}?season=$season&episode=$episode", null)
        return json.decodeFromString(TmdbSourcesResponseDto.serializer(), text)
    }

    // Asks the backend for the episode after the given season/episode;
    // tmdbId and streamId are only sent when set.
    suspend fun getNextEpisode(
        tmdbId: Long?,
        streamId: Int?,
        season: Int,
        episode: Int,
        preloadSources: Boolean = true
    ): NextEpisodeResponseDto {
        // When both ids are null, only season, episode and preloadSources remain. For example,
        // tmdbId 42, streamId null, season 2 and episode 3 give
        // tmdbId=42&season=2&episode=3&preloadSources=true.
        val params = buildList {
            if (tmdbId != null) add("tmdbId=$tmdbId")
            if (streamId != null) add("streamId=$streamId")
            add("season=$season")
            add("episode=$episode")
            add("preloadSources=$preloadSources")
        }.joinToString("&")
        val text = execute("GET", "/api/v1/vod/next-episode?$params", null)
        return json.decodeFromString(NextEpisodeResponseDto.serializer(), text)
    }

    suspend fun searchStreams(request: StreamSearchRequestDto): StreamSearchResponseDto {
        // The request object is serialized with the same Json instance and sent as the POST body,
        // with no extra headers.
        val body = json.encodeToString(StreamSearchRequestDto.serializer(), request)
        val text = execute("POST", "/api/streams/search", body, emptyMap())
        return json.decodeFromString(StreamSearchResponseDto.serializer(), text)
    }

    suspend fun getStream(id: Int): StreamDto {
        // The numeric id is placed in the path directly, without enc.
        val text = execute("GET", "/api/streams/$id", null)
        return json.decodeFromString(StreamDto.serializer(), text)
    }

}
