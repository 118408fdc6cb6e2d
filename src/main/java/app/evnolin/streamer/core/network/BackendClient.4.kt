/*
 * Wraps backend REST endpoints as suspend calls. Each method picks an HTTP verb and path,
 * serializes any request body with the injected Json, and passes them to execute or sendVoid;
 * returned text is decoded into DTOs. Calls that change authentication (logout, logout-all,
 * password change) end with clearSession.
 */
package app.evnolin.streamer.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Singleton
class BackendClient @Inject constructor(
    private val json: Json,
) {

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
                confirmation = confirmation,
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
}
