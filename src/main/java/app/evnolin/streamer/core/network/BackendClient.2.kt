/*
 * Talks to a user-configured backend over OkHttp, looking up the base URL from stored server
 * preferences on each call and refusing plain HTTP unless those preferences allow it. Request
 * helpers build on `execute` and decode JSON with the injected `Json` instance; they differ only
 * in how the body is encoded and whether a result is returned. A CSRF token is cached in memory
 * and fetched lazily under a mutex. `clearSession` drops both the token and the cookies, while
 * `clearCsrfToken` drops only the token.
 */
package app.evnolin.streamer.core.network

import app.evnolin.streamer.core.config.ServerPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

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
        // The cached token is returned from inside the lock, so a caller that waited on the mutex
        // sees a token a previous holder just stored.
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
                        statusCode = response.code,
                        contentType = response.header("Content-Type"),
                        body = responseText,
                        retryAfter = response.header("Retry-After"),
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

}
