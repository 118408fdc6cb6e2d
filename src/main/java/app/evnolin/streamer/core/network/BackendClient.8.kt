/*
 * Wraps backend endpoints as suspending calls, each of which builds an HTTP method and path and
 * serializes any request DTO with the injected Json. Every call goes through execute or sendVoid,
 * which take the method, the path and an optional body. Calls that return data decode the response
 * text into a DTO, and sendVoid calls return no parsed result. The playback methods share one
 * session id string, which is passed through enc before it goes into the path.
 */
package app.evnolin.streamer.core.network

import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// Suspending calls for playlists, home layout, EPG and playback sessions.
@Singleton
class BackendClient @Inject constructor(
    val json: Json
) {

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
    suspend fun saveHomeLayout(reset: Boolean, rows: List<String>): HomeLayoutResponseDto =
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
        buffering: Boolean = false,
        durationSeconds: Double? = null
    ) = sendVoid(
        "POST",
        "/api/v1/playback/sessions/${enc(sessionId)}/playback",
        json.encodeToString(
            PlaybackHeartbeatRequestDto(
                positionSeconds,
                paused,
                ended,
                buffering,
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
}
