/*
 * Stand-in for the media server's track calls on a playback session (part of the in-memory
 * stand-in backend, see StubBackend.kt and StubPlaybackRoutes.kt). A session takes its stream's
 * audio and subtitle tracks from the seed ("audioTracks", "subtitleTracks"; live sessions have no
 * subtitles). Choosing an audio or subtitle track (null: subtitles off) restarts the stream at the
 * position given, as a seek does, and the stream's audio then carries the chosen language. An
 * external ("ext:N") track is WebVTT served here: numbered cues every few seconds of the stream,
 * timed from the session's origin and shifted by the offset its URL carries. The subtitle offset is
 * stored on the session (with a position it restarts the stream too); a subtitle search adds the
 * stream's "subtitleSearch" entries the session lacks as external tracks.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

private const val CUE_SECONDS = 4

/** An external track's WebVTT address on the session [sessionId]. */
private fun externalUrl(sessionId: String, trackId: String) =
    "/api/v1/playback/sessions/$sessionId/subtitles/${trackId.removePrefix("ext:")}.vtt"

/** The new session with its stream's tracks: the first audio track chosen, subtitles off. */
internal fun JsonObject.withTracks(stream: JsonObject): JsonObject {
    val audio = stream.objects("audioTracks")
    val subtitles = if (str("mode") == "live") emptyList() else stream.objects("subtitleTracks").map { track ->
        if (track.bool("isExternal") == true) track.with("externalUrl" to externalUrl(str("id")!!, track.str("id")!!)) else track
    }
    return with("audioTracks" to JsonArray(audio), "selectedAudioTrackId" to audio.firstOrNull()?.str("id"), "subtitleTracks" to JsonArray(subtitles))
}

/** The language of the session's chosen audio track ("und" when it has none). */
internal fun selectedAudioLanguage(session: JsonObject): String =
    session.objects("audioTracks").firstOrNull { it.str("id") == session.str("selectedAudioTrackId") }?.str("language") ?: "und"

/** A session that can have subtitles (not live). */
private fun StubCall.requireVodPlayback(id: String): JsonObject = requirePlayback(id).also {
    if (it.str("mode") == "live") throw StubProblem(409, "subtitles_not_supported", "Live sessions have no subtitles.")
}

/** The track [key] names among the session's [list], or a 404 problem. */
private fun JsonObject.requireTrack(list: String, key: String): String {
    val track = objects(list).firstOrNull { it.str("id") == key && it.bool("selectable") != false }
    return track?.str("id") ?: throw StubProblem(404, "track_not_found", "The session has no such track.")
}

fun StubBackend.playbackTrackRoutes() {
    val base = "/api/v1/playback/sessions"
    // Choosing an audio or subtitle track (null: none) restarts the stream at the position sent.
    for (kind in listOf("audio", "subtitle")) route("POST", "$base/([^/]+)/$kind") {
        val session = requirePlayback(params[0])
        val body = body()
        val trackId = body.str("trackId")?.let { session.requireTrack("${kind}Tracks", it) }
        val next = session.with("selected${kind.replaceFirstChar { it.uppercase() }}TrackId" to trackId)
            .restartedAt(body.double("positionSeconds"))
        replacePlayback(session, next)
        json(next.client())
    }
    route("POST", "$base/([^/]+)/subtitle-offset") {
        val session = requireVodPlayback(params[0])
        val body = body()
        val offset = body.double("offsetSeconds") ?: throw StubProblem(400, "validation_failed", "offsetSeconds is required.")
        val stored = session.with("subtitleOffsetSeconds" to offset.coerceIn(-30.0, 30.0))
        val next = body.double("positionSeconds")?.let { stored.restartedAt(it) } ?: stored
        replacePlayback(session, next)
        json(next.client())
    }
    route("POST", "$base/([^/]+)/subtitles/search") {
        val session = requireVodPlayback(params[0])
        val have = session.objects("subtitleTracks")
        val found = backend.findStream(session.int("contentId")!!)?.objects("subtitleSearch").orEmpty()
            .filter { hit -> have.none { it.bool("isExternal") == true && it.str("language") == hit.str("language") } }
        var n = have.mapNotNull { it.str("id")?.removePrefix("ext:")?.toIntOrNull() }.maxOrNull() ?: 0
        val added = found.map { hit ->
            val id = "ext:${++n}"
            hit.with("id" to id, "isExternal" to true, "externalUrl" to externalUrl(session.str("id")!!, id))
        }
        val next = session.with("subtitleTracks" to JsonArray(have + added))
        replacePlayback(session, next)
        json(next.client())
    }
    route("GET", "$base/([^/]+)/subtitles/(\\d+)\\.vtt") {
        val session = requireVodPlayback(params[0])
        val track = session.objects("subtitleTracks").firstOrNull { it.str("id") == "ext:${params[1]}" }
            ?: throw StubProblem(404, "track_not_found", "The session has no such track.")
        val shift = (queryParam("offset")?.toDoubleOrNull() ?: 0.0) - session.double("mediaTimelineOriginSeconds")!!
        val vtt = buildString {
            append("WEBVTT\n\n")
            var t = 0
            while (t < (session.double("durationSeconds") ?: 0.0)) {
                val start = t + shift
                if (start + CUE_SECONDS > 0) append("${cueTime(start)} --> ${cueTime(start + CUE_SECONDS - 1)}\n${track.str("label")} ${t / CUE_SECONDS + 1}\n\n")
                t += CUE_SECONDS
            }
        }
        StubResponse(200, "text/vtt; charset=utf-8", vtt.encodeToByteArray())
    }
}

/** A WebVTT time stamp (hh:mm:ss.ttt); a cue that starts before the stream starts at 0. */
private fun cueTime(seconds: Double): String {
    val millis = Math.round(seconds.coerceAtLeast(0.0) * 1000)
    return "%02d:%02d:%02d.%03d".format(millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000)
}
