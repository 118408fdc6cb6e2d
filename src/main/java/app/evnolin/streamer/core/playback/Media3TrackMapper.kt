/*
 * Converts Media3 track groups into audio and subtitle DTO lists plus the currently selected ids,
 * and parses those ids back into group and track positions. Each id encodes the track's position
 * in `Tracks.groups`, which lets later selections find the track again. Labels are built in
 * Finnish from the language tag, the stream's own label and, for audio, the channel layout. When
 * neither a language nor a label is available, the label falls back to a numbered name.
 */
package app.evnolin.streamer.core.playback

import androidx.media3.common.C
import androidx.media3.common.Tracks
import app.evnolin.streamer.core.network.PlaybackAudioTrackDto
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto
import java.util.Locale

object Media3TrackMapper {

    fun extract(tracks: Tracks): LocalTrackSnapshot {
        val audios = mutableListOf<PlaybackAudioTrackDto>()
        val subtitles = mutableListOf<PlaybackSubtitleTrackDto>()
        var selectedAudioId: String? = null
        var selectedSubtitleId: String? = null

        // The group index counts every group, including skipped video ones, so ids match positions
        // in `tracks.groups`.
        tracks.groups.forEachIndexed { groupIndex, group ->
            val type = group.type
            if (type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_TEXT) return@forEachIndexed

            for (trackIndex in 0 until group.length) {
                // The second track of the group at index 2 gets "exo:2:1".
                val trackId = "exo:$groupIndex:$trackIndex"
                val format = group.getTrackFormat(trackIndex)
                val rawLang = format.language
                // Null, blank and "und" all normalise to "und", which later suppresses the
                // language part of the label.
                val language = rawLang?.takeIf { it.isNotBlank() && it != "und" } ?: "und"

                val isDefault = (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0
                val isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                val isSupported = group.isTrackSupported(trackIndex)
                val isSelected = group.isTrackSelected(trackIndex)

                when (type) {
                    C.TRACK_TYPE_AUDIO -> {
                        val label = formatTrackLabel(
                            lang = language,
                            rawLabel = format.label,
                            channelCount = format.channelCount,
                            isForced = false,
                            fallbackIndex = audios.size + 1,
                            isAudio = true
                        )
                        audios += PlaybackAudioTrackDto(
                            id = trackId,
                            language = language,
                            label = label,
                            isDefault = isDefault,
                            selectable = isSupported,
                        )
                        // If several tracks report selected, the last one visited wins.
                        if (isSelected) selectedAudioId = trackId
                    }
                    C.TRACK_TYPE_TEXT -> {
                        val label = formatTrackLabel(
                            lang = language,
                            rawLabel = format.label,
                            channelCount = -1,
                            isForced = isForced,
                            fallbackIndex = subtitles.size + 1,
                            isAudio = false
                        )
                        subtitles += PlaybackSubtitleTrackDto(
                            id = trackId,
                            language = language,
                            label = label,
                            isDefault = isDefault,
                            isForced = isForced,
                            selectable = isSupported,
                            unavailableReason = if (!isSupported) "unsupported_subtitle_format" else null,
                            isExternal = format.id?.contains("ext:") == true,
                        )
                        if (isSelected) selectedSubtitleId = trackId
                    }
                }
            }
        }

        return LocalTrackSnapshot(
            audioTracks = audios,
            selectedAudioTrackId = selectedAudioId,
            subtitleTracks = subtitles,
            selectedSubtitleTrackId = selectedSubtitleId,
        )
    }

    /**
     * Reverses the id format: "exo:2:1" yields (2, 1), while any other shape or a non-numeric part
     * yields null. Indices are not checked against the current groups.
     */
    internal fun parseTrackId(trackId: String?): Pair<Int, Int>? {
        if (trackId == null) return null
        val parts = trackId.split(':')
        if (parts.size != 3 || parts[0] != "exo") return null
        val groupIndex = parts[1].toIntOrNull() ?: return null
        val trackIndex = parts[2].toIntOrNull() ?: return null
        return groupIndex to trackIndex
    }

    private fun formatTrackLabel(
        lang: String,
        rawLabel: String?,
        channelCount: Int,
        isForced: Boolean,
        fallbackIndex: Int,
        isAudio: Boolean
    ): String {
        // The tag's language name is rendered in Finnish and capitalised. A blank name, or one
        // that merely echoes the tag, falls back to the tag in upper case.
        val displayLang = if (lang != "und") {
            Locale.forLanguageTag(lang)
                .getDisplayLanguage(Locale.forLanguageTag("fi"))
                .takeIf { it.isNotBlank() && !it.equals(lang, ignoreCase = true) }
                ?.replaceFirstChar { it.titlecase(Locale.forLanguageTag("fi")) }
                ?: lang.uppercase()
        } else {
            null
        }

        val cleanRaw = rawLabel?.trim()?.takeIf { it.isNotEmpty() }
        val baseName = when {
            // The stream label is appended only when it differs from the language name ignoring
            // case, so a language "Englanti" with label "Commentary" gives "Englanti •
            // Commentary".
            displayLang != null && cleanRaw != null && !cleanRaw.equals(displayLang, ignoreCase = true) -> "$displayLang • $cleanRaw"
            displayLang != null -> displayLang
            cleanRaw != null -> cleanRaw
            else -> if (isAudio) "Ääniraita $fallbackIndex" else "Tekstitys $fallbackIndex"
        }

        if (isAudio) {
            // Common layouts get conventional names, so 6 channels gives "5.1" and 3 gives "3ch".
            // A zero or negative count adds no suffix.
            val channels = when (channelCount) {
                1 -> "1.0"
                2 -> "2.0"
                6 -> "5.1"
                8 -> "7.1"
                else -> if (channelCount > 0) "${channelCount}ch" else null
            }
            return if (channels != null) "$baseName ($channels)" else baseName
        }

        // Only subtitles can reach this suffix, because audio always passes isForced as false.
        return if (isForced) "$baseName (Pakotettu)" else baseName
    }
}
