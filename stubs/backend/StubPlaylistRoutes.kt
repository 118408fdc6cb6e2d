/*
 * Stand-in for the media server's playlist calls (part of the in-memory stand-in backend, see
 * StubBackend.kt): each identity's playlists from the seed's "playlists" array, created, deleted
 * and changed in memory. An item holds a stream (looked up in the "movies", "series" and
 * "channels" collections when answered) or a TMDB id (titled from "tmdbCatalog" when known).
 */
package stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private val STREAM_COLLECTIONS = listOf("movies", "series", "channels")

/** A stream of the catalogue by id, as StreamDto. */
fun StubBackend.findStream(id: Int): JsonObject? =
    STREAM_COLLECTIONS.firstNotNullOfOrNull { name -> collection(name).firstOrNull { it.int("id") == id } }

private fun StubBackend.nextId(): Int =
    collection("playlists").flatMap { p -> listOf(p.int("id") ?: 0) + p.items().map { it.int("id") ?: 0 } }
        .maxOrNull()?.plus(1) ?: 1

internal fun JsonObject.items(): List<JsonObject> = (this["items"]?.jsonArray ?: emptyList()).map { it.jsonObject }

/** PlaylistDto of a stored playlist, with each stream item's stream filled in. */
private fun StubBackend.playlistJson(p: JsonObject): JsonObject =
    p.with("items" to jsonArrayOf(p.items().map { item ->
        item.int("streamId")?.let { findStream(it) }?.let { item.with("stream" to it) } ?: item
    }))

private fun StubCall.ownPlaylists(): MutableList<JsonObject> = backend.collection("playlists")

internal fun StubCall.requirePlaylist(raw: String): JsonObject {
    val owner = requireIdentity().id
    return ownPlaylists().firstOrNull { it.int("id") == raw.toIntOrNull() && it.int("ownerUserId") == owner }
        ?: throw StubProblem(404, "not_found", "Playlist not found.")
}

private fun StubCall.replace(old: JsonObject, new: JsonObject) {
    ownPlaylists()[ownPlaylists().indexOf(old)] = new
}

fun StubBackend.playlistRoutes() {
    route("GET", "/api/playlists") {
        val owner = requireIdentity().id
        json(jsonArrayOf(ownPlaylists().filter { it.int("ownerUserId") == owner }
            .sortedBy { it.int("order") ?: 0 }.map { backend.playlistJson(it) }))
    }

    route("POST", "/api/playlists") {
        val owner = requireIdentity()
        val body = body()
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) {
            throw StubProblem(400, "validation_failed", "The playlist needs a name.", errors = mapOf("name" to listOf("Name is required.")))
        }
        val created = buildJsonObject {
            put("id", backend.nextId())
            put("name", name)
            put("order", body.int("order") ?: 0)
            put("type", body.str("type") ?: "Movie")
            put("ownerUserId", owner.id)
            put("ownerUsername", owner.username)
            put("access", "Owner")
            put("items", jsonArrayOf(emptyList()))
        }
        ownPlaylists() += created
        json(backend.playlistJson(created), 201)
    }

    route("GET", "/api/playlists/([^/]+)") { json(backend.playlistJson(requirePlaylist(params[0]))) }

    route("DELETE", "/api/playlists/([^/]+)") {
        ownPlaylists().remove(requirePlaylist(params[0]))
        noContent()
    }

    route("POST", "/api/playlists/([^/]+)/streams") {
        val playlist = requirePlaylist(params[0])
        val streamId = body().int("streamId") ?: throw StubProblem(400, "validation_failed", "streamId is required.")
        val stream = backend.findStream(streamId) ?: throw StubProblem(404, "not_found", "Stream not found.")
        if (playlist.items().none { it.int("streamId") == streamId }) {
            val item = buildJsonObject {
                put("id", backend.nextId())
                put("order", playlist.items().size)
                put("streamId", streamId)
                put("name", stream.str("name").orEmpty())
            }
            replace(playlist, playlist.with("items" to jsonArrayOf(playlist.items() + item)))
        }
        noContent()
    }

    route("DELETE", "/api/playlists/([^/]+)/streams/([^/]+)") {
        val playlist = requirePlaylist(params[0])
        replace(playlist, playlist.with("items" to jsonArrayOf(playlist.items().filter { it.int("streamId") != params[1].toIntOrNull() })))
        noContent()
    }

    route("POST", "/api/playlists/([^/]+)/tmdb") {
        val playlist = requirePlaylist(params[0])
        val tmdbId = body().int("tmdbId") ?: throw StubProblem(400, "validation_failed", "tmdbId is required.")
        if (playlist.items().none { it["tmdbStream"]?.jsonObject?.int("tmdbId") == tmdbId }) {
            val known = backend.collection("tmdbCatalog").firstOrNull { it.int("id") == tmdbId }
            val title = known?.str("title") ?: known?.str("name")
            val id = backend.nextId()
            val item = buildJsonObject {
                put("id", id)
                put("order", playlist.items().size)
                put("tmdbStreamId", id)
                put("tmdbStream", buildJsonObject {
                    put("id", id)
                    put("tmdbId", tmdbId)
                    put("type", playlist.str("type") ?: "Movie")
                    title?.let { put("title", it) }
                })
                put("name", title.orEmpty())
            }
            replace(playlist, playlist.with("items" to jsonArrayOf(playlist.items() + item)))
        }
        noContent()
    }

    route("DELETE", "/api/playlists/([^/]+)/tmdb/([^/]+)") {
        val playlist = requirePlaylist(params[0])
        val tmdbId = params[1].toIntOrNull()
        replace(playlist, playlist.with("items" to jsonArrayOf(playlist.items().filter {
            (it["tmdbStream"] as? JsonObject)?.int("tmdbId") != tmdbId
        })))
        noContent()
    }
}
