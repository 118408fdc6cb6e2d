/*
 * Turns site-relative links into native navigation data. Each function trims its input, prepends a
 * placeholder host so OkHttp accepts it as an absolute URL, then reads path segments or query
 * parameters. Null, blank or unparseable input, or a required value that is missing or not
 * numeric, yields null instead of throwing. Media types are kept only when exactly "movie" or
 * "tv"; otherwise a default applies.
 */
package app.evnolin.streamer.feature.navigation

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Parse un deep link web vers une cible de navigation native. Les
 * liens non reconnus renvoient `null`.
 */
object WebLinkParser {
    /** `/streams/<id>` → StreamDetail, `/tmdb-search?id=&type=` → TmdbDetail. */
    fun parseMediaTarget(url: String?, fallbackType: String = "Movie"): ContentTarget? {
        val trimmed = url?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        // Le parser d'OkHttp exige une URL absolue → préfixe d'un host bidon.
        val parsed = ("https://local.invalid" + trimmed).toHttpUrlOrNull() ?: return null
        val path = parsed.encodedPath
        return when {
            path.startsWith("/streams/") -> {
                // Only the first segment after the prefix counts: "/streams/42/play" gives 42,
                // while "/streams/abc" returns null from the whole function.
                val id = path.removePrefix("/streams/").substringBefore('/').toIntOrNull()
                    ?: return null
                ContentTarget.StreamDetail(
                    streamId = id,
                    resumeSeconds = parsed.queryParameter("resume")?.toDoubleOrNull() ?: 0.0,
                    season = parsed.queryParameter("season")?.toIntOrNull(),
                    episode = parsed.queryParameter("episode")?.toIntOrNull()
                )
            }
            path.startsWith("/tmdb-search") -> {
                val tmdbId = parsed.queryParameter("id")?.toIntOrNull() ?: return null
                // Case matters: "Movie" in the query is ignored, and then fallbackType "Series" or
                // "Episode" maps to "tv", while anything else, including the default "Movie", maps
                // to "movie".
                val mediaType = parsed.queryParameter("type")
                    ?.takeIf { it == "movie" || it == "tv" }
                    ?: when (fallbackType) {
                        "Series", "Episode" -> "tv"
                        else -> "movie"
                    }
                ContentTarget.TmdbDetail(
                    mediaType = mediaType,
                    tmdbId = tmdbId,
                    resumeSeconds = parsed.queryParameter("resume")?.toDoubleOrNull() ?: 0.0,
                    season = parsed.queryParameter("season")?.toIntOrNull(),
                    episode = parsed.queryParameter("episode")?.toIntOrNull()
                )
            }
            else -> null
        }
    }

    /** `?list=&type=` → (mediaType, listId). */
    fun parseDiscoverList(url: String?): Pair<String, String>? {
        val trimmed = url?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val parsed = ("https://local.invalid" + trimmed).toHttpUrlOrNull() ?: return null
        // Only the query is read here and in parseCategoryDiscoverRow; the path is never checked.
        // A blank list value counts as missing.
        val listId = parsed.queryParameter("list")?.takeIf { it.isNotBlank() } ?: return null
        val mediaType = parsed.queryParameter("type")
            ?.takeIf { it == "movie" || it == "tv" }
            ?: "movie"
        // For example, "?list=top&type=tv" gives ("tv", "top"), and "?list=top&type=TV" gives
        // ("movie", "top").
        return mediaType to listId
    }

    /** `/playlists/<id>` → id de la playlist. */
    fun parsePlaylistRow(url: String?): Int? {
        val trimmed = url?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val parsed = ("https://local.invalid" + trimmed).toHttpUrlOrNull() ?: return null
        val path = parsed.encodedPath
        if (!path.startsWith("/playlists/")) return null
        // "/playlists/7" yields 7; "/playlists/" leaves an empty segment, so the result is null.
        return path.removePrefix("/playlists/").substringBefore('/').toIntOrNull()
    }

    /** `?categoryId=&type=` → (mediaType, categoryId). */
    fun parseCategoryDiscoverRow(url: String?): Pair<String, Int>? {
        val trimmed = url?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val parsed = ("https://local.invalid" + trimmed).toHttpUrlOrNull() ?: return null
        val categoryId = parsed.queryParameter("categoryId")?.toIntOrNull() ?: return null
        val mediaType = parsed.queryParameter("type")
            ?.takeIf { it == "movie" || it == "tv" }
            ?: "movie"
        return mediaType to categoryId
    }
}
