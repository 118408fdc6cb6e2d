/*
 * Stand-in for the media server's detail calls (part of the in-memory stand-in backend, see
 * StubBackend.kt): a stream of the library ("movies", "series", "channels") and the episodes of a
 * series ("episodes", by seriesId); TMDB details, season episode lists and playable sources of the
 * titles in "tmdbCatalog" (its "seasons" and "sources"). The watch history that gives the resume
 * positions is served by StubHomeRoutes.kt.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray


/** StreamDto of a library title: its type follows the collection it is in unless it names one. */
private fun StubBackend.streamJson(id: Int): JsonObject {
    val stream = findStream(id) ?: collection("episodes").firstOrNull { it.int("id") == id }
        ?: throw StubProblem(404, "not_found", "Stream not found.")
    if (stream.str("type") != null) return stream
    val type = if (collection("series").contains(stream)) "Series" else "Movie"
    return JsonObject(stream + ("type" to JsonPrimitive(type)))
}

private fun StubCall.tmdbTitle(type: String, id: String): JsonObject =
    backend.collection("tmdbCatalog").firstOrNull { it.int("id") == id.toIntOrNull() && it.str("mediaType") == type }
        ?: throw StubProblem(404, "not_found", "The title was not found on TMDB.")

fun StubBackend.detailRoutes() {
    route("GET", "/api/streams/([0-9]+)") {
        requireIdentity()
        json(backend.streamJson(params[0].toInt()))
    }

    route("GET", "/api/streams/([0-9]+)/episodes") {
        requireIdentity()
        val series = backend.streamJson(params[0].toInt())
        json(jsonArrayOf(backend.collection("episodes").filter { it.int("seriesId") == series.int("id") }))
    }

    // TmdbDetailsDto: the catalogue's country, runtime, people and seasons in TMDB's shape.
    route("GET", "/api/tmdb-search/details/([^/]+)/([^/]+)") {
        requireIdentity()
        val title = tmdbTitle(params[0], params[1])
        val people = backend.collection("people")
        json(buildJsonObject {
            title.str("title")?.let { put("title", it) }
            title.str("name")?.let { put("name", it) }
            title.str("imageUrl")?.let { put("posterPath", it) }
            putJsonArray("seasons") {
                title.objects("seasons").forEach { season ->
                    add(buildJsonObject { put("seasonNumber", season.int("seasonNumber")); put("name", season.str("name")) })
                }
            }
            title.str("country")?.let { country -> putJsonArray("productionCountries") { add(buildJsonObject { put("iso31661", country) }) } }
            title.int("runtime")?.let { if (params[0] == "tv") putJsonArray("episodeRunTime") { add(JsonPrimitive(it)) } else put("runtime", it) }
            put("credits", buildJsonObject {
                putJsonArray("cast") {
                    (title["people"] as? JsonArray).orEmpty().forEachIndexed { order, id ->
                        val person = people.firstOrNull { it["id"] == id } ?: return@forEachIndexed
                        add(buildJsonObject { put("id", person.int("id")); put("name", person.str("name")); put("order", order) })
                    }
                }
            })
        })
    }

    // A season's episodes are numbered 1..its "episodes" count.
    route("GET", "/api/tmdb-search/season/([^/]+)/([^/]+)") {
        requireIdentity()
        val title = tmdbTitle("tv", params[0])
        val season = title.objects("seasons").firstOrNull { it.int("seasonNumber") == params[1].toIntOrNull() }
            ?: throw StubProblem(404, "not_found", "Season not found.")
        json(buildJsonObject {
            putJsonArray("episodes") {
                (1..(season.int("episodes") ?: 0)).forEach { add(buildJsonObject { put("episodeNumber", it) }) }
            }
        })
    }

    // Sources of a title are configured when the catalogue lists any; a series' sources name
    // their season and episode, and a source without a playable id comes back as a warning.
    route("GET", "/api/tmdb-search/sources/([^/]+)/([^/]+)") {
        requireIdentity()
        val title = tmdbTitle(params[0], params[1])
        val season = queryParam("season")?.toIntOrNull() ?: 1
        val episode = queryParam("episode")?.toIntOrNull() ?: 1
        val sources = title.objects("sources").filter {
            params[0] != "tv" || (it.int("season") == season && it.int("episode") == episode)
        }
        val (playable, broken) = sources.partition { it.str("playbackSourceId") != null }
        json(buildJsonObject {
            put("configured", title["sources"] != null)
            put("sources", jsonArrayOf(playable))
            putJsonArray("warnings") { broken.forEach { add(JsonPrimitive("${it.str("name")}: no playable stream.")) } }
        })
    }
}
