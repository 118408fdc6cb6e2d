/*
 * Drives one playback at a time: it asks the backend for a playback session, polls it until it is
 * ready, builds a Media3 engine for the resolved URL and publishes everything the screen needs
 * through one state flow. A generation counter ties every coroutine and engine callback to the
 * operation that started it. Play, stop, session replacement and the transcode fallback all bump
 * that counter, so stale work drops its results instead of overwriting newer state. Seeks, audio
 * changes and subtitle changes either act on the local player or replace the backend session and
 * reattach. Ticker, heartbeat, next-episode lookup, up-next countdown, subtitle search, scene info
 * and the live mini guide each run as a separate job that a restart cancels.
 */
package app.evnolin.streamer.feature.player

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import app.evnolin.streamer.R
import app.evnolin.streamer.core.config.ServerPreferences
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.network.PlaybackSessionDto
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto
import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.core.playback.ExternalSubtitleSpec
import app.evnolin.streamer.core.playback.LocalTrackSnapshot
import app.evnolin.streamer.core.playback.Media3SessionEngine
import app.evnolin.streamer.core.playback.Media3SessionEngineFactory
import app.evnolin.streamer.core.playback.PlaybackConnections
import app.evnolin.streamer.core.playback.PlaybackFailureCategory
import app.evnolin.streamer.core.playback.PlaybackMath
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.playback.WatchActivityTracker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The application context is used only to resolve string resources for errors and titles, so no
 * screen-bound context is held.
 */
class PlayerViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val backend: BackendClient,
    private val serverPreferences: ServerPreferences,
    private val engineFactory: Media3SessionEngineFactory,
    internal val connections: PlaybackConnections,
    internal val watchActivityTracker: WatchActivityTracker
) : ViewModel() {
    /**
     * All screen state lives here. Most changes use update with copy. Play and stop replace the
     * whole value, so every field resets except aspect, plus the reused guide on play.
     */
    internal val mutableState = MutableStateFlow(PlayerUiState())
    val state: StateFlow<PlayerUiState> = mutableState.asStateFlow()

    /**
     * Null between a release and the next attach. Callbacks read this field when they run, so they
     * see whichever engine is current.
     */
    internal var engine: Media3SessionEngine? = null
    /**
     * Holds the create, replace or fallback coroutine, so the next operation can cancel it before
     * it attaches.
     */
    private var operationJob: Job? = null
    private var heartbeatJob: Job? = null
    private var tickerJob: Job? = null
    private var nextEpisodeJob: Job? = null
    private var upNextCountdownJob: Job? = null
    private var subtitleSearchJob: Job? = null
    private var subtitleOffsetJob: Job? = null
    private var miniEpgJob: Job? = null
    private var sceneInfoJob: Job? = null
    /**
     * Async work captures this as opGen and compares it before writing state. Example: play
     * captures 5, then a seek calls replaceSession and sets 6. The old polling loop sees 5 != 6
     * and returns without attaching.
     */
    internal var generation = 0L
    /**
     * True when playback started outside fullscreen. closeFullscreen then collapses back to the
     * preview instead of stopping.
     */
    private var returnToPreview = false
    /**
     * Set once per play, so the next-episode lookup runs at most once, whether the near-end
     * preload or the ENDED state triggers it.
     */
    private var nextEpisodeRequested = false
    /**
     * Limits the automatic subtitle search to one attempt per play. Foreign-mode handling also
     * sets it after switching subtitles off, so no search follows.
     */
    private var autoSubtitleSearchAttempted = false

    /** One-shot guard against direct-play/transcode fallback loops. */
    private var directCodecFallbackAttempted = false

    /** Media settings from the last attach that supplied them; reused when an attach gets none. */
    private var cachedMediaSettings: MediaSettingsDto? = null

    /**
     * Cancels every job of the previous item and resets the per-item flags. It publishes a fresh
     * PREPARING state, then in a coroutine closes the previous backend session, waits for its
     * connections to drain and creates a new session.
     */
    fun play(request: PlaybackRequest) {
        // The bump comes before any suspension, so late callbacks from the engine being released
        // are ignored.
        generation += 1
        val opGen = generation
        operationJob?.cancel()
        heartbeatJob?.cancel()
        tickerJob?.cancel()
        nextEpisodeJob?.cancel()
        upNextCountdownJob?.cancel()
        // Nulled like in dismissNextEpisode, so the next item's ENDED can start its own countdown.
        upNextCountdownJob = null
        subtitleSearchJob?.cancel()
        subtitleOffsetJob?.cancel()
        miniEpgJob?.cancel()
        sceneInfoJob?.cancel()
        autoSubtitleSearchAttempted = false
        nextEpisodeRequested = false
        directCodecFallbackAttempted = false
        returnToPreview = !request.fullscreen
        // Read before the state reset below, which would otherwise lose the id needed to close the
        // old session.
        val previousSessionId = state.value.session?.id
        // A live request reuses the current guide when it names no playlist or the same playlist
        // as the guide. VOD never carries a guide.
        val cachedGuide = if (request.isLive) {
            state.value.miniEpg?.takeIf { request.playlistId == null || it.playlistId == request.playlistId }
        } else {
            null
        }
        // The old engine is released before the new state is published, so its player reference
        // never shows up in the new state.
        releaseEngineOnly()
        mutableState.value = PlayerUiState(
            active = true,
            fullscreen = request.fullscreen,
            request = request,
            phase = PlaybackPhase.PREPARING,
            aspect = state.value.aspect,
            miniEpg = cachedGuide
        )
        // The guide is fetched only when nothing could be reused, with this play's generation, so
        // a later play discards the result.
        if (request.isLive && cachedGuide == null) {
            loadMiniEpg(request.playlistId, opGen)
        }
        operationJob = viewModelScope.launch {
            // A failure to close is ignored. awaitClosed lets the previous stream's connections
            // finish before a new session is requested.
            if (previousSessionId != null) {
                runCatching { backend.closePlaybackSession(previousSessionId) }
                connections.awaitClosed()
            }
            // Checked again after suspending, because a play or stop issued during the close takes
            // precedence.
            if (opGen != generation) return@launch
            try {
                // Every mutating backend call in this class passes a freshly generated random UUID
                // string.
                val created = backend.createPlaybackSession(
                    request.contentId,
                    request.startPositionSeconds,
                    request.externalSourceId,
                    UUID.randomUUID().toString()
                )
                // With replacement false, the polling phase shows PREPARING rather than BUFFERING.
                awaitReadyAndAttach(created, request, opGen, replacement = false, mediaSettings = loadMediaSettings())
            } catch (error: ApiException) {
                if (opGen != generation) return@launch
                // Backend errors keep their code for the UI. Any other exception only produces the
                // generic open-error text.
                mutableState.update { it.copy(phase = PlaybackPhase.ERROR, errorMessage = error.displayMessage(context.getString(R.string.player_err_start)), errorCode = error.code) }
            } catch (error: Exception) {
                if (opGen != generation) return@launch
                mutableState.update { it.copy(phase = PlaybackPhase.ERROR, errorMessage = context.getString(R.string.player_err_start)) }
            }
        }
    }

    /** Restarts the current request; VOD resumes at the last known position. */
    fun retry() {
        val request = state.value.request ?: return
        val resumeAt = state.value.positionSeconds
        // Example: a VOD that failed at 812.4 s restarts with startPositionSeconds 812.4. A live
        // stream always restarts at 0.0.
        play(request.copy(startPositionSeconds = if (request.isLive) 0.0 else resumeAt))
    }

    fun togglePause() {
        val media = engine ?: return
        media.togglePause()
        // playWhenReady is the play intent after the toggle. A pause moves PLAYING to PAUSED at
        // once, but a resume keeps the phase until the engine's state callback reports PLAYING.
        val nowPlaying = media.player.playWhenReady
        val paused = !nowPlaying
        mutableState.update { current ->
            val phase = if (!nowPlaying && current.phase == PlaybackPhase.PLAYING) PlaybackPhase.PAUSED else current.phase
            current.copy(playWhenReady = nowPlaying, phase = phase)
        }
        // The pause or resume is reported immediately instead of at the next 25-second heartbeat.
        // Failures are ignored.
        viewModelScope.launch {
            val session = state.value.session ?: return@launch
            runCatching {
                backend.sendPlaybackHeartbeat(
                    sessionId = session.id,
                    positionSeconds = currentAbsolutePosition(),
                    paused = paused,
                    durationSeconds = state.value.durationSeconds
                )
            }
        }
    }

    /**
     * Live sessions ignore seeks. The target is clamped to [0, duration] when a positive duration
     * is known. Direct files always seek locally. Other sessions seek locally only when
     * PlaybackMath finds the target inside the buffered ranges; otherwise the backend creates a
     * session at the target.
     */
    fun seekTo(targetAbsoluteSeconds: Double) {
        val session = state.value.session ?: return
        if (session.mode == "live") return
        // The session's own duration takes precedence over the value the ticker has published.
        val duration = session.durationSeconds ?: state.value.durationSeconds
        var target = targetAbsoluteSeconds.coerceAtLeast(0.0)
        if (duration != null && duration > 0) target = target.coerceAtMost(duration)
        val player = engine
        val localAvailable = player != null && (session.direct || PlaybackMath.canSeekLocally(
            session.mode,
            session.mediaTimelineOriginSeconds,
            session.buffer,
            player.localBufferedRangesSeconds(),
            target
        ))
        if (player != null && localAvailable) {
            // The absolute time is converted to player time by subtracting the timeline origin.
            // Example: origin 600 s, target 650 s gives a player seek to 50 s, and a target before
            // the origin clamps to 0. The position is published at once instead of waiting for the
            // next 500 ms tick.
            player.seekLocalSeconds((target - session.mediaTimelineOriginSeconds).coerceAtLeast(0.0))
            mutableState.update { it.copy(positionSeconds = target) }
        } else {
            replaceSession { backend.seekPlaybackSession(session.id, target, UUID.randomUUID().toString()) }
        }
    }

    fun seekBy(deltaSeconds: Double) {
        // The delta is applied to the engine's live position, not to the last ticked value.
        seekTo(currentAbsolutePosition() + deltaSeconds)
    }

    fun selectAudio(trackId: String?) {
        val session = state.value.session ?: return
        // Non-direct sessions change audio through the backend and replace the session at the
        // current absolute position. Direct play switches the engine's local track.
        if (!session.direct) {
            val resumeAt = currentAbsolutePosition()
            replaceSession { backend.selectPlaybackAudio(session.id, trackId, resumeAt, UUID.randomUUID().toString()) }
            return
        }
        engine?.selectLocalAudio(trackId)
    }

    fun selectSubtitle(trackId: String?) {
        val session = state.value.session ?: return
        val opGen = generation
        // The engine-reported track list is searched first, then the session's list.
        val track = state.value.subtitleTracks.firstOrNull { it.id == trackId }
            ?: session.subtitleTracks.firstOrNull { it.id == trackId }
        val externalSelected = session.selectedSubtitleTrackId?.startsWith("ext:") == true
        // A non-direct session choosing an external track, or turning subtitles off while an
        // "ext:" track is selected, updates the backend and then refetches and attaches the
        // session directly rather than through replaceSession.
        if ((!session.direct) && ((track?.isExternal == true) || (trackId == null && externalSelected))) {
            val resumeAt = currentAbsolutePosition()
            viewModelScope.launch {
                runCatching {
                    backend.selectPlaybackSubtitle(session.id, trackId, resumeAt, UUID.randomUUID().toString())
                    // The generation is captured before launching, so a play or replace issued
                    // during the backend call skips the reattach.
                    if (opGen != generation) return@launch
                    val request = state.value.request ?: return@launch
                    awaitReadyAndAttach(
                        backend.getPlaybackSession(session.id),
                        request,
                        opGen,
                        replacement = true
                    )
                }.onFailure {
                    // Any failure, including one during the reattach, shows the subtitle-search
                    // failure text, unless another item or session has started meanwhile.
                    if (opGen != generation) return@launch
                    mutableState.update { it.copy(errorMessage = context.getString(R.string.subtitle_search_failed)) }
                }
            }
            return
        }
        // Direct sessions switch among the local tracks. Any remaining non-direct change, such as
        // between embedded tracks, replaces the session at the current position.
        if (session.direct) {
            engine?.selectLocalSubtitle(trackId)
            return
        }
        val resumeAt = currentAbsolutePosition()
        replaceSession {
            backend.selectPlaybackSubtitle(session.id, trackId, resumeAt, UUID.randomUUID().toString())
        }
    }

    fun searchSubtitles() {
        // Manual searches use the current generation. The automatic search passes the generation
        // of the attach that triggered it.
        searchSubtitlesInternal(generation)
    }

    private fun searchSubtitlesInternal(opGen: Long) {
        val session = state.value.session ?: return
        // Live sessions are skipped, and so is a call made while a search is running. The
        // searchingSubtitles flag works as a re-entry guard.
        if (session.mode == "live" || state.value.searchingSubtitles) return
        subtitleSearchJob?.cancel()
        mutableState.update { it.copy(searchingSubtitles = true) }
        subtitleSearchJob = viewModelScope.launch {
            runCatching { backend.searchPlaybackSubtitles(session.id) }
                .onSuccess { searched ->
                    // A replace made meanwhile kept this state: the search ends, its answer is dropped.
                    if (opGen != generation) {
                        mutableState.update { it.copy(searchingSubtitles = false) }
                        return@launch
                    }
                    // The search answers with the session; its matches are the tracks it added.
                    val matches = searched.subtitleTracks.filter { track -> session.subtitleTracks.none { it.id == track.id } }
                    // No matches shows the empty message. Any matches clear the error.
                    mutableState.update {
                        it.copy(
                            searchingSubtitles = false,
                            errorMessage = if (matches.isEmpty()) context.getString(R.string.subtitle_search_empty) else null
                        )
                    }
                    // With matches, the session is fetched again and attached as a replacement, so
                    // the new engine is built from the refreshed subtitle list. A failed fetch or
                    // attach shows the search failure text.
                    if (matches.isNotEmpty()) {
                        val request = state.value.request ?: return@launch
                        runCatching {
                            awaitReadyAndAttach(
                                backend.getPlaybackSession(session.id),
                                request,
                                opGen,
                                replacement = true
                            )
                        }.onFailure {
                            if (opGen != generation) return@launch
                            mutableState.update { it.copy(errorMessage = context.getString(R.string.subtitle_search_failed)) }
                        }
                    }
                }
                .onFailure { error ->
                    // A replace made meanwhile kept this state, so the search ends here; a play or
                    // stop cancelled it and reset the state itself.
                    if (opGen != generation) {
                        if (error !is CancellationException) mutableState.update { it.copy(searchingSubtitles = false) }
                        return@launch
                    }
                    mutableState.update {
                        it.copy(searchingSubtitles = false, errorMessage = context.getString(R.string.subtitle_search_failed))
                    }
                }
        }
    }

    fun adjustSubtitleOffset(deltaSeconds: Double) {
        // Rounds to tenths before the clamp in setSubtitleOffset. Example: an offset of 29.8 plus
        // 0.5 gives 30.3, which is clamped to 30.0.
        val next = Math.round((state.value.subtitleOffsetSeconds + deltaSeconds) * 10.0) / 10.0
        setSubtitleOffset(next.coerceIn(-30.0, 30.0))
    }

    /**
     * A reset also goes through the backend sync and the reattach logic.
     */
    fun resetSubtitleOffset() = setSubtitleOffset(0.0)

    /** Loads scene info for a 12-second window around [targetPositionSeconds] or the current position. */
    fun loadSceneInfo(targetPositionSeconds: Double? = null) {
        // Live sessions have no scene info. Each call cancels the pending request and clears the
        // previous result, so info for an older position never lingers.
        val session = state.value.session ?: return
        if (session.mode == "live") return
        val opGen = generation
        // A given target is clamped at 0. Without one, the engine's current absolute position is
        // the centre.
        val center = targetPositionSeconds?.coerceAtLeast(0.0) ?: currentAbsolutePosition()
        sceneInfoJob?.cancel()
        mutableState.update { it.copy(sceneInfoLoading = true, sceneInfo = null, sceneInfoError = null) }
        sceneInfoJob = viewModelScope.launch {
            try {
                val response = backend.getPlaybackSceneInfo(session.id, center, SCENE_INFO_WINDOW_SECONDS)
                // A result for a superseded generation is dropped, leaving the new item's state
                // untouched.
                if (opGen != generation) return@launch
                mutableState.update { it.copy(sceneInfoLoading = false, sceneInfo = response, sceneInfoError = null) }
            } catch (error: ApiException) {
                if (opGen != generation) return@launch
                mutableState.update {
                    it.copy(
                        sceneInfoLoading = false,
                        sceneInfoError = error.displayMessage(context.getString(R.string.player_err_scene_info))
                    )
                }
            } catch (error: Exception) {
                // A newer request cancelled this one and owns the loading flag now.
                if (opGen != generation || error is CancellationException) return@launch
                mutableState.update {
                    it.copy(
                        sceneInfoLoading = false,
                        sceneInfoError = context.getString(R.string.player_err_scene_info)
                    )
                }
            }
        }
    }

    /** Rounds the offset to tenths, clamps it to ±30 s and syncs it with the backend. */
    private fun setSubtitleOffset(nextOffset: Double) {
        // Captured before the optimistic update, so the track lookup uses the selection the user
        // acted on.
        val before = state.value
        val session = before.session ?: return
        if (session.mode == "live") return
        val rounded = (Math.round(nextOffset * 10.0) / 10.0).coerceIn(-30.0, 30.0)
        // The UI shows the new offset at once. The failure branch rolls it back to the session's
        // stored offset.
        mutableState.update {
            it.copy(subtitleOffsetSeconds = rounded)
        }
        // The engine-reported selection takes precedence over the session's selection.
        val selectedSubtitleId = before.selectedSubtitleTrackId ?: session.selectedSubtitleTrackId
        val selectedTrack = before.subtitleTracks.firstOrNull { it.id == selectedSubtitleId }
            ?: session.subtitleTracks.firstOrNull { it.id == selectedSubtitleId }
        // Non-direct session with an embedded (non-external) subtitle selected.
        val embeddedServerSubtitle = !session.direct &&
            selectedSubtitleId != null &&
            !selectedSubtitleId.startsWith("ext:") &&
            selectedTrack?.isExternal != true
        // Rapid adjustments cancel the previous request, so only the newest offset is applied.
        subtitleOffsetJob?.cancel()
        val opGen = generation
        subtitleOffsetJob = viewModelScope.launch {
            runCatching {
                // An embedded subtitle is part of the server's stream, which restarts at the position
                // sent; external ones change on the running stream.
                val position = if (embeddedServerSubtitle) currentAbsolutePosition() else null
                val response = backend.setPlaybackSubtitleOffset(session.id, rounded, position, UUID.randomUUID().toString())
                if (opGen != generation) return@launch
                // The specs use the offset the backend returned, which the engine and the state
                // then follow.
                val externalSpecs = buildExternalSubtitleSpecs(session, response.subtitleOffsetSeconds)
                // With an embedded server subtitle, the in-place attempt is skipped and the
                // returned session is always reattached. Otherwise the engine tries first. A false
                // result, or a missing engine via == true, falls through to the reattach.
                val applied = if (!embeddedServerSubtitle) {
                    engine?.run { updateExternalSubtitles(externalSpecs); true } == true
                } else {
                    false
                }
                if (applied) {
                    mutableState.update {
                        it.copy(
                            subtitleOffsetSeconds = response.subtitleOffsetSeconds,
                            errorMessage = null
                        )
                    }
                } else {
                    val request = state.value.request ?: return@launch
                    // The response is a full session, so it can be attached directly as a
                    // replacement without another fetch.
                    awaitReadyAndAttach(response, request, opGen, replacement = true)
                }
            }.onFailure { error ->
                // A newer adjustment cancelled this one and owns the state now.
                if (opGen != generation || error is CancellationException) return@launch
                // The offset reverts to the session's value, and an ApiException supplies its own
                // message when it has one.
                mutableState.update {
                    it.copy(
                        subtitleOffsetSeconds = session.subtitleOffsetSeconds,
                        errorMessage = (error as? ApiException)?.displayMessage(context.getString(R.string.subtitle_offset_failed))
                            ?: context.getString(R.string.subtitle_offset_failed)
                    )
                }
            }
        }
    }

    fun setAspect(aspect: AspectMode) = mutableState.update { it.copy(aspect = aspect) }

    fun setSpeed(speed: Float) {
        // The speed is also stored in state, because each newly created engine reads it back right
        // after creation.
        engine?.setSpeed(speed)
        mutableState.update { it.copy(speed = speed) }
    }

    fun setFullscreen(fullscreen: Boolean) = mutableState.update { it.copy(fullscreen = fullscreen) }

    fun closeFullscreen() {
        // Preview-started playback only leaves fullscreen. Playback that started fullscreen ends
        // completely.
        if (returnToPreview) {
            mutableState.update { it.copy(fullscreen = false) }
        } else {
            stop()
        }
    }

    /**
     * Everything the final report needs is captured before the state is reset to defaults, keeping
     * only aspect. For VOD, a paused heartbeat records the final position, then the session is
     * closed and the watch tracker notified. Live sessions are only closed.
     */
    fun stop() {
        generation += 1
        operationJob?.cancel()
        heartbeatJob?.cancel()
        tickerJob?.cancel()
        nextEpisodeJob?.cancel()
        upNextCountdownJob?.cancel()
        subtitleSearchJob?.cancel()
        subtitleOffsetJob?.cancel()
        miniEpgJob?.cancel()
        sceneInfoJob?.cancel()
        autoSubtitleSearchAttempted = false
        nextEpisodeRequested = false
        val finishedSessionId = state.value.session?.id
        val finishedLive = state.value.request?.isLive == true
        val finishCurrentItem = !finishedLive
        val position = currentAbsolutePosition()
        val duration = state.value.durationSeconds
        // Example: playback ended with duration 2640 s and the last tick at 2639.6 s. The
        // heartbeat reports 2640 rather than the ticked position.
        val natural = state.value.phase == PlaybackPhase.ENDED
        releaseEngineOnly()
        mutableState.value = PlayerUiState(aspect = state.value.aspect)
        if (finishedSessionId != null) {
            // Started atomically and run non-cancellable, so the final report also goes out from
            // onCleared, where the scope is already cancelled.
            viewModelScope.launch(start = CoroutineStart.ATOMIC) { withContext(NonCancellable) {
                // All three calls share one runCatching. A failing heartbeat therefore skips the
                // close and the notification, with no error shown.
                runCatching {
                    if (finishCurrentItem) {
                        backend.sendPlaybackHeartbeat(
                            sessionId = finishedSessionId,
                            positionSeconds = if (natural) duration ?: position else position,
                            paused = true,
                            durationSeconds = duration
                        )
                    }
                    backend.closePlaybackSession(finishedSessionId)
                    if (finishCurrentItem) watchActivityTracker.markChanged()
                }
            } }
        }
    }

    /** Releases the local player, waits for open connections to close, then attaches the session from [action]. */
    internal fun replaceSession(action: suspend () -> PlaybackSessionDto) {
        // Unlike play, this keeps the current tracks, position and request in state. It cancels
        // only the operation, heartbeat and ticker, while other jobs continue and are filtered by
        // the new generation.
        val request = state.value.request ?: return
        generation += 1
        val opGen = generation
        operationJob?.cancel()
        heartbeatJob?.cancel()
        tickerJob?.cancel()
        releaseEngineOnly()
        // switching lets the UI tell a switch apart from a first load.
        mutableState.update { it.copy(phase = PlaybackPhase.BUFFERING, switching = true, errorMessage = null) }
        operationJob = viewModelScope.launch {
            // The released player's connections are allowed to close before the backend builds the
            // replacement.
            connections.awaitClosed()
            if (opGen != generation) return@launch
            try {
                // The action is a suspend lambda that runs only after that wait. Its exceptions
                // land in the catches below.
                val replacement = action()
                awaitReadyAndAttach(replacement, request, opGen, replacement = true)
            } catch (error: ApiException) {
                if (opGen != generation) return@launch
                mutableState.update { it.copy(phase = PlaybackPhase.ERROR, switching = false, errorMessage = error.displayMessage(context.getString(R.string.player_err_update)), errorCode = error.code) }
            } catch (_: Exception) {
                if (opGen != generation) return@launch
                mutableState.update { it.copy(phase = PlaybackPhase.ERROR, switching = false, errorMessage = context.getString(R.string.player_err_update)) }
            }
        }
    }

    /**
     * Polls every second while the session is "preparing" and publishes the interim session. It
     * then requires state "ready" and a non-blank URL, resolves the URL and builds an engine with
     * language preferences and external subtitles. Its callbacks are bound to opGen. State is
     * seeded from the session before the ticker and heartbeat start. Polling and URL errors
     * propagate to the caller's catch.
     */
    internal suspend fun awaitReadyAndAttach(
        initial: PlaybackSessionDto,
        request: PlaybackRequest,
        opGen: Long,
        replacement: Boolean,
        // Null reuses the settings cached from an earlier attach.
        mediaSettings: MediaSettingsDto? = null
    ) {
        var session = initial
        while (session.state == "preparing") {
            mutableState.update { it.copy(session = session, phase = if (replacement) PlaybackPhase.BUFFERING else PlaybackPhase.PREPARING) }
            delay(1_000)
            // Checked after every delay, so a superseded operation stops polling without making
            // another request.
            if (opGen != generation) return
            session = backend.getPlaybackSession(session.id)
        }
        if (opGen != generation) return
        val playbackUrl = session.playbackUrl
        // Any other outcome is terminal. It shows the backend's error message, or a message naming
        // the state.
        if (session.state != "ready" || playbackUrl.isNullOrBlank()) {
            mutableState.update {
                it.copy(
                    phase = PlaybackPhase.ERROR,
                    switching = false,
                    session = session,
                    errorMessage = session.error?.message ?: context.getString(R.string.player_err_session_failed, session.state),
                    errorCode = session.error?.code
                )
            }
            return
        }
        // An unresolvable URL throws an ApiException with code 0, which the caller's catch turns
        // into an error state.
        val url = backend.resolveMediaUrl(playbackUrl)
            ?: throw ApiException(0, "invalid_url", context.getString(R.string.player_err_invalid_url))
        val allowHttp = serverPreferences.current().allowHttp
        // Remember supplied settings so later attaches without them keep the same preferences.
        if (mediaSettings != null) cachedMediaSettings = mediaSettings
        val settings = mediaSettings ?: cachedMediaSettings
        val preferredAudioLanguages = resolveAudioLanguages(
            preferredLanguages = settings?.audioLanguages.orEmpty(),
            originalLanguage = session.originalLanguage
        )
        // Without settings, the mode defaults to "foreign". Only "off" disables subtitles.
        val effectiveSubtitleMode = settings?.effectiveSubtitleMode() ?: "foreign"
        val subtitlesEnabled = effectiveSubtitleMode != "off"
        // Local to this attach, so each new engine applies the foreign-mode rule once.
        var autoAudioHandled = false
        // Built with the session's stored offset, so external subtitle URLs carry it from the
        // start.
        val externalSubtitles = buildExternalSubtitleSpecs(session, session.subtitleOffsetSeconds)
        // The callbacks close over this session and opGen. Each one checks opGen first, so late
        // callbacks from a released engine change nothing.
        // A reattach (subtitle switch, search, offset) replaces a running engine: release it first.
        releaseEngineOnly()
        this.engine = engineFactory.create(
            title = request.title,
            contentId = session.contentId,
            streamUrl = url,
            allowHttp = allowHttp,
            initialSeekSeconds = session.initialPlaybackPositionSeconds,
            direct = session.direct,
            preferredAudioLanguages = preferredAudioLanguages,
            preferredSubtitleLanguages = settings?.subtitleLanguages.orEmpty(),
            subtitlesEnabled = subtitlesEnabled,
            externalSubtitles = externalSubtitles,
            onStateChanged = { playbackState, playing, advancing ->
                if (opGen != generation) return@create
                val mapped = when {
                    playbackState == Player.STATE_ENDED -> PlaybackPhase.ENDED
                    playbackState == Player.STATE_BUFFERING -> PlaybackPhase.BUFFERING
                    // Example: READY with playing true but not advancing maps to BUFFERING. A
                    // state outside the four listed ones, such as idle, keeps the current phase.
                    playbackState == Player.STATE_READY && !playing -> PlaybackPhase.PAUSED
                    playbackState == Player.STATE_READY && advancing -> PlaybackPhase.PLAYING
                    playbackState == Player.STATE_READY -> PlaybackPhase.BUFFERING
                    else -> state.value.phase
                }
                // Direct play prefers the local duration when it is known.
                val localDuration = if (session.direct) engine?.localDurationSeconds() else null
                mutableState.update {
                    it.copy(
                        phase = mapped,
                        playWhenReady = playing,
                        switching = false,
                        durationSeconds = localDuration ?: it.durationSeconds
                    )
                }
                if (mapped == PlaybackPhase.ENDED) maybeStartUpNextCountdown(opGen)
            },
            onTracksChanged = { snapshot: LocalTrackSnapshot ->
                if (opGen != generation || !session.direct) return@create
                mutableState.update {
                    // Only direct sessions take their track lists from the engine. Server sessions
                    // keep the lists supplied by the session.
                    it.copy(
                        audioTracks = snapshot.audioTracks,
                        selectedAudioTrackId = snapshot.selectedAudioTrackId,
                        subtitleTracks = snapshot.subtitleTracks,
                        selectedSubtitleTrackId = snapshot.selectedSubtitleTrackId
                    )
                }
                // Foreign mode: turn subtitles off when the audio already matches the preferred
                // subtitle language. Once per attach.
                if (
                    !autoAudioHandled &&
                    !request.isLive &&
                    snapshot.audioTracks.isNotEmpty()
                ) {
                    // Example: audio "eng" and a first preferred subtitle language of "en-US" both
                    // normalise to "en". In foreign mode the local subtitle is turned off and the
                    // automatic search is suppressed.
                    autoAudioHandled = true
                    val currentAudioLang = normalizeLangPrefix(
                        snapshot.audioTracks.firstOrNull { it.id == snapshot.selectedAudioTrackId }?.language
                    )
                    val preferredSubtitleLang = normalizeLangPrefix(settings?.subtitleLanguages?.firstOrNull())
                    if (
                        effectiveSubtitleMode == "foreign" &&
                        currentAudioLang.isNotEmpty() &&
                        preferredSubtitleLang.isNotEmpty() &&
                        currentAudioLang == preferredSubtitleLang
                    ) {
                        autoSubtitleSearchAttempted = true
                        engine?.selectLocalSubtitle(null)
                    }
                }
                if (!request.isLive && !autoSubtitleSearchAttempted && subtitlesEnabled) {
                    // Evaluated on every track snapshot until one search starts. A search starts
                    // when no selectable track matches a preferred language, or when there are no
                    // preferences and no selectable track at all.
                    val hasPreferred = hasPreferredSubtitleLanguage(snapshot.subtitleTracks, settings?.subtitleLanguages.orEmpty())
                    if (!hasPreferred) {
                        // Set before the search starts, so later snapshots of the same play don't
                        // trigger another.
                        autoSubtitleSearchAttempted = true
                        searchSubtitlesInternal(opGen)
                    }
                }
            },
            onError = { failure ->
                if (opGen != generation) return@create
                if (
                    session.direct &&
                    !directCodecFallbackAttempted &&
                    (failure == PlaybackFailureCategory.CODEC || failure == PlaybackFailureCategory.FORMAT)
                ) {
                    // The flag is reset only by play, so within one item a second codec or format
                    // failure shows the error instead of falling back again.
                    directCodecFallbackAttempted = true
                    // The resume point is never earlier than the requested start. Example: a
                    // request starting at 300 s that fails while the position still reads 0
                    // resumes at 300 s.
                    fallbackToBackendTranscode(
                        failedSessionId = session.id,
                        request = request,
                        resumePositionSeconds = currentAbsolutePosition()
                            .coerceAtLeast(request.startPositionSeconds),
                        mediaSettings = settings
                    )
                } else {
                    // Each failure category carries its own string resource for the message.
                    mutableState.update { it.copy(phase = PlaybackPhase.ERROR, switching = false, errorMessage = context.getString(failure.messageResId)) }
                }
            },
            onStopRequested = { stop() }
        ).also { media ->
            media.setSpeed(state.value.speed)
        }
        // The player is published in state so the view can render it. It is cleared again on every
        // release.
        val player = engine?.player
        // Direct play falls back to the local file duration; other modes keep the server value.
        val attachDuration = session.durationSeconds
            ?: if (session.direct) engine?.localDurationSeconds() else null
        // Position starts at the requested position, and the phase is BUFFERING until the engine's
        // first state callback maps the real state.
        mutableState.update {
            it.copy(
                session = session,
                player = player,
                subtitleOffsetSeconds = session.subtitleOffsetSeconds,
                phase = PlaybackPhase.BUFFERING,
                switching = false,
                positionSeconds = session.requestedPositionSeconds,
                durationSeconds = attachDuration,
                audioTracks = session.audioTracks,
                selectedAudioTrackId = session.selectedAudioTrackId,
                subtitleTracks = session.subtitleTracks,
                selectedSubtitleTrackId = session.selectedSubtitleTrackId,
                errorMessage = null,
                errorCode = null
            )
        }
        // Restarting here ties both loops to this attach's generation.
        startHeartbeatAndTicker(opGen)
    }

    /** After a direct-play codec/format failure, rebuild the same item as a backend session. */
    private fun fallbackToBackendTranscode(
        failedSessionId: String,
        request: PlaybackRequest,
        resumePositionSeconds: Double,
        mediaSettings: MediaSettingsDto?
    ) {
        // Bumps the generation like play but keeps the existing state apart from phase, error and
        // request. The request is rewritten with the resume position, so the state reflects where
        // the transcode starts.
        generation += 1
        val opGen = generation
        operationJob?.cancel()
        heartbeatJob?.cancel()
        tickerJob?.cancel()
        releaseEngineOnly()
        val resumedRequest = request.copy(startPositionSeconds = resumePositionSeconds)
        mutableState.update {
            it.copy(
                phase = PlaybackPhase.PREPARING,
                switching = true,
                errorMessage = null,
                errorCode = null,
                request = resumedRequest
            )
        }
        operationJob = viewModelScope.launch {
            // Close the failed session; errors are ignored.
            runCatching { backend.closePlaybackSession(failedSessionId) }
            connections.awaitClosed()
            if (opGen != generation) return@launch
            try {
                // Direct play is always off here.
                val created = backend.createPlaybackSession(
                    resumedRequest.contentId,
                    resumePositionSeconds,
                    resumedRequest.externalSourceId,
                    UUID.randomUUID().toString(),
                    false
                )
                // The settings of the failed attach are passed on explicitly, so language
                // preferences carry over to the transcoded session.
                awaitReadyAndAttach(created, resumedRequest, opGen, replacement = true, mediaSettings = mediaSettings)
            } catch (error: ApiException) {
                if (opGen != generation) return@launch
                mutableState.update {
                    it.copy(
                        phase = PlaybackPhase.ERROR,
                        switching = false,
                        errorMessage = error.displayMessage(context.getString(R.string.player_err_decode)),
                        errorCode = error.code
                    )
                }
            } catch (_: Exception) {
                if (opGen != generation) return@launch
                mutableState.update {
                    it.copy(
                        phase = PlaybackPhase.ERROR,
                        switching = false,
                        errorMessage = context.getString(R.string.player_err_decode)
                    )
                }
            }
        }
    }

    /**
     * Two loops run per attach. Every 500 ms the ticker publishes position and duration and checks
     * for a next-episode preload. Every 25 s the heartbeat reports position and paused state. Both
     * stop when the generation changes, the session disappears or the engine is released.
     */
    private fun startHeartbeatAndTicker(opGen: Long) {
        tickerJob?.cancel()
        heartbeatJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (true) {
                delay(500)
                if (opGen != generation) break
                val session = state.value.session ?: break
                val player = engine?.player ?: break
                // The player position is in milliseconds, with negatives clamped to 0. Example:
                // 61500 ms becomes 61.5 s, then is mapped to absolute time using the session's
                // mode and origin.
                val position = PlaybackMath.computeAbsolutePosition(
                    session.mode,
                    session.mediaTimelineOriginSeconds,
                    player.currentPosition.coerceAtLeast(0L) / 1000.0
                )
                // Direct play prefers the local duration; otherwise the player's or the last known value.
                val localDuration = if (session.direct) engine?.localDurationSeconds() else null
                // Media3 reports an unknown duration as a negative value, which takeIf filters out
                // before the last known duration is used. The player's duration counts from the
                // stream's origin, so it is mapped to absolute time like the position.
                val duration = localDuration
                    ?: player.duration.takeIf { it > 0 }?.let { PlaybackMath.computeAbsolutePosition(session.mode, session.mediaTimelineOriginSeconds, it / 1000.0) }
                    ?: state.value.durationSeconds
                mutableState.update {
                    it.copy(
                        positionSeconds = position,
                        durationSeconds = duration
                    )
                }
                // Runs on every tick, but the nextEpisodeRequested flag makes the lookup one-shot.
                maybePreloadNextEpisode(position, duration, opGen)
            }
        }
        heartbeatJob = viewModelScope.launch {
            while (true) {
                delay(25_000)
                if (opGen != generation) break
                val session = state.value.session ?: break
                val media = engine ?: break
                runCatching {
                    backend.sendPlaybackHeartbeat(
                        sessionId = session.id,
                        positionSeconds = currentAbsolutePosition(),
                        paused = !media.player.isPlaying,
                        durationSeconds = state.value.durationSeconds
                    )
                }
            }
        }
    }

    internal fun currentAbsolutePosition(): Double {
        // Without a session or an engine, for example between a release and a reattach, the last
        // published position is returned.
        val session = state.value.session ?: return state.value.positionSeconds
        return engine?.let { player ->
            PlaybackMath.computeAbsolutePosition(
                session.mode,
                session.mediaTimelineOriginSeconds,
                player.localPositionSeconds()
            )
        } ?: state.value.positionSeconds
    }

    /**
     * The field and the published player are cleared before release, so nothing reaches a released
     * engine through either one.
     */
    private fun releaseEngineOnly() {
        val media = engine
        engine = null
        mutableState.update { it.copy(player = null) }
        media?.release()
    }

    /**
     * Only VOD episodes with season and episode numbers qualify, and items with only an external
     * source id and no TMDB or stream id are skipped. Items of 60 s or less never preload.
     */
    internal fun maybePreloadNextEpisode(position: Double, duration: Double?, opGen: Long) {
        if (nextEpisodeRequested) return
        val request = state.value.request ?: return
        if (request.isLive || request.seasonNumber == null || request.episodeNumber == null) return
        if (request.tmdbId == null && request.streamId == null && !request.externalSourceId.isNullOrBlank()) return
        val total = duration ?: return
        if (total <= 60.0) return
        // Near the end means 75 % watched or at most 120 s left. Example: a 2400 s episode
        // triggers at 1800 s, a 400 s one at 280 s.
        val nearEnd = position / total >= 0.75 || total - position <= 120.0
        if (!nearEnd) return
        // Set before the call. A failed lookup is not retried by this path or by the ENDED path.
        nextEpisodeRequested = true
        nextEpisodeJob = viewModelScope.launch {
            runCatching {
                backend.getNextEpisode(
                    tmdbId = request.tmdbId,
                    streamId = request.streamId,
                    season = request.seasonNumber,
                    episode = request.episodeNumber
                )
            }.onSuccess { nextEpisode ->
                if (opGen == generation) mutableState.update { it.copy(nextEpisode = nextEpisode) }
            }
        }
    }

    /**
     * Called on ENDED. Dismissed items and live streams never count down. When nothing has been
     * requested yet, the lookup runs now, and the timer starts only if a next episode exists.
     */
    private fun maybeStartUpNextCountdown(opGen: Long) {
        val current = state.value
        val request = current.request ?: return
        if (current.nextEpisodeDismissed || request.isLive) return
        if (current.nextEpisode == null && !nextEpisodeRequested && request.seasonNumber != null && request.episodeNumber != null) {
            nextEpisodeRequested = true
            nextEpisodeJob = viewModelScope.launch {
                runCatching {
                    backend.getNextEpisode(
                        tmdbId = request.tmdbId,
                        streamId = request.streamId,
                        season = request.seasonNumber,
                        episode = request.episodeNumber
                    )
                }.onSuccess { next ->
                    if (opGen == generation && next.hasNext) {
                        mutableState.update { it.copy(nextEpisode = next) }
                        beginUpNextTimer(opGen)
                    }
                }
            }
            return
        }
        // A preloaded result starts the timer directly. playNextEpisodeNow then checks hasNext.
        if (current.nextEpisode != null) beginUpNextTimer(opGen)
    }

    internal fun beginUpNextTimer(opGen: Long) {
        // Guarded by the job field, so repeated ENDED callbacks start only one countdown.
        if (upNextCountdownJob != null) return
        upNextCountdownJob = viewModelScope.launch {
            // Publishes 12 down to 1 at one-second steps. Each step checks the generation and
            // dismissal, so dismissing or starting other content stops the countdown before
            // autoplay.
            for (i in 12 downTo 1) {
                if (opGen != generation || state.value.nextEpisodeDismissed) return@launch
                mutableState.update { it.copy(upNextCountdownSeconds = i) }
                delay(1_000)
            }
            if (opGen == generation && !state.value.nextEpisodeDismissed) playNextEpisodeNow()
        }
    }

    /**
     * Requires hasNext and either a best source id or a stream id. Missing season or episode
     * numbers default to 1. contentId takes the TMDB id converted with toInt, then the stream id,
     * then the current content id.
     */
    fun playNextEpisodeNow() {
        val current = state.value
        val request = current.request ?: return
        val next = current.nextEpisode ?: return
        if (!next.hasNext) return
        val source = next.bestSource?.playbackSourceId
        val streamId = next.streamId
        if (source == null && streamId == null) return
        val season = next.seasonNumber ?: 1
        val episode = next.episodeNumber ?: 1
        // The series name comes from the request, then the lookup result, then the current title.
        // It is stored in the new request, so later episodes keep the same name.
        val seriesName = request.seriesTitle ?: next.seriesTitle ?: request.title
        play(
            PlaybackRequest(
                contentId = next.tmdbId?.toInt() ?: streamId ?: request.contentId,
                title = "$seriesName \u2022 ${context.getString(R.string.episode_code_short, season, episode)}",
                startPositionSeconds = 0.0,
                externalSourceId = source,
                isLive = false,
                fullscreen = request.fullscreen,
                tmdbId = next.tmdbId,
                streamId = streamId,
                seasonNumber = season,
                episodeNumber = episode,
                seriesTitle = seriesName
            )
        )
    }

    fun dismissNextEpisode() {
        // The job is nulled so beginUpNextTimer's guard doesn't block a later countdown. The
        // dismissed flag stops both the loop and maybeStartUpNextCountdown.
        upNextCountdownJob?.cancel()
        upNextCountdownJob = null
        mutableState.update { it.copy(nextEpisodeDismissed = true, upNextCountdownSeconds = null) }
    }

    /**
     * Starts a fresh live play. The playlist id comes from the loaded guide first, so play can
     * reuse that guide instead of loading it again.
     */
    fun switchLiveChannel(channel: EpgChannelGuideDto) {
        val current = state.value
        val request = current.request ?: return
        play(
            PlaybackRequest(
                contentId = channel.streamId,
                title = channel.name,
                isLive = true,
                playlistId = current.miniEpg?.playlistId ?: request.playlistId,
                fullscreen = request.fullscreen
            )
        )
    }

    fun zapLiveChannel(delta: Int) {
        val current = state.value
        val channels = current.miniEpg?.channels.orEmpty()
        // Zapping needs at least two channels in the guide.
        if (channels.size < 2) return
        val request = current.request
        val currentIndex = channels.indexOfFirst { request?.contentId != null && it.streamId == request.contentId }
        // floorMod wraps in both directions. Example: index 0 with delta -1 among 10 channels
        // gives 9. A current channel missing from the guide jumps to the first entry.
        val nextIndex = if (currentIndex >= 0) Math.floorMod(currentIndex + delta, channels.size) else 0
        switchLiveChannel(channels[nextIndex])
    }

    private fun loadMiniEpg(requestedPlaylistId: Int?, opGen: Long) {
        miniEpgJob?.cancel()
        // Without a playlist id, the Live playlist with the lowest id is used. Any failure only
        // clears the loading flag.
        miniEpgJob = viewModelScope.launch {
            mutableState.update { it.copy(miniEpgLoading = true) }
            try {
                val playlistId = requestedPlaylistId
                    ?: backend.getPlaylists()
                        .filter { it.type == "Live" }
                        .sortedWith(compareBy { it.id })
                        .firstOrNull()
                        ?.id
                // A stale generation leaves the flag to the newer load. A missing playlist just
                // ends loading.
                if (opGen != generation || playlistId == null) {
                    if (opGen == generation) mutableState.update { it.copy(miniEpgLoading = false) }
                    return@launch
                }
                val now = System.currentTimeMillis()
                // Timestamps are formatted in UTC with a literal Z suffix.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // The window runs from 30 minutes ago (1,800,000 ms) to 4 hours ahead (14,400,000
                // ms).
                val from = format.format(Date(now - 30 * 60 * 1_000L))
                val to = format.format(Date(now + 4 * 60 * 60 * 1_000L))
                val guide = backend.getPlaylistEpg(playlistId, from, to)
                // The guide is stored only for the generation that requested it, so a newer play
                // never shows an older channel list.
                if (opGen == generation) mutableState.update { it.copy(miniEpg = guide, miniEpgLoading = false) }
            } catch (_: Exception) {
                if (opGen == generation) mutableState.update { it.copy(miniEpgLoading = false) }
            }
        }
    }

    /** Resolves external subtitle URLs, appending the offset when it is non-zero. */
    internal suspend fun buildExternalSubtitleSpecs(
        session: PlaybackSessionDto,
        offsetSeconds: Double
    ): List<ExternalSubtitleSpec> {
        // Rounded to hundredths. Tracks whose URL can't be resolved are dropped.
        val roundedOffset = Math.round(offsetSeconds * 100.0) / 100.0
        return session.subtitleTracks
            .filter { it.isExternal && !it.externalUrl.isNullOrBlank() }
            .mapNotNull { track ->
                val resolved = backend.resolveMediaUrl(track.externalUrl!!) ?: return@mapNotNull null
                // A zero offset leaves the URL unchanged. Otherwise a URL that already has a query
                // gets "&offset=1.5", and one without gets "?offset=1.5".
                val url = if (roundedOffset == 0.0) {
                    resolved
                } else {
                    val separator = if (resolved.contains('?')) '&' else '?'
                    "$resolved${separator}offset=$roundedOffset"
                }
                // The selected flag mirrors the session's selected id, so the engine starts on the
                // same external track.
                ExternalSubtitleSpec(
                    id = track.id,
                    url = url,
                    language = track.language,
                    label = track.label,
                    isSelected = track.id == session.selectedSubtitleTrackId
                )
            }
    }

    /** Preferred dub order: resolve "orig" to the item's known original audio language. */
    private fun resolveAudioLanguages(
        preferredLanguages: List<String>,
        originalLanguage: String?
    ): List<String> {
        // "und" and blank values count as unknown. Example: ["orig", "de", "DE ", "und"] with
        // original "en" gives ["en", "de"]. Without a known original, "orig" is dropped.
        val original = originalLanguage?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() && it != "und" }
        val resolved = mutableListOf<String>()
        for (entry in preferredLanguages) {
            val token = entry.trim().lowercase(Locale.ROOT)
            val lang = when (token) {
                "orig", "original" -> original ?: continue
                else -> if (token.isEmpty() || token == "und") continue else token
            }
            if (!resolved.contains(lang)) resolved.add(lang)
        }
        return resolved
    }

    /** True when available tracks already cover a preferred subtitle language (ISO 639-1 prefix). */
    private fun hasPreferredSubtitleLanguage(
        tracks: List<PlaybackSubtitleTrackDto>,
        preferredLanguages: List<String>
    ): Boolean {
        // With no usable preferences, any selectable track counts. Example: preference ["en"] and
        // a selectable "eng" track returns true.
        val prefixes = preferredLanguages.map(::normalizeLangPrefix).filter { it.isNotEmpty() }
        if (prefixes.isEmpty()) return tracks.any { it.selectable }
        return tracks.any { track ->
            val lang = normalizeLangPrefix(track.language)
            track.selectable && lang.isNotEmpty() && lang in prefixes
        }
    }

    /** BCP-47 / ISO 639-2 code → ISO 639-1 prefix. */
    private fun normalizeLangPrefix(raw: String?): String {
        // Keeps the part before '-' or '_', maps the listed three-letter codes, and otherwise
        // keeps the first two letters. Example: "pt_BR" gives "pt", "ger" gives "de", and "und"
        // gives "".
        val lower = raw?.trim()?.lowercase(Locale.ROOT)?.substringBefore('-')?.substringBefore('_').orEmpty()
        if (lower.isEmpty() || lower == "und") return ""
        return when (lower) {
            "eng" -> "en"
            "deu", "ger" -> "de"
            "fra", "fre" -> "fr"
            "spa" -> "es"
            "ita" -> "it"
            "por" -> "pt"
            "rus" -> "ru"
            "nld", "dut" -> "nl"
            "pol" -> "pl"
            "kor" -> "ko"
            "zho", "chi" -> "zh"
            "swe" -> "sv"
            "nor", "nob", "nno" -> "no"
            "dan" -> "da"
            "fin" -> "fi"
            "jpn" -> "ja"
            else -> lower.take(2)
        }
    }

    override fun onCleared() {
        // stop cancels the jobs and releases the engine before the scope goes away.
        stop()
        super.onCleared()
    }

    private companion object {
        /**
         * Passed unchanged to the backend as the window length for scene info.
         */
        const val SCENE_INFO_WINDOW_SECONDS = 12.0
    }
}
