/*
 * Stand-in for the media server's home, watch-history and Trakt-recommendation calls (part of the
 * in-memory stand-in backend, see StubBackend.kt). Home rows are the seed's "homeRows", each
 * naming catalogue items of "movies" and "series" by id; the saved layout ("homeLayout") orders
 * them; continue watching is the unfinished part of "watchHistory".
 * Every answer is computed from that state, and every write changes what later reads return.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private const val HISTORY_PAGE_SIZE = 30

private fun JsonObject.ints(key: String): List<Int> =
    (this[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.intOrNull }

private fun JsonObject.strings(key: String): List<String> =
    (this[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** A catalogue item ("movies" or "series" entry) as the key its watch history and home cards use. */
private fun mediaKey(item: JsonObject, series: Boolean): String =
    item.int("tmdbId")?.let { "tmdb:${if (series) "tv" else "movie"}:$it" } ?: "stream:${item.int("id")}"

/** HomeMediaDto of a catalogue item; a TMDB item links to its TMDB detail, others to the stream. */
private fun homeMedia(item: JsonObject, series: Boolean, history: JsonObject? = null): JsonObject = buildJsonObject {
    put("key", mediaKey(item, series))
    put("title", item.str("name").orEmpty())
    item.str("imageUrl")?.let { put("imageUrl", it) }
    put("type", if (series) "Series" else "Movie")
    val tmdbId = item.int("tmdbId")
    put("url", if (tmdbId != null) "/tmdb-search?id=$tmdbId&type=${if (series) "tv" else "movie"}" else "/streams/${item.int("id")}")
    item.int("year")?.let { put("releaseYear", it) }
    item.str("rating")?.let { put("rating", it) }
    item.str("audioLanguages")?.let { put("audioLanguages", it) }
    item.str("subtitleLanguages")?.let { put("subtitleLanguages", it) }
    if (history != null) {
        (history["positionSeconds"] as? JsonPrimitive)?.doubleOrNull?.let { put("positionSeconds", it) }
        (item["durationSeconds"] as? JsonPrimitive)?.doubleOrNull?.let { put("durationSeconds", it) }
        history.int("season")?.let { put("seasonNumber", it) }
        history.int("episode")?.let { put("episodeNumber", it) }
        history.str("lastWatchedAt")?.let { put("lastWatchedAt", it) }
        put("completed", history.bool("completed") ?: false)
    }
}

private fun StubBackend.catalogueItem(series: Boolean, id: Int): JsonObject? =
    collection(if (series) "series" else "movies").firstOrNull { it.int("id") == id }

/** A history entry ({"movie": id} or {"series": id}, progress, time) joined with its item. */
private fun StubBackend.historyMedia(entry: JsonObject): JsonObject? {
    // An entry recorded as the card itself (key and title) is answered as it is.
    if (entry.str("key") != null && entry.str("title") != null) return JsonObject(entry - "userId")
    val series = entry.int("series") != null
    val item = catalogueItem(series, entry.int("series") ?: entry.int("movie") ?: return null) ?: return null
    return homeMedia(item, series, entry)
}

private fun StubBackend.historyNewestFirst(): List<Pair<JsonObject, JsonObject>> =
    collection("watchHistory").mapNotNull { e -> historyMedia(e)?.let { e to it } }
        .sortedByDescending { it.first.str("lastWatchedAt").orEmpty() }

private fun StubBackend.continueWatching(): List<JsonObject> = historyNewestFirst()
    .filter { (entry, _) -> entry.bool("completed") != true && (entry["positionSeconds"]?.jsonPrimitive?.doubleOrNull ?: 0.0) > 0 }
    .map { it.second }

private fun StubBackend.hiddenRecommendations(): Set<String> =
    collection("hiddenRecommendations").mapNotNull { it.str("key") }.toSet()

/** HomeListDto of a seed row: its items in seed order, a Trakt row without hidden recommendations. */
private fun StubBackend.homeList(row: JsonObject): JsonObject = buildJsonObject {
    put("id", row.int("id") ?: 0)
    put("name", row.str("name").orEmpty())
    put("url", row.str("url").orEmpty())
    put("rowKey", row.str("rowKey").orEmpty())
    put("kind", row.str("kind") ?: "catalog")
    val hidden = if (row.str("kind") == "trakt") hiddenRecommendations() else emptySet()
    val items = row.ints("movies").mapNotNull { catalogueItem(false, it)?.let { m -> homeMedia(m, false) } } +
        row.ints("series").mapNotNull { catalogueItem(true, it)?.let { m -> homeMedia(m, true) } }
    put("items", JsonArray(items.filter { it.str("key") !in hidden }))
}

private fun StubBackend.defaultRows(): List<String> =
    collection("homeRows").filter { it.bool("default") != false }.mapNotNull { it.str("rowKey") }

/** The saved row order, or the default rows while no custom layout is saved. */
private fun StubBackend.layoutRows(): List<String> =
    collection("homeLayout").firstOrNull()?.strings("rows") ?: defaultRows()

private fun StubBackend.layoutJson(): JsonObject {
    val rows = layoutRows()
    val defaults = defaultRows()
    return buildJsonObject {
        put("hasCustomLayout", collection("homeLayout").isNotEmpty())
        putJsonArray("rows") { rows.forEach { add(JsonPrimitive(it)) } }
        putJsonArray("hiddenDefaultRows") { defaults.filter { it !in rows }.forEach { add(JsonPrimitive(it)) } }
        putJsonArray("adminDefaultRows") { defaults.forEach { add(JsonPrimitive(it)) } }
        putJsonArray("available") {
            collection("homeRows").forEach { row ->
                add(buildJsonObject {
                    put("rowKey", row.str("rowKey").orEmpty())
                    put("kind", row.str("kind") ?: "catalog")
                    put("id", row.int("id") ?: 0)
                    put("name", row.str("name").orEmpty())
                    row.str("subtitle")?.let { put("subtitle", it) }
                })
            }
        }
    }
}

private fun StubCall.historyEntry(key: String): JsonObject {
    requireSession()
    return backend.collection("watchHistory").firstOrNull { backend.historyMedia(it)?.str("key") == key }
        ?: throw StubProblem(404, "history_not_found", "No watch history for this item.")
}

fun StubBackend.homeRoutes() {
    route("GET", "/api/v1/home") {
        requireSession()
        val rows = collection("homeRows").associateBy { it.str("rowKey") }
        json(buildJsonObject {
            put("continueWatching", JsonArray(continueWatching()))
            put("lists", JsonArray(layoutRows().mapNotNull { rows[it] }.map { homeList(it) }))
        })
    }

    route("GET", "/api/v1/home/continue-watching") {
        requireSession()
        json(buildJsonObject { put("items", JsonArray(continueWatching())) })
    }

    route("GET", "/api/v1/home/layout") {
        requireSession()
        json(layoutJson())
    }

    // {reset: true} drops the saved layout; otherwise the known keys of rows become the layout.
    route("PUT", "/api/v1/home/layout") {
        requireSession()
        val body = body()
        val saved = collection("homeLayout")
        saved.clear()
        if (body.bool("reset") != true) {
            val known = collection("homeRows").mapNotNull { it.str("rowKey") }.toSet()
            val rows = body.strings("rows").filter { it in known }.distinct()
            saved += buildJsonObject { putJsonArray("rows") { rows.forEach { add(JsonPrimitive(it)) } } }
        }
        json(layoutJson())
    }

    route("GET", "/api/v1/me/watch-history") {
        requireSession()
        val page = queryParam("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val all = historyNewestFirst().map { it.second }
        json(buildJsonObject {
            put("totalCount", all.size)
            put("items", JsonArray(all.drop((page - 1) * HISTORY_PAGE_SIZE).take(HISTORY_PAGE_SIZE)))
        })
    }

    route("DELETE", "/api/v1/me/watch-history/([^/]+)") {
        collection("watchHistory").remove(historyEntry(params[0]))
        noContent()
    }

    route("POST", "/api/v1/me/watch-history/([^/]+)/complete") {
        val owner = requireIdentity().id
        val history = collection("watchHistory")
        val entry = history.firstOrNull { backend.historyMedia(it)?.str("key") == params[0] || it.str("key") == params[0] }
        if (entry != null) {
            history[history.indexOf(entry)] = entry.with("completed" to JsonPrimitive(true))
        } else {
            // A title marked from the catalogue may have no history yet: it gets an entry by key.
            history += buildJsonObject { put("key", params[0]); put("userId", owner); put("completed", true) }
        }
        noContent()
    }

    route("POST", "/api/v1/me/trakt/recommendations/(movie|tv)/([0-9]+)/hide") {
        requireSession()
        collection("hiddenRecommendations") += buildJsonObject { put("key", "tmdb:${params[0]}:${params[1]}") }
        noContent()
    }
}
