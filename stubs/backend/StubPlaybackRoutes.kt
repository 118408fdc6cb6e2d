/*
 * Stand-in for the media server's playback sessions (part of the in-memory stand-in backend, see
 * StubBackend.kt). Creating a session for a stream or episode answers "preparing"; the next
 * read finds it "ready" with a playbackUrl back here (or "failed" with the error the seed gives the
 * stream in "playbackError"). The stream is a short HLS stream this file generates itself: 600 s
 * MPEG-TS segments of silent mono AAC (ADTS), starting at the session's origin. A seek moves the
 * origin and prepares again; heartbeats record the position of the stream as its "watchHistory"
 * entry (what resume and continue watching read); a delete closes the session.
 */
package stubs.backend

import java.io.ByteArrayOutputStream
import java.time.Instant
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put

/** Long enough that the test streams come in one segment. */
private const val SEGMENT_SECONDS = 600
/** How much of a live channel one session streams. */
private const val LIVE_SECONDS = 600.0
private const val SAMPLE_RATE = 48_000
private const val FRAME_SAMPLES = 1024
private const val AUDIO_PID = 0x100
private const val PMT_PID = 0x1000

internal fun JsonObject.double(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.with(vararg pairs: Pair<String, Any?>) = JsonObject(this + pairs.associate { (k, v) ->
    k to when (v) {
        null -> kotlinx.serialization.json.JsonNull
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is JsonElement -> v
        else -> JsonPrimitive(v.toString())
    }
})

fun StubBackend.playbackRoutes() {
    val base = "/api/v1/playback/sessions"
    route("POST", base) {
        val identity = requireIdentity()
        val body = body()
        val contentId = body.int("contentId") ?: throw StubProblem(400, "validation_failed", "contentId is required.")
        val stream = backend.playable(contentId) ?: throw StubProblem(404, "content_not_found", "No such stream.")
        val live = stream.str("type") == "Live"
        val start = if (live) 0.0 else (body.double("startPositionSeconds") ?: 0.0).coerceAtLeast(0.0)
        val session = buildJsonObject {
            put("id", backend.newToken())
            put("userId", identity.id)
            put("contentId", contentId)
            put("mode", if (live) "live" else "vod")
            put("state", "preparing")
            put("direct", body.bool("direct") ?: false)
            if (!live) stream.double("durationSeconds")?.let { put("durationSeconds", it) }
            put("requestedPositionSeconds", start)
            put("mediaTimelineOriginSeconds", Math.floor(start))
        }.withTracks(stream)
        backend.collection("playbackSessions") += session
        json(session.client())
    }
    route("GET", "$base/([^/]+)") {
        val session = requirePlayback(params[0])
        val next = if (session.str("state") != "preparing") session else {
            val error = backend.playable(session.int("contentId")!!)?.str("playbackError")
            if (error != null) {
                session.with("state" to "failed", "error" to buildJsonObject { put("code", "source_failed"); put("message", error) })
            } else {
                val from = session.double("mediaTimelineOriginSeconds")!!.toInt()
                session.with("state" to "ready", "playbackUrl" to "$base/${session.str("id")}/hls/$from/index.m3u8")
            }
        }
        replacePlayback(session, next)
        json(next.client())
    }
    route("POST", "$base/([^/]+)/playback") {
        val session = requirePlayback(params[0])
        val body = body()
        val position = body.double("positionSeconds") ?: 0.0
        replacePlayback(session, session.with("positionSeconds" to position, "paused" to (body.bool("paused") ?: false)))
        if (session.str("mode") == "vod") {
            val contentId = session.int("contentId")
            val stream = contentId?.let { backend.playable(it) }
            val history = backend.collection("watchHistory")
            history.removeIf { it.str("key") == "iptv:$contentId" }
            history += buildJsonObject {
                put("userId", session.int("userId"))
                put("key", "iptv:$contentId")
                put("title", stream?.str("name").orEmpty())
                put("type", stream?.str("type") ?: "Movie")
                put("url", "/streams/$contentId")
                put("positionSeconds", position)
                (body.double("durationSeconds") ?: session.double("durationSeconds"))?.let { put("durationSeconds", it) }
                put("completed", body.bool("ended") ?: false)
                put("lastWatchedAt", Instant.now().toString())
            }
        }
        noContent()
    }
    route("POST", "$base/([^/]+)/seek") {
        val session = requirePlayback(params[0])
        if (session.str("mode") == "live") throw StubProblem(409, "seek_not_supported", "Live sessions can't seek.")
        val next = session.restartedAt(body().double("positionSeconds"))
        replacePlayback(session, next)
        json(next.client())
    }
    route("DELETE", "$base/([^/]+)") {
        val session = requirePlayback(params[0])
        backend.collection("playbackSessions").remove(session)
        noContent()
    }
    route("GET", "$base/([^/]+)/hls/(\\d+)/index.m3u8") {
        val length = streamLength(requirePlayback(params[0]), params[1].toInt())
        val playlist = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-PLAYLIST-TYPE:VOD\n")
            var t = 0.0
            var n = 0
            while (t < length) {
                append("#EXTINF:${minOf(SEGMENT_SECONDS.toDouble(), length - t)},\n$n.ts\n")
                t += SEGMENT_SECONDS
                n++
            }
            append("#EXT-X-ENDLIST\n")
        }
        StubResponse(200, "application/vnd.apple.mpegurl", playlist.encodeToByteArray())
    }
    route("GET", "$base/([^/]+)/hls/(\\d+)/(\\d+).ts") {
        val session = requirePlayback(params[0])
        val length = streamLength(session, params[1].toInt())
        val n = params[2].toInt()
        val from = n * SEGMENT_SECONDS.toDouble()
        if (from >= length) throw StubProblem(404, "segment_not_found", "No such segment.")
        StubResponse(200, "video/mp2t", tsSegment(from, minOf(from + SEGMENT_SECONDS, length), selectedAudioLanguage(session)))
    }
}

/** A stream of the catalogue or an episode of a series. */
private fun StubBackend.playable(id: Int): JsonObject? = findStream(id) ?: collection("episodes").firstOrNull { it.int("id") == id }

/** The session preparing its stream again from [position] (clamped to the stream). */
internal fun JsonObject.restartedAt(position: Double?): JsonObject {
    val target = (position ?: 0.0).coerceIn(0.0, double("durationSeconds") ?: Double.MAX_VALUE)
    return with(
        "state" to "preparing", "playbackUrl" to null,
        // The stream is cut at the whole second before the target; the player starts the rest in.
        "requestedPositionSeconds" to target, "mediaTimelineOriginSeconds" to Math.floor(target),
        "initialPlaybackPositionSeconds" to target - Math.floor(target),
    )
}

/** The session as the client reads it (without the stand-in's own bookkeeping). */
internal fun JsonObject.client() = JsonObject(this - setOf("userId", "positionSeconds", "paused"))

/** A session of the signed-in identity. */
internal fun StubCall.requirePlayback(id: String): JsonObject {
    val identity = requireIdentity()
    return backend.collection("playbackSessions").firstOrNull { it.str("id") == id && it.int("userId") == identity.id }
        ?: throw StubProblem(404, "session_not_found", "The playback session does not exist.")
}

internal fun StubCall.replacePlayback(old: JsonObject, new: JsonObject) {
    val list = backend.collection("playbackSessions")
    list[list.indexOf(old)] = new
}

/** Seconds of media from [from] on: the stream's rest, or a fixed stretch of a live channel. */
private fun streamLength(session: JsonObject, from: Int): Double =
    if (session.str("mode") == "live") LIVE_SECONDS else ((session.double("durationSeconds") ?: 0.0) - from).coerceAtLeast(0.0)

// region MPEG-TS with ADTS AAC

/**
 * One segment: PAT, PMT (the audio's [language] in its ISO 639 descriptor), then PES packets of ten
 * silent AAC frames each, timed from [from].
 */
private fun tsSegment(from: Double, until: Double, language: String): ByteArray {
    val out = ByteArrayOutputStream()
    val counters = IntArray(0x2000)
    fun packets(pid: Int, data: ByteArray, pcr: Long?) {
        var off = 0
        var first = true
        while (first || off < data.size) {
            var adaptation: ByteArray? = pcr?.takeIf { first }?.let { byteArrayOf(0x10) + pcrBytes(it) }
            var room = 184 - (adaptation?.let { it.size + 1 } ?: 0)
            val rest = data.size - off
            if (rest < room) {
                // The adaptation field takes up the packet's unused room as stuffing.
                val stuff = room - rest
                adaptation = if (adaptation != null) adaptation + ByteArray(stuff) { -1 }
                else if (stuff == 1) ByteArray(0) else byteArrayOf(0) + ByteArray(stuff - 2) { -1 }
                room = rest
            }
            out.write(0x47)
            out.write((if (first) 0x40 else 0) or (pid shr 8))
            out.write(pid and 0xFF)
            out.write((if (adaptation != null) 0x30 else 0x10) or counters[pid])
            counters[pid] = (counters[pid] + 1) and 0x0F
            adaptation?.let { out.write(it.size); out.write(it) }
            out.write(data, off, room)
            off += room
            first = false
        }
    }
    packets(0, section(0x00, byteArrayOf(0, 1, 0xC1.toByte(), 0, 0, 0, 1, (0xE0 or (PMT_PID shr 8)).toByte(), PMT_PID.toByte())), null)
    packets(PMT_PID, section(0x02, byteArrayOf(
        0, 1, 0xC1.toByte(), 0, 0, (0xE0 or (AUDIO_PID shr 8)).toByte(), AUDIO_PID.toByte(), 0xF0.toByte(), 0,
        0x0F, (0xE0 or (AUDIO_PID shr 8)).toByte(), AUDIO_PID.toByte(), 0xF0.toByte(), 6, 0x0A, 4,
    ) + language.padEnd(3).take(3).encodeToByteArray() + byteArrayOf(0)), null)
    val frameSeconds = FRAME_SAMPLES.toDouble() / SAMPLE_RATE
    var frame = Math.ceil(from / frameSeconds).toLong()
    while (frame * frameSeconds < until) {
        val pts = Math.round(frame * frameSeconds * 90_000)
        val frames = ByteArrayOutputStream()
        repeat(10) { frames.write(adtsFrame()) }
        val payload = frames.toByteArray()
        val pes = byteArrayOf(0, 0, 1, 0xC0.toByte(), ((payload.size + 8) shr 8).toByte(), (payload.size + 8).toByte(), 0x80.toByte(), 0x80.toByte(), 5) +
            ptsBytes(pts) + payload
        packets(AUDIO_PID, pes, pts)
        frame += 10
    }
    return out.toByteArray()
}

/** A PSI section with its pointer field, length and CRC, padded to one packet. */
private fun section(tableId: Int, body: ByteArray): ByteArray {
    val length = body.size + 4
    val head = byteArrayOf(tableId.toByte(), (0xB0 or (length shr 8)).toByte(), length.toByte()) + body
    val crc = crc32(head)
    val section = byteArrayOf(0) + head + byteArrayOf((crc shr 24).toByte(), (crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte())
    return section + ByteArray(184 - section.size) { -1 }
}

/** MPEG-2 CRC-32 (polynomial 0x04C11DB7, most significant bit first). */
private fun crc32(data: ByteArray): Int {
    var crc = -1
    for (b in data) {
        crc = crc xor ((b.toInt() and 0xFF) shl 24)
        repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
    }
    return crc
}

/** An ADTS frame of AAC-LC, 48 kHz mono, with a blank payload (the stand-in decoders ignore it). */
private fun adtsFrame(): ByteArray {
    val length = 7 + 6
    return byteArrayOf(
        0xFF.toByte(), 0xF1.toByte(), ((1 shl 6) or (3 shl 2)).toByte(), ((1 shl 6) or (length shr 11)).toByte(),
        (length shr 3).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte(),
    ) + ByteArray(6)
}

private fun ptsBytes(pts: Long) = byteArrayOf(
    (0x21 or ((pts shr 29).toInt() and 0x0E)).toByte(), (pts shr 22).toByte(), (((pts shr 14).toInt() and 0xFE) or 1).toByte(),
    (pts shr 7).toByte(), (((pts shl 1).toInt() and 0xFE) or 1).toByte(),
)

private fun pcrBytes(base: Long) = byteArrayOf(
    (base shr 25).toByte(), (base shr 17).toByte(), (base shr 9).toByte(), (base shr 1).toByte(),
    (((base and 1) shl 7).toInt() or 0x7E).toByte(), 0,
)

// endregion
