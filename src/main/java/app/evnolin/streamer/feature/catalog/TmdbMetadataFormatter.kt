/*
 * Builds the country and language choices for catalog filters and turns TMDB detail fields into
 * display text. Code normalization and display names come from java.util.Locale. Every option list
 * starts with an entry whose empty value means no filter. Promoted entries (the user's country or
 * preferred languages) come next, and the remaining options are sorted by their lowercased label.
 * The only shared state is the fixed code pools and a lazily built three-letter to two-letter
 * language map, so calls can be made in any order.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbDetailsDto
import java.util.Locale

/** One choice of a filter menu; an empty value means no filter. */
data class FilterOption(val value: String, val label: String)

object TmdbMetadataFormatter {

    /**
     * Default region pool used when no allowed list is passed; its order is irrelevant because
     * every output is re-sorted by label.
     */
    private val countryCodes = listOf(
        "FI", "SE", "NO", "DK", "IS", "EE", "LV", "LT",
        "DE", "FR", "GB", "IE", "NL", "BE", "LU", "AT", "CH",
        "ES", "PT", "IT", "PL", "CZ", "SK", "HU", "GR", "RO", "BG", "HR", "SI",
        "UA", "US", "CA", "MX", "BR", "AR",
        "AU", "NZ", "JP", "KR", "IN", "SG", "ZA",
    )

    /**
     * Default ISO 639-1 pool, lowercase, used the same way as the country pool.
     */
    private val languageCodes = listOf(
        "fi", "en", "sv", "no", "da", "is", "et",
        "de", "fr", "es", "it", "pt", "nl", "pl", "cs", "hu", "el", "tr",
        "ru", "uk", "ja", "ko", "zh", "hi", "ar", "th", "id", "vi", "he",
        "ro", "bg", "hr", "sr", "sk", "sl", "lt", "lv", "ca", "eu", "gl", "fa",
        "tl",
    )

    /** Bibliographic ISO 639-2/B codes mapped to their ISO 639-1 codes. */
    private val bibliographicIso3ToIso2 = mapOf(
        "alb" to "sq",
        "arm" to "hy",
        "baq" to "eu",
        "bur" to "my",
        "chi" to "zh",
        "cze" to "cs",
        "dut" to "nl",
        "fre" to "fr",
        "geo" to "ka",
        "ger" to "de",
        "gre" to "el",
        "ice" to "is",
        "mac" to "mk",
        "mao" to "mi",
        "may" to "ms",
        "per" to "fa",
        "rum" to "ro",
        "slo" to "sk",
        "tib" to "bo",
        "wel" to "cy",
    )

    /**
     * Built once on the first three-letter lookup. Bibliographic entries go in first, and the null
     * check keeps whichever mapping arrived first. So "ger" comes from the table and "deu" from
     * Locale ("de".isO3Language), and both resolve to "de".
     */
    private val iso3ToIso2: Map<String, String> by lazy {
        buildMap {
            putAll(bibliographicIso3ToIso2)
            for (code in Locale.getISOLanguages()) {
                // runCatching skips codes for which Locale throws, such as when it has no
                // three-letter equivalent.
                val iso3 = runCatching { Locale.Builder().setLanguage(code).build().isO3Language }
                    .getOrNull()
                    ?.lowercase(Locale.US)
                if (!iso3.isNullOrBlank() && get(iso3) == null) {
                    put(iso3, code.lowercase(Locale.US))
                }
            }
        }
    }

    /** Maps 2-letter or ISO 639-2 codes to ISO 639-1 for the filter list. */
    fun normalizeFilterLanguageCode(code: String?): String? {
        // Null, blank or whitespace-only input yields null, meaning no language filter.
        val raw = code?.trim()?.lowercase(Locale.US)?.takeIf { it.isNotEmpty() } ?: return null
        // "all" and "und" are treated as sentinels for no specific language.
        if (raw == "all" || raw == "und") return null
        // Two-letter codes pass through unchecked, three-letter codes go through the map ("fre" or
        // "fra" gives "fr"), and anything else, such as "en-US", gives null.
        return when (raw.length) {
            2 -> raw
            3 -> iso3ToIso2[raw]
            else -> null
        }
    }

    fun allCountryOptions(locale: Locale = Locale.getDefault()): List<FilterOption> =
        countryCodes.map { code ->
            FilterOption(value = code, label = formatCountryOptionLabel(code, locale))
        }.sortedBy { it.label.lowercase(locale) }

    fun allLanguageOptions(locale: Locale = Locale.getDefault()): List<FilterOption> =
        languageCodes.map { code ->
            FilterOption(value = code, label = formatLanguageOptionLabel(code, locale))
        }.sortedBy { it.label.lowercase(locale) }

    /**
     * Gives "Name (CODE)", for example "fi" becomes "Finland (FI)" in an English locale. The bare
     * uppercase code is used when Locale has no name or just echoes the code back.
     */
    fun formatCountryOptionLabel(code: String, locale: Locale = Locale.getDefault()): String {
        val normalized = code.trim().uppercase(Locale.US)
        val name = displayCountryName(normalized, locale)
        return if (name == null || name.equals(normalized, ignoreCase = true)) {
            normalized
        } else {
            "$name ($normalized)"
        }
    }

    /**
     * The code in parentheses stays lowercase ("Finnish (fi)"), but the bare fallback is
     * uppercased, so an unnamed "xx" shows as "XX".
     */
    fun formatLanguageOptionLabel(code: String, locale: Locale = Locale.getDefault()): String {
        val normalized = code.trim().lowercase(Locale.US)
        val name = displayLanguageName(normalized, locale)
        return if (name == null || name.equals(normalized, ignoreCase = true)) {
            normalized.uppercase(Locale.US)
        } else {
            "$name ($normalized)"
        }
    }

    /**
     * Country filter: uses [allowedCountries] when given; otherwise falls back to a broad ISO pool.
     * The user profile country is promoted below "All countries" when it is in the pool.
     */
    fun countryFilterOptions(
        selectedCode: String?,
        userCountry: String? = null,
        allowedCountries: List<String>? = null,
        allCountriesLabel: String = "All countries",
        locale: Locale = Locale.getDefault(),
    ): List<FilterOption> {
        // Only two-letter codes survive, so "GLOBAL", "ALL" and blank profile values never promote
        // anything.
        val userCode = userCountry?.trim()?.uppercase(Locale.US)
            ?.takeIf { it.length == 2 && it != "GLOBAL" && it != "ALL" }

        // An explicit allowed list is used as-is: the selected and user codes are not added to it,
        // and an empty list leaves only the "all" entry.
        val availableCodes = when {
            allowedCountries != null -> allowedCountries
                .mapNotNull { raw ->
                    val code = raw.trim().uppercase(Locale.US)
                    code.takeIf { it.length == 2 && it != "GLOBAL" && it != "ALL" }
                }
                .distinct()
            else -> {
                // The set drops duplicates; the selected code is added with no length check, so
                // even an unknown code stays visible as an option.
                buildSet {
                    addAll(countryCodes)
                    selectedCode?.trim()?.uppercase(Locale.US)?.takeIf { it.isNotEmpty() }?.let { add(it) }
                    userCode?.let { add(it) }
                }.toList()
            }
        }

        val pool = availableCodes.map { code ->
            FilterOption(value = code, label = formatCountryOptionLabel(code, locale))
        }
        // The user's country is promoted only if it is actually in the pool; otherwise it sorts
        // with the rest or is absent.
        val userOption = userCode?.let { code -> pool.find { it.value == code } }
        val rest = pool
            .filter { it.value != userOption?.value }
            .sortedBy { it.label.lowercase(locale) }

        return buildList {
            // An empty value stands for all countries.
            add(FilterOption(value = "", label = allCountriesLabel))
            if (userOption != null) {
                add(userOption)
            }
            addAll(rest)
        }
    }

    fun languageFilterOptions(
        selectedCode: String?,
        preferredLanguages: List<String> = emptyList(),
        allowedLanguages: List<String>? = null,
        allLanguagesLabel: String = "All languages",
        locale: Locale = Locale.getDefault(),
    ): List<FilterOption> {
        // Entries that fail normalization are dropped, and the first occurrence fixes each code's
        // position.
        val preferredCodes = preferredLanguages
            .mapNotNull { normalizeFilterLanguageCode(it) }
            .distinct()
        val availableCodes = when {
            allowedLanguages != null -> allowedLanguages
                .mapNotNull { normalizeFilterLanguageCode(it) }
                .distinct()
            else -> {
                val selected = normalizeFilterLanguageCode(selectedCode)
                buildSet {
                    addAll(languageCodes)
                    selected?.let { add(it) }
                    preferredCodes.forEach { add(it) }
                }.toList()
            }
        }
        // Keyed by normalized code, so later steps can check membership and look options up
        // directly.
        val pool = availableCodes.associateWith { code ->
            FilterOption(value = code, label = formatLanguageOptionLabel(code, locale))
        }

        val ordered = buildList {
            add(FilterOption(value = "", label = allLanguagesLabel))
            // Preferred codes missing from an allowed list are excluded here, so they are neither
            // promoted nor listed.
            val preferredSet = preferredCodes.filter { pool.containsKey(it) }.toSet()
            // The preferred group is sorted alphabetically by label, not kept in the caller's
            // preference order.
            val preferredOptions = preferredCodes
                .mapNotNull { pool[it] }
                .sortedBy { it.label.lowercase(locale) }
            addAll(preferredOptions)
            val rest = pool.values
                .filter { it.value !in preferredSet }
                .sortedBy { it.label.lowercase(locale) }
            addAll(rest)
        }
        return ordered
    }

    fun formatCountries(
        details: TmdbDetailsDto,
        locale: Locale = Locale.getDefault(),
    ): List<String> {
        // Labels keep first-seen order; seen holds lowercased labels, so entries resolving to the
        // same name appear only once.
        val names = mutableListOf<String>()
        val seen = mutableSetOf<String>()

        fun push(code: String?, name: String?) {
            val normalizedCode = code?.trim()?.uppercase(Locale.US)?.takeIf { it.isNotEmpty() }
            // Label priority is the Locale display name (not a bare echo of the code), then the
            // DTO's own name, then the raw code; when none exists the entry is skipped.
            val label = normalizedCode
                ?.let { code -> displayCountryName(code, locale)?.takeUnless { it.equals(code, ignoreCase = true) } }
                ?: name?.trim()?.takeIf { it.isNotEmpty() }
                ?: normalizedCode
                ?: return
            if (seen.add(label.lowercase(locale))) {
                names += label
            }
        }

        details.productionCountries.forEach { country ->
            push(country.iso31661, country.name)
        }
        // Origin countries are used only when production countries produced no label at all.
        if (names.isEmpty()) {
            details.originCountry.forEach { code ->
                push(code, null)
            }
        }
        return names
    }

    fun formatOriginalLanguage(
        code: String?,
        locale: Locale = Locale.getDefault(),
    ): String? {
        val normalized = code?.trim()?.lowercase(Locale.US)?.takeIf { it.isNotEmpty() } ?: return null
        // Unknown languages fall back to the uppercased code, for example "xx" becomes "XX".
        return displayLanguageName(normalized, locale)?.takeUnless { it.equals(normalized, ignoreCase = true) }
            ?: normalized.uppercase(Locale.US)
    }

    fun formatDuration(details: TmdbDetailsDto, mediaType: String): String? {
        // Movies use runtime only. Other types prefer the first positive episode run time, then
        // runtime. Non-positive or missing values give null.
        val minutes = when (mediaType) {
            "movie" -> details.runtime?.takeIf { it > 0 }
            else -> details.episodeRunTime.firstOrNull { it > 0 }
                ?: details.runtime?.takeIf { it > 0 }
        } ?: return null
        // Examples: 135 gives "2 h 15 min", 120 gives "2 h", 45 gives "45 min".
        val hours = minutes / 60
        val remainder = minutes % 60
        return when {
            hours > 0 && remainder > 0 -> "${hours} h ${remainder} min"
            hours > 0 -> "${hours} h"
            else -> "${remainder} min"
        }
    }

    /**
     * Cast is ordered by billing order; names are trimmed, blanks and repeats removed, then capped
     * at limit (default 6).
     */
    fun formatMainCast(details: TmdbDetailsDto, limit: Int = 6): List<String> =
        details.credits?.cast.orEmpty()
            .sortedBy { it.order }
            .map { it.name.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(limit)

    /**
     * Malformed region codes make Locale.Builder throw, and runCatching turns that into null;
     * blank names also become null.
     */
    fun displayCountryName(code: String, locale: Locale = Locale.getDefault()): String? = runCatching {
        Locale.Builder().setRegion(code).build().getDisplayCountry(locale).takeIf { it.isNotBlank() }
    }.getOrNull()

    fun displayLanguageName(code: String, locale: Locale = Locale.getDefault()): String? = runCatching {
        // The first letter is title-cased because some locales return lowercase language names,
        // such as Finnish "suomi".
        Locale.Builder().setLanguage(code).build().getDisplayLanguage(locale)
            .takeIf { it.isNotBlank() }
            ?.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(locale) else char.toString()
            }
    }.getOrNull()
}
