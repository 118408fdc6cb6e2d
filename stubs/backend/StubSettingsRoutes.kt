/*
 * Stand-in for the media server's settings calls (part of the in-memory stand-in backend, see
 * StubBackend.kt): each identity's media settings (seed "mediaSettings", one entry per userId;
 * an identity without one gets the defaults), the language list (seed "languages") and the
 * server-wide region and time settings (seed "regionTimeSettings"), which only admins read and
 * write. The search countries and languages in a media-settings answer are the server-wide ones.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

private val MEDIA_FIELDS = setOf(
    "version", "subtitlesEnabled", "subtitleMode", "audioLanguages", "subtitleLanguages",
    "catalogIds", "hiddenCatalogIds", "orderedCatalogIds", "country",
)
private val REGION_FIELDS = setOf("generalVersion", "epgTimeZone", "catalogVersion", "catalogCountry")
private val SUBTITLE_MODES = setOf("always", "foreign", "off")

private fun StubBackend.regionTime(): JsonObject = collection("regionTimeSettings").first()

/** MediaSettingsDto of one identity, with the server-wide search lists. */
private fun StubBackend.mediaSettingsJson(userId: Int): JsonObject {
    val stored = collection("mediaSettings").firstOrNull { it.int("userId") == userId } ?: JsonObject(emptyMap())
    return JsonObject(
        stored.filterKeys { it in MEDIA_FIELDS } +
            regionTime().filterKeys { it == "searchCountries" || it == "searchLanguages" },
    )
}

private fun StubCall.requireAdmin() {
    if (requireAccount().role != "Admin") throw StubProblem(403, "forbidden", "Administrator access required.")
}

/** A list of codes, trimmed, in one case, without blanks or repeats. */
private fun codes(element: JsonElement?, case: (String) -> String): JsonArray =
    jsonArrayOf(
        (element as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.let(case) }
            .filter { it.isNotEmpty() }
            .distinct()
            .map(::JsonPrimitive),
    )

fun StubBackend.settingsRoutes() {
    collections.getOrPut("regionTimeSettings") {
        mutableListOf(seedJson["regionTimeSettings"]?.jsonObject ?: JsonObject(emptyMap()))
    }

    route("GET", "/api/v1/me/media-settings") { json(mediaSettingsJson(requireIdentity().id)) }

    // A PUT replaces the identity's settings: fields the client leaves out take their defaults.
    route("PUT", "/api/v1/me/media-settings") {
        val id = requireIdentity().id
        val body = body()
        body.str("subtitleMode")?.let { mode ->
            if (mode !in SUBTITLE_MODES) {
                throw StubProblem(
                    400, "validation_failed", "Validation failed.",
                    errors = mapOf("subtitleMode" to listOf("Unknown subtitle mode: $mode.")),
                )
            }
        }
        val all = collection("mediaSettings")
        all.removeIf { it.int("userId") == id }
        all += JsonObject(body.filterKeys { it in MEDIA_FIELDS } + ("userId" to JsonPrimitive(id)))
        json(mediaSettingsJson(id))
    }

    route("GET", "/api/v1/languages") {
        requireSession()
        json(jsonArrayOf(collection("languages")))
    }

    route("GET", "/api/admin/region-time-settings") {
        requireAdmin()
        json(regionTime())
    }

    route("PUT", "/api/admin/region-time-settings") {
        requireAdmin()
        val body = body()
        val updated = JsonObject(
            regionTime() + body.filterKeys { it in REGION_FIELDS } + mapOf(
                "searchCountries" to codes(body["searchCountries"]) { it.uppercase() },
                "searchLanguages" to codes(body["searchLanguages"]) { it.lowercase() },
            ),
        )
        collection("regionTimeSettings")[0] = updated
        json(updated)
    }
}
