/*
 * Wraps the backend's playback-session endpoints. Each method builds a small JSON body, sends it
 * through the shared execute helper to a path under /api/v1/playback/sessions with the session id
 * encoded, and decodes the reply into a session or scene-info DTO. Calls that change a session
 * send an Idempotency-Key header, which defaults to a fresh random UUID on every call, so a caller
 * that retries must pass the same key itself. Closing a session goes through sendVoid and returns
 * nothing.
 */
package app.evnolin.streamer.core.network

import java.net.URLEncoder
import java.util.UUID
import javax.inject.Singleton
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

// Playback requests of BackendClient: builds JSON bodies for playback session requests
// (audio, subtitles, subtitle offset, scene info), closes sessions, and checks URL origins.
// Members used here but declared elsewhere in the class:
//   val json: Json
//   suspend fun sendVoid(method: String, path: String, jsonBody, headers) with defaults for body and headers
//   private suspend fun execute(method: String, path: String, jsonBody: String, headers: Map<String, String>): String
@Singleton
class BackendClient {

    suspend fun selectPlaybackAudio(
        sessionId: String,
        trackId: String,
        positionSeconds: Double,
        idempotencyKey: String = UUID.randomUUID().toString(),
    ): PlaybackSessionDto {
        // The current position is sent with the chosen track; for example, track "a2" at 83.5 s
        // gives {"trackId":"a2","positionSeconds":83.5}.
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
        trackId: String,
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
