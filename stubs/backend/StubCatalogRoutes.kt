/*
 * Stand-in for the media server's catalogue calls (part of the in-memory stand-in backend, see
 * StubBackend.kt): genres, search suggestions (titles and people), the discover pages of the local
 * library ("movies" and "series" of the seed) and of TMDB ("tmdbCatalog", titles the library may
 * lack), and marking a title watched ("watchHistory"). Genres come from "genres", people from
 * "people". Discover filters and sorts the items by the request, pages them by DISCOVER_PAGE_SIZE,
 * and leaves out the excluded TMDB ids.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

const val DISCOVER_PAGE_SIZE = 3

/** One catalogue title with the media type it was found under ("movie" or "tv"). */
private class CatalogEntry(val item: JsonObject, val mediaType: String, val local: Boolean) {
    val tmdbId: Int? get() = if (local) item.int("tmdbId") else item.int("id")
    val title: String get() = item.str("name") ?: item.str("title").orEmpty()
    val year: Int? get() = item.int("year")
    val rating: Double get() = (item["rating"] as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull() ?: 0.0
    val popularity: Double get() = (item["popularity"] as? JsonPrimitive)?.doubleOrNull ?: 0.0

    fun ints(key: String): List<Int> = (item[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.intOrNull }
    fun strings(key: String): List<String> = (item[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

    /** VodDiscoverItemDto: library titles are streams ("iptv"), TMDB titles carry their TMDB id. */
    fun discoverJson(): JsonObject = buildJsonObject {
        put("id", tmdbId ?: item.int("id") ?: 0)
        put("kind", if (local) "iptv" else "tmdb")
        put("mediaType", mediaType)
        if (local) put("streamId", item.int("id") ?: 0)
        put(if (mediaType == "tv") "name" else "title", title)
        item.str("imageUrl")?.let { put("posterPath", it) }
        put("voteAverage", rating)
        year?.let { put(if (mediaType == "tv") "firstAirDate" else "releaseDate", "$it-01-01") }
    }
}

private fun StubBackend.catalog(local: Boolean, type: String): List<CatalogEntry> {
    fun of(mediaType: String) = if (local) {
        collection(if (mediaType == "tv") "series" else "movies").map { CatalogEntry(it, mediaType, true) }
    } else {
        collection("tmdbCatalog").filter { it.str("mediaType") == mediaType }.map { CatalogEntry(it, mediaType, false) }
    }
    return when (type) {
        "movie" -> of("movie")
        "tv" -> of("tv")
        else -> of("movie") + of("tv")
    }
}

/** Whether a playlist holds the title, by stream id for library titles or by TMDB id. */
private fun JsonObject.holds(entry: CatalogEntry): Boolean = (this["items"] as? JsonArray).orEmpty().any {
    val item = it.jsonObject
    (entry.local && item.int("streamId") == entry.item.int("id")) ||
        (entry.tmdbId != null && (item["tmdbStream"] as? JsonObject)?.int("tmdbId") == entry.tmdbId)
}

fun StubBackend.catalogRoutes() {
    route("GET", "/api/v1/vod/genres") {
        requireSession()
        json(jsonArrayOf(collection("genres")))
    }

    route("GET", "/api/v1/vod/suggestions") {
        requireSession()
        val q = queryParam("query")?.trim()?.lowercase().orEmpty()
        val type = queryParam("type") ?: "all"
        val titles = (backend.catalog(true, type) + backend.catalog(false, type))
            .filter { q.isNotEmpty() && q in it.title.lowercase() && it.tmdbId != null }
            .distinctBy { it.mediaType to it.tmdbId }
            .map { e ->
                buildJsonObject {
                    put("id", e.tmdbId)
                    put("mediaType", e.mediaType)
                    put(if (e.mediaType == "tv") "name" else "title", e.title)
                }
            }
        val people = collection("people").filter { q.isNotEmpty() && q in it.str("name").orEmpty().lowercase() }
            .map { p -> buildJsonObject { put("id", p.int("id")); put("mediaType", "person"); put("name", p.str("name")) } }
        json(buildJsonObject { put("results", jsonArrayOf(titles + people)) })
    }

    route("GET", "/api/v1/vod/discover") {
        val owner = requireIdentity().id
        val local = queryParam("source") != "tmdb"
        val page = queryParam("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val genre = queryParam("genre")
        val country = queryParam("country")
        val language = queryParam("language")
        val yearFrom = queryParam("yearFrom")?.toIntOrNull()
        val yearTo = queryParam("yearTo")?.toIntOrNull()
        val runtimeFrom = queryParam("runtimeFrom")?.toIntOrNull()
        val runtimeTo = queryParam("runtimeTo")?.toIntOrNull()
        val person = queryParam("person")?.toIntOrNull()
        val listId = queryParam("list")?.toIntOrNull()
        val categoryId = queryParam("categoryId")?.toIntOrNull()
        val q = queryParam("q")?.trim()?.lowercase()
        val excluded = query["excludeTmdbIds"].orEmpty().mapNotNull { it.toIntOrNull() }.toSet()
        // A query matches a title or the name of someone in it.
        val castMatches = collection("people").filter { !q.isNullOrEmpty() && q in it.str("name").orEmpty().lowercase() }
            .mapNotNull { it.int("id") }.toSet()
        val list = listId?.let { id -> collection("playlists").firstOrNull { it.int("id") == id && it.int("ownerUserId") == owner } }
        val matching = backend.catalog(local, queryParam("type") ?: "movie").filter { e ->
            (genre == null || genre in e.strings("genreIds")) &&
                (country == null || e.item.str("country") == country) &&
                (language == null || e.item.str("language") == language) &&
                (yearFrom == null || (e.year ?: 0) >= yearFrom) &&
                (yearTo == null || (e.year ?: Int.MAX_VALUE) <= yearTo) &&
                (runtimeFrom == null || (e.item.int("runtime") ?: 0) >= runtimeFrom) &&
                (runtimeTo == null || (e.item.int("runtime") ?: Int.MAX_VALUE) <= runtimeTo) &&
                (person == null || person in e.ints("people")) &&
                (listId == null || list?.holds(e) == true) &&
                (categoryId == null || e.item.int("categoryId") == categoryId) &&
                (q.isNullOrEmpty() || q in e.title.lowercase() || e.ints("people").any { it in castMatches }) &&
                (local || e.tmdbId !in excluded)
        }
        val sorted = when (queryParam("sort")) {
            "title" -> matching.sortedBy { it.title.lowercase() }
            "rating" -> matching.sortedByDescending { it.rating }
            "year" -> matching.sortedByDescending { it.year ?: 0 }
            else -> matching.sortedByDescending { it.popularity }
        }
        val totalPages = (sorted.size + DISCOVER_PAGE_SIZE - 1) / DISCOVER_PAGE_SIZE
        json(buildJsonObject {
            put("results", jsonArrayOf(sorted.drop((page - 1) * DISCOVER_PAGE_SIZE).take(DISCOVER_PAGE_SIZE).map { it.discoverJson() }))
            put("page", page)
            put("totalPages", totalPages)
            put("totalResults", sorted.size)
            put("hasMore", page < totalPages)
        })
    }
}
