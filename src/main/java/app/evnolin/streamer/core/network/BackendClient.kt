/*
 * Talks to a user-configured backend over OkHttp, looking up the base URL from stored server
 * preferences on each call and refusing plain HTTP unless those preferences allow it. Request
 * helpers build on `execute` and decode JSON with the injected `Json` instance; they differ only
 * in how the body is encoded and whether a result is returned. A CSRF token is cached in memory
 * and fetched lazily under a mutex. `clearSession` drops both the token and the cookies, while
 * `clearCsrfToken` drops only the token. Shared constants: the JSON media type for request bodies
 * and the set of state-changing HTTP methods.
 */
package app.evnolin.streamer.core.network

import app.evnolin.streamer.core.config.ServerPreferences
import java.net.URLEncoder
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request

internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
internal val MUTATING_METHODS = setOf("POST", "PUT", "PATCH", "DELETE")

/**
 * As a singleton, one instance and its injected Json configuration serve every caller.
 */
@Singleton
class BackendClient @Inject constructor(
    val httpClient: OkHttpClient,
    val cookieJar: SessionCookieJar,
    val json: Json,
    private val serverPreferences: ServerPreferences,
) {
    /**
     * Serializes token fetches, so coroutines that all find no cached token wait for one fetch
     * instead of each calling the CSRF endpoint.
     */
    private val csrfMutex = Mutex()
    /**
     * Marked volatile because the clear methods write it without taking the mutex, and readers on
     * other threads must see the change.
     */
    @Volatile private var csrfToken: String? = null

    fun clearSession() {
        csrfToken = null
        cookieJar.clear()
    }

    fun clearCsrfToken() {
        csrfToken = null
    }

    suspend fun baseUrlOrNull(): String? {
        val prefs = serverPreferences.current()
        if (prefs.serverUrl.isBlank()) return null
        val parsed = prefs.serverUrl.toHttpUrlOrNull() ?: return null
        if (!parsed.isHttps && !prefs.allowHttp) return null
        return prefs.serverUrl.trimEnd('/')
    }

    /**
     * Returns absolute URLs unchanged, resolves `/posters/` and `/api/` paths and other relative
     * paths against the configured backend, and other rooted paths against the TMDB image host.
     */
    suspend fun resolveMediaUrl(relativeOrAbsolute: String?): String? {
        val value = relativeOrAbsolute?.trim().orEmpty()
        if (value.isEmpty()) return null
        if (value.startsWith("https://", ignoreCase = true) ||
            value.startsWith("http://", ignoreCase = true)
        ) {
            return value
        }
        // These checks must run before the generic "/" check below, since these paths also start
        // with a slash but belong to the backend.
        if (value.startsWith("/posters/", ignoreCase = true) ||
            value.startsWith("/api/", ignoreCase = true)
        ) {
            val base = baseUrlOrNull() ?: return null
            return base + value
        }
        if (value.startsWith("/")) {
            return "https://image.tmdb.org/t/p/w342$value"
        }
        val base = baseUrlOrNull() ?: return null
        return "$base/$value"
    }

    /**
     * Status 0 marks a failure raised before any HTTP request is made.
     */
    private suspend fun requireBaseUrl(): String =
        baseUrlOrNull()
            ?: throw ApiException(
                0,
                "server_not_configured",
                "Backend server URL is not configured or HTTP is disabled.",
            )

    private suspend fun ensureCsrfToken(forceRefresh: Boolean = false): String =
        csrfMutex.withLock {
            // A forced refresh skips the cache and always fetches a new token.
            // The cached token is returned from inside the lock, so a caller that waited on the mutex
            // sees a token a previous holder just stored.
            if (!forceRefresh) csrfToken?.let { return it }
            val responseText = executeRaw(
                method = "GET",
                path = "/api/v1/auth/csrf",
                jsonBody = null,
                headers = emptyMap(),
                includeCsrf = false,
            )
            val response = json.decodeFromString(CsrfResponseDto.serializer(), responseText)
            // The token is stored before the lock is released, so later callers reuse it until it
            // is cleared.
            csrfToken = response.requestToken
            response.requestToken
        }

    private suspend inline fun <reified T> get(path: String): T =
        json.decodeFromString(execute("GET", path, null))

    /** Returns null for 204/404 responses and blank bodies. */
    private suspend fun getOptional(path: String): String? {
        val baseUrl = requireBaseUrl()
        val request = Request.Builder()
            .url(baseUrl + path)
            .get()
            .apply { header("Accept", "application/json") }
            .build()

        // The blocking `execute` runs on the IO dispatcher, and `use` closes the response on every
        // path, including the early null return.
        return withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                if (response.code == 204 || response.code == 404) return@withContext null
                // The body is read before the success check so that an error body can be passed to
                // `ApiException`.
                val responseText = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw ApiException.fromResponse(
                        status = response.code,
                        contentType = response.header("Content-Type"),
                        bodyText = responseText,
                        retryAfterHeader = response.header("Retry-After"),
                        json = json,
                    )
                }
                // A successful response with a blank or whitespace-only body also yields null.
                responseText.ifBlank { null }
            }
        }
    }

    /**
     * Both type parameters are reified so that `Json` can find serializers for the request body
     * and the response.
     */
    private suspend inline fun <reified Req, reified Res> send(
        method: String,
        path: String,
        body: Req,
        headers: Map<String, String> = emptyMap(),
    ): Res = json.decodeFromString(execute(method, path, json.encodeToString(body), headers))

    private suspend inline fun <reified Res> sendRawJson(
        method: String,
        path: String,
        jsonBody: String?,
        headers: Map<String, String> = emptyMap(),
    ): Res = json.decodeFromString(execute(method, path, jsonBody, headers))

    /**
     * The response text is discarded, but any exception thrown by `execute` still reaches the
     * caller.
     */
    private suspend fun sendVoid(
        method: String,
        path: String,
        jsonBody: String? = null,
        headers: Map<String, String> = emptyMap(),
    ) {
        execute(method, path, jsonBody, headers)
    }

    // region Generic request execution

    /**
     * Mutating requests carry the CSRF token; a 403 `csrf_failed` rejection refreshes
     * the token and retries once.
     */
    private suspend fun execute(
        method: String,
        path: String,
        jsonBody: String? = null,
        headers: Map<String, String> = emptyMap(),
    ): String {
        val mutating = method in MUTATING_METHODS
        try {
            return executeRaw(method, path, jsonBody, headers, includeCsrf = mutating)
        } catch (e: ApiException) {
            // Anything other than a 403 `csrf_failed` on a mutating request is rethrown unchanged,
            // so GET failures never trigger a token refresh.
            if (!mutating || e.status != 403 || e.code != "csrf_failed") throw e
            ensureCsrfToken(forceRefresh = true)
        }
        // Calls executeRaw directly rather than execute, so the retry happens at most once and a
        // second rejection propagates to the caller.
        return executeRaw(method, path, jsonBody, headers, includeCsrf = true)
    }

    private suspend fun executeRaw(
        method: String,
        path: String,
        jsonBody: String?,
        headers: Map<String, String>,
        includeCsrf: Boolean,
    ): String {
        val base = requireBaseUrl()
        val url = (base + path).toHttpUrlOrNull()
            ?: throw ApiException(0, "invalid_url", "Invalid server URL.")
        val server = serverPreferences.current()
        // Checked before the CSRF token is requested, so a blocked HTTP server never triggers a
        // token call.
        if (!url.isHttps && !server.allowHttp) {
            throw ApiException(0, "http_blocked", "Unencrypted HTTP is disabled for this server.")
        }
        val csrf = if (includeCsrf) ensureCsrfToken(forceRefresh = false) else null
        return withContext(Dispatchers.IO) {
            executeRawRequest(
                parsed = url,
                method = method,
                jsonBody = jsonBody,
                headers = headers,
                csrf = csrf,
            )
        }
    }

    // endregion

    // region Auth

    /** Reads the public auth state (no mutation, so no CSRF). */
    suspend fun getAuthState(): AuthStateDto =
        json.decodeFromString(AuthStateDto.serializer(), execute("GET", "/api/v1/auth/state", null))

    suspend fun getMe(): AuthSessionDto =
        json.decodeFromString(AuthSessionDto.serializer(), execute("GET", "/api/v1/auth/me", null))

    suspend fun getCapabilities(): CapabilitiesDto =
        json.decodeFromString(CapabilitiesDto.serializer(), execute("GET", "/api/v1/capabilities", null))

    /** Logs in, then clears the CSRF token. */
    suspend fun login(username: String, password: String): AuthSessionDto {
        val body = json.encodeToString(LoginRequestDto.serializer(), LoginRequestDto(username, password))
        val text = execute("POST", "/api/v1/auth/login", body)
        val session = json.decodeFromString(AuthSessionDto.serializer(), text)
        // Runs only after decoding succeeds; a decode exception leaves the token in place.
        clearCsrfToken()
        return session
    }

    suspend fun logout() {
        // The local session is cleared whether or not the server call succeeds.
        try {
            sendVoid("POST", "/api/v1/auth/logout")
        } finally {
            clearSession()
        }
    }

    /**
     * Unlike logout, clearSession runs only if sendVoid returns normally, so a failed request
     * leaves the local session in place.
     */
    suspend fun logoutAll(currentPassword: String) {
        // Encodes a one-key JSON object holding the current password.
        val body = json.encodeToString(mapOf("currentPassword" to currentPassword))
        sendVoid("POST", "/api/v1/auth/logout-all", body)
        clearSession()
    }

    suspend fun changePassword(currentPassword: String, newPassword: String, confirmation: String) {
        val body = json.encodeToString(
            ChangePasswordRequestDto(
                currentPassword = currentPassword,
                newPassword = newPassword,
                passwordConfirmation = confirmation,
            )
        )
        // clearSession is reached only after this call succeeds.
        sendVoid("POST", "/api/v1/auth/password", body)
        clearSession()
    }

    suspend fun getProfiles(): List<ProfileDto> {
        val body = execute("GET", "/api/v1/profiles", null)
        return json.decodeFromString(body)
    }

    suspend fun selectProfile(id: Int): AuthUserDto {
        val body = execute("PUT", "/api/v1/profiles/active/$id", jsonBody = null, headers = emptyMap())
        return json.decodeFromString(body)
    }

    suspend fun getHome(): HomeResponseDto {
        val body = execute("GET", "/api/v1/home", null)
        return json.decodeFromString(body)
    }

    suspend fun getContinueWatching(): List<HomeMediaDto> {
        val body = execute("GET", "/api/v1/home/continue-watching", null)
        // The endpoint returns a wrapper object, and only its items list is returned.
        return json.decodeFromString<ContinueWatchingResponseDto>(body).items
    }

    /**
     * page is written straight into the query string, so page = 3 requests
     * "/api/v1/me/watch-history?page=3".
     */
    suspend fun getWatchHistory(page: Int = 1): WatchHistoryPageDto {
        val body = execute("GET", "/api/v1/me/watch-history?page=$page", null)
        return json.decodeFromString(body)
    }

    suspend fun deleteWatchHistory(contentKey: String) {
        // contentKey goes through encPath before it becomes a path segment.
        sendVoid("DELETE", "/api/v1/me/watch-history/${encPath(contentKey)}")
    }

    suspend fun markWatchHistoryCompleted(contentKey: String) {
        sendVoid("POST", "/api/v1/me/watch-history/${encPath(contentKey)}/complete")
    }

    suspend fun hideTraktRecommendation(mediaType: String, tmdbId: Long) {
        // Only mediaType goes through encPath; tmdbId is a Long and is written as plain digits.
        sendVoid("POST", "/api/v1/me/trakt/recommendations/${encPath(mediaType)}/$tmdbId/hide")
    }

    suspend fun getMediaSettings(): MediaSettingsDto {
        val body = execute("GET", "/api/v1/me/media-settings", null)
        return json.decodeFromString(body)
    }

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

    // Calls that build request paths for VOD discovery, TMDB lookups, next-episode
    // queries and stream search and lookup, then decode each JSON reply into its DTO.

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

    /**
     * Integer ids are put into the path as they are, while string session ids are passed through
     * enc.
     */
    suspend fun removePlaylistStream(playlistId: Int, streamId: Int) =
        sendVoid("DELETE", "/api/playlists/$playlistId/streams/$streamId")

    suspend fun addPlaylistTmdb(playlistId: Int, tmdbId: Int) = sendVoid(
        "POST",
        "/api/playlists/$playlistId/tmdb",
        json.encodeToString(AddPlaylistTmdbRequestDto(tmdbId))
    )

    suspend fun removePlaylistTmdb(playlistId: Int, tmdbId: Int) =
        sendVoid("DELETE", "/api/playlists/$playlistId/tmdb/$tmdbId")

    suspend fun getHomeLayout(): HomeLayoutResponseDto =
        json.decodeFromString(execute("GET", "/api/v1/home/layout"))

    /**
     * The header map is passed as an empty map because execute takes the body before the headers.
     */
    suspend fun saveHomeLayout(reset: Boolean, rows: List<String>?): HomeLayoutResponseDto =
        json.decodeFromString(
            execute(
                "PUT",
                "/api/v1/home/layout",
                json.encodeToString(SaveHomeLayoutRequestDto(reset, rows)),
                emptyMap()
            )
        )

    /**
     * Only non-blank bounds go into the query. For example, fromIso set and toIso null gives
     * "?from=" plus the encoded value, and both null gives the bare path.
     */
    suspend fun getPlaylistEpg(playlistId: Int, fromIso: String? = null, toIso: String? = null): PlaylistEpgDto {
        val params = mutableListOf<String>()
        if (!fromIso.isNullOrBlank()) params += "from=${enc(fromIso)}"
        if (!toIso.isNullOrBlank()) params += "to=${enc(toIso)}"
        val query = if (params.isEmpty()) "" else "?" + params.joinToString("&")
        return json.decodeFromString(execute("GET", "/api/epg/playlists/$playlistId$query"))
    }

    /**
     * A new random UUID becomes the key on each call unless the caller passes one, so a retry must
     * pass the same key to count as a repeat.
     */
    suspend fun createPlaybackSession(
        contentId: Int,
        startPositionSeconds: Double = 0.0,
        externalSourceId: String? = null,
        idempotencyKey: String = UUID.randomUUID().toString(),
        direct: Boolean = false
    ): PlaybackSessionDto =
        json.decodeFromString(
            execute(
                "POST",
                "/api/v1/playback/sessions",
                json.encodeToString(
                    StartPlaybackRequestDto(
                        contentId,
                        externalSourceId,
                        startPositionSeconds,
                        direct
                    )
                ),
                mapOf("Idempotency-Key" to idempotencyKey)
            )
        )

    suspend fun getPlaybackSession(sessionId: String): PlaybackSessionDto =
        json.decodeFromString(execute("GET", "/api/v1/playback/sessions/${enc(sessionId)}"))

    /**
     * Heartbeats send no Idempotency-Key and do not decode a response.
     */
    suspend fun sendPlaybackHeartbeat(
        sessionId: String,
        positionSeconds: Double,
        paused: Boolean,
        ended: Boolean = false,
        stopped: Boolean = false,
        durationSeconds: Double? = null
    ) = sendVoid(
        "POST",
        "/api/v1/playback/sessions/${enc(sessionId)}/playback",
        json.encodeToString(
            PlaybackHeartbeatRequestDto(
                positionSeconds,
                paused,
                ended,
                stopped,
                durationSeconds
            )
        )
    )

    /**
     * The key follows the same default as createPlaybackSession: pass the same key again to make a
     * retry a repeat.
     */
    suspend fun seekPlaybackSession(
        sessionId: String,
        positionSeconds: Double,
        idempotencyKey: String = UUID.randomUUID().toString()
    ): PlaybackSessionDto =
        json.decodeFromString(
            execute(
                "POST",
                "/api/v1/playback/sessions/${enc(sessionId)}/seek",
                json.encodeToString(PositionRequestDto(positionSeconds)),
                mapOf("Idempotency-Key" to idempotencyKey)
            )
        )

    // Playback requests: builds JSON bodies for playback session requests
    // (audio, subtitles, subtitle offset, scene info), closes sessions, and checks URL origins.

    suspend fun selectPlaybackAudio(
        sessionId: String,
        trackId: String?,
        positionSeconds: Double,
        idempotencyKey: String = UUID.randomUUID().toString(),
    ): PlaybackSessionDto {
        // The current position is sent with the chosen track; for example, track "a2" at 83.5 s
        // gives {"trackId":"a2","positionSeconds":83.5}; a null track (off) is sent as JSON null.
        val body = buildJsonObject { put("trackId", trackId); put("positionSeconds", positionSeconds) }.toString()
        val out = execute(
            method = "POST",
            path = "/api/v1/playback/sessions/${enc(sessionId)}/audio",
            jsonBody = body,
            headers = mapOf("Idempotency-Key" to idempotencyKey),
        )
        return json.decodeFromString(PlaybackSessionDto.serializer(), out)
    }

    suspend fun selectPlaybackSubtitle(
        sessionId: String,
        trackId: String?,
        positionSeconds: Double,
        idempotencyKey: String = UUID.randomUUID().toString(),
    ): PlaybackSessionDto {
        val body = buildJsonObject { put("trackId", trackId); put("positionSeconds", positionSeconds) }.toString()
        val out = execute(
            method = "POST",
            path = "/api/v1/playback/sessions/${enc(sessionId)}/subtitle",
            jsonBody = body,
            headers = mapOf("Idempotency-Key" to idempotencyKey),
        )
        return json.decodeFromString(PlaybackSessionDto.serializer(), out)
    }

    suspend fun searchPlaybackSubtitles(sessionId: String): PlaybackSessionDto {
        // Search has no parameters, so it posts an empty JSON object and sends no idempotency key.
        val out = execute(
            method = "POST",
            path = "/api/v1/playback/sessions/${enc(sessionId)}/subtitles/search",
            jsonBody = "{}",
            headers = emptyMap(),
        )
        return json.decodeFromString(PlaybackSessionDto.serializer(), out)
    }

    suspend fun setPlaybackSubtitleOffset(
        sessionId: String,
        offsetSeconds: Double,
        positionSeconds: Double? = null,
        idempotencyKey: String = UUID.randomUUID().toString(),
    ): PlaybackSessionDto {
        val body = buildJsonObject {
            put("offsetSeconds", offsetSeconds)
            // A null position leaves the key out of the body entirely rather than sending JSON
            // null.
            if (positionSeconds != null) put("positionSeconds", positionSeconds)
        }.toString()
        val out = execute(
            method = "POST",
            path = "/api/v1/playback/sessions/${enc(sessionId)}/subtitle-offset",
            jsonBody = body,
            headers = mapOf("Idempotency-Key" to idempotencyKey),
        )
        return json.decodeFromString(PlaybackSessionDto.serializer(), out)
    }

    suspend fun getPlaybackSceneInfo(
        sessionId: String,
        positionSeconds: Double? = null,
        lookbackSeconds: Double = 12.0,
    ): SceneInfoResponseDto {
        val body = buildJsonObject {
            if (positionSeconds != null) put("positionSeconds", positionSeconds)
            // lookbackSeconds is always present; with no position, the body is just
            // {"lookbackSeconds":12.0}.
            put("lookbackSeconds", lookbackSeconds)
        }.toString()
        val out = execute(
            method = "POST",
            path = "/api/v1/playback/sessions/${enc(sessionId)}/scene-info",
            jsonBody = body,
            headers = emptyMap(),
        )
        return json.decodeFromString(SceneInfoResponseDto.serializer(), out)
    }

    suspend fun closePlaybackSession(sessionId: String) {
        // Uses sendVoid's default body and headers, and no response is decoded.
        sendVoid("DELETE", "/api/v1/playback/sessions/${enc(sessionId)}")
    }

    fun isSameOrigin(url: HttpUrl, base: String): Boolean {
        // A base that cannot be parsed gives false instead of throwing.
        val b = base.toHttpUrlOrNull() ?: return false
        return url.scheme == b.scheme && url.host == b.host && url.port == b.port
    }

    /**
     * Form encoding turns "/" into %2F, so an id like "a/b" stays a single path segment, "a%2Fb".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
    /**
     * Spaces come out of form encoding as "+", so they are rewritten as %20: "a b" becomes
     * "a%20b".
     */
    private fun encPath(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
