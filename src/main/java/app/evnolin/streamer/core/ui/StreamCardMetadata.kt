/*
 * Turns raw stream metadata into short display values for stream cards: a quality tier from a
 * resolution string, a one-decimal rating, normalized language codes with a badge that compares
 * them to user preferences, and a string resource for an availability status. The language helpers
 * build on each other: resolveLanguageBadge calls parseLanguageCodes, which calls
 * normalizeLanguageCode. All state is in immutable private maps and regexes.
 */
package app.evnolin.streamer.core.ui

import androidx.annotation.StringRes
import app.evnolin.streamer.R
import java.util.Locale
import kotlin.text.Regex
import kotlin.text.RegexOption

object StreamCardMetadata {
    fun parseQualityTier(resolution: String?): QualityTier? {
        val raw = resolution?.trim().orEmpty()
        if (raw.isEmpty()) return null

        // An exact "WxH" string is classified by its numbers, and either side alone can raise the
        // tier. For example, "1920x1080" is FHD and "1280x2160" is UHD_4K. If a number overflows
        // Int, the result is null and the keyword checks are not tried.
        val exactDimensions = dimRegex.matchEntire(raw)
        if (exactDimensions != null) {
            val width = exactDimensions.groupValues[1].toIntOrNull() ?: return null
            val height = exactDimensions.groupValues[2].toIntOrNull() ?: return null
            return if (width <= 0 || height <= 0) {
                null
            } else if (width >= 3800 || height >= 2160) {
                QualityTier.UHD_4K
            } else if (width >= 2500 || height >= 1440) {
                QualityTier.QHD
            } else if (width >= 1900 || height >= 1080) {
                QualityTier.FHD
            } else if (width >= 1200 || height >= 720) {
                QualityTier.HD
            } else {
                QualityTier.SD
            }
        }

        // Tiers are tested from highest to lowest, so "2160p HD" resolves to UHD_4K. Word
        // boundaries keep "hdr" from matching the HD pattern.
        return when {
            uhdRegex.containsMatchIn(raw) -> QualityTier.UHD_4K
            qhdRegex.containsMatchIn(raw) -> QualityTier.QHD
            fhdRegex.containsMatchIn(raw) -> QualityTier.FHD
            hdRegex.containsMatchIn(raw) -> QualityTier.HD
            sdRegex.containsMatchIn(raw) -> QualityTier.SD
            else -> null
        }
    }

    /**
     * Unparseable entries are dropped. On equal rank, maxByOrNull keeps the first entry, and an
     * empty or wholly unparseable list gives null.
     */
    fun bestQualityLabel(resolutions: List<String>): String? {
        return resolutions
            .mapNotNull(::parseQualityTier)
            .maxByOrNull { it.rank }
            ?.label
    }

    fun formatRating(raw: String?): String? {
        // A decimal comma is changed to a dot, so "8,46" becomes "8.5". Zero, negative, NaN and
        // infinite values give null.
        val trimmed = raw?.trim()?.replace(',', '.').orEmpty()
        if (trimmed.isBlank()) return null
        val numeric = trimmed.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 } ?: return null
        // Locale.US keeps the dot separator whatever the device locale.
        return String.format(Locale.US, "%.1f", numeric)
    }

    fun formatRating(value: Double?): String? {
        val numeric = value?.takeIf { it.isFinite() && it > 0.0 } ?: return null
        return String.format(Locale.US, "%.1f", numeric)
    }

    /**
     * "-" and "und" count as no language. Codes missing from the alias map pass through
     * lowercased, so "EN " becomes "eng" and "pol" stays "pol".
     */
    fun normalizeLanguageCode(code: String?): String? {
        val normalized = code
            ?.trim()
            ?.lowercase(Locale.US)
            ?.takeIf { it.isNotEmpty() && it != "-" && it != "und" }
            ?: return null
        return twoToThreeLetterAliases[normalized] ?: normalized
    }

    fun parseLanguageCodes(values: Collection<String>): List<String> {
        // A linked set drops duplicates and keeps first-seen order, so ["en, fin", "eng"] gives
        // ["eng", "fin"].
        val out = linkedSetOf<String>()
        values.forEach { raw ->
            raw.split(',').forEach { token ->
                normalizeLanguageCode(token)?.let { out.add(it) }
            }
        }
        return out.toList()
    }

    fun resolveLanguageBadge(
        audioLanguages: Collection<String>,
        subtitleLanguages: Collection<String>,
        preferredLanguages: List<String>,
        mismatchLabel: String = "No preferred language",
    ): LanguageBadgeInfo? {
        val audio = parseLanguageCodes(audioLanguages)
        val subtitles = parseLanguageCodes(subtitleLanguages)
        val streamCodes = (audio + subtitles).distinct()
        // Returns null when the stream declares no usable audio or subtitle language.
        if (streamCodes.isEmpty()) return null

        val preferred = parseLanguageCodes(preferredLanguages)
        if (preferred.isEmpty()) {
            // With no preferences, up to three codes are shown, plus an ellipsis if there are
            // more. For example, eng, fin, swe, deu gives "ENG, FIN, SWE…".
            val label = buildString {
                append(streamCodes.take(3).joinToString(", ") { code -> code.uppercase(Locale.US) })
                if (streamCodes.size > 3) append("…")
            }
            return LanguageBadgeInfo(status = LanguageMatchStatus.RAW, label = label)
        }

        val streamSet = streamCodes.toSet()
        // Matches keep the order of the preferred list, not the order of the stream.
        val intersection = preferred.filter { it in streamSet }
        return if (intersection.isEmpty()) {
            LanguageBadgeInfo(
                status = LanguageMatchStatus.MISMATCH,
                label = mismatchLabel,
            )
        } else {
            LanguageBadgeInfo(
                status = LanguageMatchStatus.MATCHED,
                label = intersection.joinToString(", ") { it.uppercase(Locale.US) },
            )
        }
    }

    @StringRes
    fun availabilityLabelResId(status: String?): Int? {
        // Only exact lowercase status strings map to a resource; any other value, including null,
        // gives null.
        return when (status) {
            "available" -> R.string.availability_available
            "missing" -> R.string.availability_missing
            "error" -> R.string.availability_error
            else -> null
        }
    }

    /**
     * Two-letter codes and a few alternate three-letter forms are folded into one three-letter
     * code, so the same language from different sources compares equal.
     */
    private val twoToThreeLetterAliases = mapOf(
        "fi" to "fin",
        "en" to "eng",
        "sv" to "swe",
        "no" to "nor",
        "nb" to "nob",
        "nn" to "nno",
        "da" to "dan",
        "de" to "deu",
        "fr" to "fra",
        "es" to "spa",
        "it" to "ita",
        "pt" to "por",
        "nl" to "nld",
        "ru" to "rus",
        "ja" to "jpn",
        "ko" to "kor",
        "zh" to "zho",
        "ger" to "deu",
        "fre" to "fra",
        "dut" to "nld",
    )

    /**
     * Must match the whole trimmed string, with optional spaces around "x" or "×"; a string like
     * "1920x1080p" falls through to the keyword patterns.
     */
    private val dimRegex = Regex("""^(\d+)\s*[x×]\s*(\d+)$""", RegexOption.IGNORE_CASE)
    private val uhdRegex = Regex("""\b(4k|uhd|2160p?)\b""", RegexOption.IGNORE_CASE)
    private val qhdRegex = Regex("""\b(qhd|1440p?|2k)\b""", RegexOption.IGNORE_CASE)
    private val fhdRegex = Regex("""\b(fhd|1080p?|full\s*hd)\b""", RegexOption.IGNORE_CASE)
    private val hdRegex = Regex("""\b(hd|720p?)\b""", RegexOption.IGNORE_CASE)
    private val sdRegex = Regex("""\b(sd|576p?|480p?|360p?)\b""", RegexOption.IGNORE_CASE)
}
