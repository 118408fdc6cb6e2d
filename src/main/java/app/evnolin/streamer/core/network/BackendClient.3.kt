/*
 * Wraps the backend HTTP API: public suspend methods encode request DTOs with the shared Json,
 * send them through execute, and decode the response text into DTOs. execute chooses CSRF handling
 * by HTTP method, and executeRaw builds the URL from the configured base, applies the server's
 * HTTPS rule, and runs the request on the IO dispatcher. login clears the CSRF token after its
 * session decodes.
 */
package app.evnolin.streamer.core.network

import app.evnolin.streamer.core.config.ServerPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Singleton
class BackendClient @Inject constructor(
    val json: Json,
    private val serverPreferences: ServerPreferences,
) {
    // region Generic request execution

    /**
     * Mutating requests carry the CSRF token; a 403 `csrf_failed` rejection refreshes
     * the token and retries once.
     */
    private suspend fun execute(
        method: String,
        path: String,
        jsonBody: String?,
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
            v46BackendRequest(
                url = url,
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

}
