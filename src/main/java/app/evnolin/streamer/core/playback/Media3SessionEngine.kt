/*
 * Wraps an ExoPlayer and its MediaSession to play one stream, turning player callbacks into state,
 * track and error callbacks for the caller. start must run first: it stores the URL and HLS flag,
 * attaches the listener and prepares the item. updateExternalSubtitles later rebuilds the same
 * item from those stored values. Track choices, seeks and speed go through the player and do
 * nothing once release has run. release tears down the connection scope, listener, session and
 * player, in that order, exactly once.
 */
package app.evnolin.streamer.core.playback

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession

class Media3SessionEngine(
    val player: ExoPlayer,
    private val mediaSession: MediaSession,
    private val connections: PlaybackConnections,
    private val scope: PlaybackConnections.Scope,
    private val initialSeekMs: Long,
    private val onStateChanged: (state: Int, playWhenReady: Boolean, isPlaying: Boolean) -> Unit,
    private val onTracksChanged: (LocalTrackSnapshot) -> Unit = {},
    private val onError: (PlaybackFailureCategory) -> Unit
) {

    // Set on the first STATE_READY so the start offset runs once. For example, initialSeekMs 90000
    // seeks to 1:30 only if the item is seekable; 0 or less skips the seek but still sets the
    // flag.
    private var initialSeekApplied = false
    private var released = false
    // Stays blank until start runs, and updateExternalSubtitles returns early while it is blank.
    private var activeStreamUrl: String = ""
    private var activeForceHlsMimeType: Boolean = true

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY && !initialSeekApplied) {
                initialSeekApplied = true
                if (initialSeekMs > 0 && player.isCurrentMediaItemSeekable) {
                    player.seekTo(initialSeekMs)
                }
            }
            // Reported after any initial seek, using the player's current playWhenReady and
            // isPlaying values.
            onStateChanged(playbackState, player.playWhenReady, player.isPlaying)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            onStateChanged(player.playbackState, playWhenReady, player.isPlaying)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            onStateChanged(player.playbackState, player.playWhenReady, isPlaying)
        }

        override fun onTracksChanged(tracks: Tracks) {
            // Converts the raw Tracks into a LocalTrackSnapshot before it reaches the caller.
            this@Media3SessionEngine.onTracksChanged(Media3TrackMapper.extract(tracks))
        }

        override fun onPlayerError(error: PlaybackException) {
            onError(PlaybackErrorClassifier.classify(error))
        }
    }

    private fun buildMediaItem(
        streamUrl: String,
        forceHlsMimeType: Boolean,
        externalSubtitles: List<ExternalSubtitleSpec>
    ): MediaItem {
        val itemBuilder = MediaItem.Builder().setUri(Uri.parse(streamUrl))
        val uriPath = Uri.parse(streamUrl).encodedPath
        val isHlsPath = uriPath != null && uriPath.endsWith(".m3u8", ignoreCase = true)
        if (forceHlsMimeType || isHlsPath) {
            itemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8)
        }
        if (externalSubtitles.isNotEmpty()) {
            // Every external subtitle is declared as WebVTT. Blank or "und" languages are passed
            // as null, and only selected entries get the default flag.
            itemBuilder.setSubtitleConfigurations(
                externalSubtitles.map { sub ->
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub.url))
                        .setMimeType(MimeTypes.TEXT_VTT)
                        .setId(sub.id)
                        .setLanguage(sub.language.takeIf { it.isNotBlank() && it != "und" })
                        .setLabel(sub.label)
                        .setSelectionFlags(
                            if (sub.isSelected) C.SELECTION_FLAG_DEFAULT else 0
                        )
                        .build()
                }
            )
        }
        return itemBuilder.build()
    }

    internal fun start(
        streamUrl: String,
        forceHlsMimeType: Boolean = true,
        externalSubtitles: List<ExternalSubtitleSpec> = emptyList()
    ) {
        activeStreamUrl = streamUrl
        activeForceHlsMimeType = forceHlsMimeType
        // The listener is attached before prepare so that the first state changes and errors reach
        // the callbacks.
        player.addListener(listener)
        player.setMediaItem(buildMediaItem(streamUrl, forceHlsMimeType, externalSubtitles))
        player.playWhenReady = true
        player.prepare()
    }

    fun updateExternalSubtitles(externalSubtitles: List<ExternalSubtitleSpec>) {
        if (released || activeStreamUrl.isBlank()) return
        
        // Position and playWhenReady are captured before setMediaItem replaces the item, so
        // playback resumes where it was and in the same play or pause state.
        val currentPos = player.currentPosition.coerceAtLeast(0L)
        val isPlaying = player.playWhenReady
        
        // Only a selected subtitle touches track selection. Text is re-enabled, old text overrides
        // are dropped, and the language becomes preferred unless it is blank or "und". With
        // nothing selected, the current text settings stay as they are.
        if (externalSubtitles.any { it.isSelected }) {
            val selected = externalSubtitles.firstOrNull { it.isSelected }
            val selectedLang = selected?.language
            val paramsBuilder = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            
            if (!selectedLang.isNullOrBlank() && selectedLang != "und") {
                paramsBuilder.setPreferredTextLanguages(selectedLang)
            }
            player.trackSelectionParameters = paramsBuilder.build()
        }
        
        // Reloading the item keeps the current position, so the initial seek must not run again.
        initialSeekApplied = true
        player.setMediaItem(buildMediaItem(activeStreamUrl, activeForceHlsMimeType, externalSubtitles), currentPos)
        player.playWhenReady = isPlaying
        player.prepare()
    }

    fun localPositionSeconds(): Double {
        return player.currentPosition.coerceAtLeast(0L) / 1_000.0
    }

    fun localDurationSeconds(): Double? {
        if (released) return null
        val duration = player.duration
        // An unknown (TIME_UNSET) or non-positive duration yields null rather than a number.
        if (duration == C.TIME_UNSET || duration <= 0) return null
        return duration / 1_000.0
    }

    fun selectLocalAudio(trackId: String?) {
        if (released) return
        // Track ids that fail to parse are ignored. The group and track indexes must also fit the
        // player's current tracks, and the group must be audio.
        val (groupIndex, trackIndex) = Media3TrackMapper.parseTrackId(trackId) ?: return
        val group = player.currentTracks.groups.getOrNull(groupIndex)
        if (group != null && group.type == C.TRACK_TYPE_AUDIO && trackIndex in 0 until group.length) {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .addOverride(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                .build()
        }
    }

    fun selectLocalSubtitle(trackId: String?) {
        if (released) return
        // A null id turns subtitles off completely and clears any forced text track.
        if (trackId == null) {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .build()
            return
        }
        val (groupIndex, trackIndex) = Media3TrackMapper.parseTrackId(trackId) ?: return
        val group = player.currentTracks.groups.getOrNull(groupIndex)
        // The chosen group must be a text group within range; otherwise the call changes nothing.
        if (group != null && group.type == C.TRACK_TYPE_TEXT && trackIndex in 0 until group.length) {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .addOverride(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                .build()
        }
    }

    fun localBufferedRangesSeconds(): List<Pair<Double, Double>> {
        val bufferedPos = player.bufferedPosition.coerceAtLeast(0L) / 1_000.0
        val currentPos = localPositionSeconds()
        // Reports at most one range, from the current position to the buffered position. For
        // example, current 12.0 and buffered 30.5 give [(12.0, 30.5)]; if buffered is not ahead of
        // current, the list is empty.
        return if (bufferedPos > currentPos) listOf(currentPos to bufferedPos) else emptyList()
    }

    fun seekLocalSeconds(localSeconds: Double) {
        if (released) return
        // Converts to milliseconds by truncation and clamps negatives to zero. For example, 2.5
        // gives 2500 and -3.0 gives 0.
        val millis = (localSeconds * 1_000.0).toLong().coerceAtLeast(0L)
        player.seekTo(millis)
    }

    fun togglePause() {
        if (released) return
        player.playWhenReady = !player.playWhenReady
    }

    fun pause() {
        if (!released) player.playWhenReady = false
    }

    fun setSpeed(speed: Float) {
        // A speed change is skipped when the player does not offer the speed-and-pitch command.
        if (released || !player.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH)) return
        player.setPlaybackSpeed(speed)
    }

    fun release() {
        if (released) return
        // The flag is set before teardown, so repeat calls and every other guarded method return
        // at once.
        released = true
        connections.retire(scope)
        player.removeListener(listener)
        mediaSession.release()
        player.release()
    }
}
