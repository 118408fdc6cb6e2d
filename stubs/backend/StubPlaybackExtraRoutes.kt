/*
 * Stand-in for the media server's playback extras (part of the in-memory stand-in backend, see
 * StubBackend.kt). Scene info of a VOD session for the window that ends at a position: the seed's
 * "sceneInfo" entry of the content gives its cast and its scenes (a time span with the actors and
 * the music in it); the actors of the scenes overlapping the window are "in the scene", the rest
 * of the cast is "other cast", and each actor is known for the titles of the catalogue that list
 * them in "people". The next episode after a season and episode of a series episode, from the
 * seeded "episodes" of the same series in season and episode order.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put


fun StubBackend.playbackExtraRoutes() {
    route("POST", "/api/v1/playback/sessions/([^/]+)/scene-info") {
        val identity = requireIdentity()
        val session = backend.collection("playbackSessions").firstOrNull { it.str("id") == params[0] && it.int("userId") == identity.id }
            ?: throw StubProblem(404, "session_not_found", "The playback session does not exist.")
        if (session.str("mode") == "live") throw StubProblem(409, "scene_info_unavailable", "Live sessions have no scene info.")
        val body = body()
        val position = body.double("positionSeconds") ?: session.double("positionSeconds") ?: session.double("requestedPositionSeconds") ?: 0.0
        val from = (position - (body.double("lookbackSeconds") ?: 12.0)).coerceAtLeast(0.0)
        val info = backend.collection("sceneInfo").firstOrNull { it.int("contentId") == session.int("contentId") }
        val scenes = info.objects("scenes").filter { it.double("from")!! <= position && it.double("to")!! > from }
        val inScene = scenes.flatMap { scene -> (scene["actors"] as JsonArray).mapNotNull { it.jsonPrimitive.intOrNull } }.toSet()
        val cast = info.objects("cast").map { member ->
            val personId = member.int("personId")
            member.with("inScene" to JsonPrimitive(personId in inScene), "knownFor" to jsonArrayOf(backend.creditsOf(personId)))
        }
        json(buildJsonObject {
            put("positionSeconds", position)
            put("windowStartSeconds", from)
            put("windowEndSeconds", position)
            put("mediaTitle", backend.findStream(session.int("contentId")!!)?.str("name").orEmpty())
            put("inSceneActors", jsonArrayOf(cast.filter { it.bool("inScene") == true }))
            put("otherCast", jsonArrayOf(cast.filter { it.bool("inScene") != true }))
            put("sceneMusic", jsonArrayOf(scenes.flatMap { scene ->
                val now = scene.double("from")!! <= position && position < scene.double("to")!!
                scene.objects("music").map { it.with("isPlayingNow" to JsonPrimitive(now)) }
            }))
        })
    }

    route("GET", "/api/v1/vod/next-episode") {
        requireIdentity()
        val season = queryParam("season")?.toIntOrNull() ?: throw StubProblem(400, "validation_failed", "season is required.")
        val episode = queryParam("episode")?.toIntOrNull() ?: throw StubProblem(400, "validation_failed", "episode is required.")
        val episodes = backend.collection("episodes")
        val seriesId = episodes.firstOrNull { it.int("id") == queryParam("streamId")?.toIntOrNull() }?.int("seriesId")
        val next = episodes.filter { it.int("seriesId") == seriesId }
            .sortedWith(compareBy({ it.int("season") }, { it.int("episode") }))
            .firstOrNull { it.int("season")!! > season || it.int("season") == season && it.int("episode")!! > episode }
        json(buildJsonObject {
            put("hasNext", next != null)
            if (next != null) {
                put("streamId", next.int("id"))
                put("seriesStreamId", seriesId)
                put("seasonNumber", next.int("season"))
                put("episodeNumber", next.int("episode"))
                put("seriesTitle", seriesId?.let { backend.findStream(it) }?.str("name"))
                put("episodeTitle", next.str("cleanName"))
            }
        })
    }
}

/** SceneActorCreditDto of each library title that lists the person among its people. */
private fun StubBackend.creditsOf(personId: Int?): List<JsonObject> =
    listOf("movies" to "movie", "series" to "tv").flatMap { (name, mediaType) ->
        collection(name).filter { title -> (title["people"] as? JsonArray).orEmpty().any { it.jsonPrimitive.intOrNull == personId } }
            .map { title ->
                buildJsonObject {
                    title.int("tmdbId")?.let { put("tmdbId", it) }
                    put("mediaType", mediaType)
                    put("title", title.str("name"))
                    put("releaseYear", title.int("year"))
                }
            }
    }
