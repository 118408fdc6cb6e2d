/*
 * Converts home-screen media items into watch-next rows and back again. toWatchNextEntry checks
 * the item, works out milliseconds, engagement time and row type, and embeds buildDeepLinkUri's
 * output. parseDeepLinkIntentUri later reads that link's url and type query back into a content
 * target, so both sides must use the same parameter names.
 */
package app.evnolin.streamer.core.tv

import androidx.tvprovider.media.tv.TvContractCompat
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object WatchNextPayloads {
    fun buildDeepLinkUri(item: HomeMediaDto): String {
        // A null url becomes an empty string and is still encoded, which gives an empty url
        // parameter.
        val target = item.url?.trim().orEmpty()
        return buildString {
            append("streamer://watch?")
            append("url=")
            append(URLEncoder.encode(target, "UTF-8"))
            append("&type=")
            // If type arrives blank, parseDeepLinkIntentUri falls back to Movie.
            append(URLEncoder.encode(item.type, "UTF-8"))
        }
    }

    fun parseDeepLinkIntentUri(uriString: String?): ContentTarget? {
        val trimmed = uriString?.trim().orEmpty()
        if (!trimmed.startsWith("streamer://watch", ignoreCase = true)) {
            return null
        }
        // Re-host the custom scheme on a dummy HTTPS URL so HttpUrl can parse its query
        val normalized = "https://local.invalid/watch${trimmed.substringAfter("streamer://watch")}"
        val parsed = normalized.toHttpUrlOrNull() ?: return null
        // A missing or blank url parameter rejects the link, because there is nothing to open.
        val urlValue = parsed.queryParameter("url")?.takeIf { it.isNotBlank() } ?: return null
        val type = parsed.queryParameter("type")?.takeIf { it.isNotBlank() } ?: "Movie"
        return WebLinkParser.parseMediaTarget(urlValue, type)
    }

    /**
     * Returns null when the item lacks a usable url or key. fallbackNowMs supplies the engagement
     * time when lastWatchedAt is absent or does not parse.
     */
    fun toWatchNextEntry(item: HomeMediaDto, fallbackNowMs: Long = System.currentTimeMillis()): WatchNextEntry? {
        val sourceUrl = item.url?.trim().orEmpty()
        if (sourceUrl.isBlank() || item.key.isBlank()) return null

        val upNext = item.upNext
        // Up-next items always start at zero. Otherwise seconds are scaled, so 12.5 s becomes
        // 12500 ms, and negative values clamp to 0.
        val positionMs = if (upNext) 0 else ((item.positionSeconds ?: 0.0) * 1000.0).toInt().coerceAtLeast(0)
        val durationMs = ((item.durationSeconds ?: 0.0) * 1000.0).toInt().coerceAtLeast(0)
        val engagementUtcMs = parseIsoMillis(item.lastWatchedAt) ?: fallbackNowMs

        val watchNextType = if (upNext) TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT else TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
        // Only absolute http or https image links are kept; anything else becomes null.
        val imageUrl = item.imageUrl?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
        return WatchNextEntry(
            internalProviderId = item.key,
            title = item.title,
            episodeTitle = null,
            seasonNumber = item.seasonNumber,
            episodeNumber = item.episodeNumber,
            imageUrl = imageUrl,
            deepLinkUri = buildDeepLinkUri(item),
            watchNextType = watchNextType,
            lastPlaybackPositionMillis = positionMs,
            durationMillis = durationMs,
            lastEngagementTimeUtcMillis = engagementUtcMs,
            isSeriesOrEpisode = upNext || item.seasonNumber != null || item.type.equals("Series", true) || item.type.equals("Episode", true)
        )
    }

    /**
     * Tries each pattern in order and returns the first that parses, or null for blank or
     * unmatched input.
     */
    private fun parseIsoMillis(raw: String?): Long? {
        val value = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
        ).firstNotNullOfOrNull { pattern ->
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    // This pattern has no offset field, so the zone is set to UTC to read the time
                    // as UTC.
                    if (pattern.endsWith("'Z'")) timeZone = TimeZone.getTimeZone("UTC")
                }.parse(value)?.time
            }.getOrNull()
        }
    }
}
