/*
 * Stand-in for the media server's programme guide (part of the in-memory stand-in backend, see
 * StubBackend.kt): the EPG of one of the identity's playlists for the window asked for. Each
 * channel of the playlist (its stream items found in "channels") takes its programmes from the
 * guide source of the seed's "epg" array with the same epgId: the source's titles in turn, in
 * fixed slots counted from the epoch, so every window shows the same programme at the same time.
 */
package stubs.backend

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private val EPG_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)

private fun epgTime(raw: String): Instant = runCatching { Instant.from(EPG_TIME.parse(raw)) }.getOrNull()
    ?: throw StubProblem(400, "validation_failed", "Times are written yyyy-MM-ddTHH:mm:ssZ.")

fun StubBackend.epgRoutes() {
    route("GET", "/api/epg/playlists/([^/]+)") {
        val playlist = requirePlaylist(params[0])
        val from = queryParam("from")?.let(::epgTime) ?: Instant.now().truncatedTo(ChronoUnit.HOURS)
        val to = queryParam("to")?.let(::epgTime) ?: from.plus(6, ChronoUnit.HOURS)
        val sources = backend.collection("epg")
        val channels = playlist.items().mapNotNull { item -> backend.collection("channels").firstOrNull { it.int("id") == item.int("streamId") } }
        json(buildJsonObject {
            put("playlistId", playlist.int("id"))
            put("playlistName", playlist.str("name"))
            put("from", EPG_TIME.format(from))
            put("to", EPG_TIME.format(to))
            put("epgSourceAvailable", sources.isNotEmpty())
            put("channels", jsonArrayOf(channels.map { channel ->
                val source = sources.firstOrNull { it.str("epgId") != null && it.str("epgId") == channel.str("epgId") }
                buildJsonObject {
                    put("streamId", channel.int("id"))
                    put("name", channel.str("name"))
                    channel.str("imageUrl")?.let { put("imageUrl", it) }
                    channel.str("epgId")?.let { put("epgId", it) }
                    put("programmes", jsonArrayOf(source?.let { programmes(it, from, to) }.orEmpty()))
                }
            }))
        })
    }
}

/** The source's programmes that overlap [from, to): slot k starts k slots after the epoch. */
private fun programmes(source: JsonObject, from: Instant, to: Instant) = buildList {
    val slot = (source.int("slotMinutes") ?: 60) * 60L
    val titles = (source["titles"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }
    var k = Math.floorDiv(from.epochSecond, slot)
    while (titles.isNotEmpty() && k * slot < to.epochSecond) {
        add(buildJsonObject {
            put("start", EPG_TIME.format(Instant.ofEpochSecond(k * slot)))
            put("stop", EPG_TIME.format(Instant.ofEpochSecond((k + 1) * slot)))
            put("title", titles[Math.floorMod(k, titles.size.toLong()).toInt()])
        })
        k++
    }
}
