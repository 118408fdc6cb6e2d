/*
 * Hosts the app's whole Compose tree and picks the screen to show from the auth step. The activity
 * gets seven view models, collects their state flows with lifecycle awareness, and passes the
 * state snapshots plus the view models' methods down as callbacks, so the screens never hold the
 * view models themselves. Deep links from the launching intent or from onNewIntent are parked in
 * Compose state and opened in Detail only once the session is authenticated. Player progress goes
 * to the detail view model both when the fullscreen player closes and when the activity stops, and
 * only after that is playback stopped.
 */
package app.evnolin.streamer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.core.tv.WatchNextPayloads
import app.evnolin.streamer.core.ui.AppColorScheme
import app.evnolin.streamer.core.ui.AppTheme
import app.evnolin.streamer.feature.auth.AuthCheckingScreen
import app.evnolin.streamer.feature.auth.AuthStep
import app.evnolin.streamer.feature.auth.AuthViewModel
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.auth.LoginScreen
import app.evnolin.streamer.feature.auth.ProfilePickerScreen
import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel
import app.evnolin.streamer.feature.home.HomeViewModel
import app.evnolin.streamer.feature.navigation.AdaptiveAppShell
import app.evnolin.streamer.feature.player.PlayerOverlayScreen
import app.evnolin.streamer.feature.player.PlayerViewModel
import app.evnolin.streamer.feature.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt has to set up this activity for the viewModels() delegates below to get injected instances.
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    /**
     * Each viewModels() delegate is lazy and scoped to this activity, so the instance survives
     * configuration changes and is first created where it is first read: inside setContent, or in
     * onStop for the player and detail view models.
     */
    internal val authViewModel: AuthViewModel by viewModels()
    private val homeViewModel: HomeViewModel by viewModels()
    private val livePlaylistsViewModel: LiveAndPlaylistsViewModel by viewModels()
    /**
     * The shell, the fullscreen overlay and onStop all share this one player instance and read the
     * same state flow.
     */
    internal val playerViewModel: PlayerViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val vodViewModel: VodDiscoverViewModel by viewModels()
    internal val detailViewModel: DetailViewModel by viewModels()

    // Deep-link target parsed from the launching or newest intent. Held in the activity
    // so onNewIntent can replace it while the composition is running.
    internal var pendingDeepLinkTarget by mutableStateOf<ContentTarget?>(null)

    /**
     * If the intent is null or its data string doesn't parse, this returns early without touching
     * pendingDeepLinkTarget, so a target that hasn't been used yet is kept, not cleared.
     */
    private fun extractDeepLinkTarget(intent: Intent?) {
        val target = WatchNextPayloads.parseDeepLinkIntentUri(intent?.dataString) ?: return
        // Writing this snapshot state restarts the LaunchedEffect keyed on it, even when the
        // composition is already running.
        pendingDeepLinkTarget = target
    }

    /**
     * When the activity is already running, later launches deliver their intent here instead of
     * through onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of the activity's intent see this newest
        // one, not the original launch intent.
        setIntent(intent)
        extractDeepLinkTarget(intent)
    }

    // No Hilt processor runs: the hand-written graph in StreamerApplication creates the view models.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as StreamerApplication).viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cold start: the launching intent may carry a deep link as its data URI. A recreated
        // activity gets the same intent again, whose link was already opened.
        if (savedInstanceState == null) extractDeepLinkTarget(intent)
        // Content now draws behind the system bars, so the pre-auth screens below add
        // safeDrawingPadding to keep clear of them.
        enableEdgeToEdge()

        // Everything inside recomposes from the collected states; the callbacks only call view
        // model methods and never change these values directly.
        setContent {
            // collectAsStateWithLifecycle pauses collection while the activity is below the
            // started state, and each delegated read recomposes only the scopes that read it.
            val prefs by settingsViewModel.displayPrefs.collectAsStateWithLifecycle()
            val authState by authViewModel.state.collectAsStateWithLifecycle()
            val liveState by livePlaylistsViewModel.liveState.collectAsStateWithLifecycle()
            val playlistsState by livePlaylistsViewModel.playlistsState.collectAsStateWithLifecycle()
            val playerState by playerViewModel.state.collectAsStateWithLifecycle()
            val settingsState by settingsViewModel.state.collectAsStateWithLifecycle()
            val vodState by vodViewModel.state.collectAsStateWithLifecycle()
            val homeStateHolder = homeViewModel.state.collectAsStateWithLifecycle()
            val homeState by homeStateHolder
            // The watch revision is a separate flow from the home state, and the shell gets both.
            val watchRevision by homeViewModel.watchRevision.collectAsStateWithLifecycle()

            // Return to sign-in with the session-expired message when home reports a 401. The
            // effect reruns only when the flag changes, so a flag that stays true acts once.
            LaunchedEffect(homeState.unauthorized) { checkUnauthorized(homeStateHolder) }
            val detailState by detailViewModel.state.collectAsStateWithLifecycle()

            // Once authenticated, open the pending deep-link target and clear it.
            LaunchedEffect(authState.step, pendingDeepLinkTarget) {
                // The effect is keyed on both the step and the target, so a link that arrives
                // before sign-in waits.
                openPendingDeepLink(authState.step)
            }

            // Theme name and compact flag come from the display prefs, so a change there re-themes
            // every screen below, the overlay included.
            AppTheme(AppColorScheme.fromName(prefs.colorScheme), prefs.compact) {
                // The when covers all four auth steps, and each step maps to one full-screen
                // branch. The overlay below sits outside it.
                when (authState.step) {
                    // The three pre-auth branches share the same container: full size, the theme
                    // background, and padding for the edge-to-edge system bars.
                    AuthStep.CHECKING -> Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                            .safeDrawingPadding(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AuthCheckingScreen()
                    }

                    AuthStep.UNAUTHENTICATED -> Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                            .safeDrawingPadding(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Login gets the whole auth state plus method references, so errors shown
                        // and cleared there come from AuthViewModel.
                        LoginScreen(
                            state = authState,
                            onLogin = authViewModel::login,
                            onRetrySession = authViewModel::checkSession,
                        )
                    }

                    AuthStep.PROFILE_PICKER -> Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                            .safeDrawingPadding(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Picking a profile here runs the same stop, close and reload steps as
                        // onSelectProfile in the shell below, so change both together.
                        ProfilePickerScreen(
                            state = authState,
                            onSelectProfile = { id ->
                                // Stop playback and close Detail before switching profile.
                                playerViewModel.stop()
                                detailViewModel.close()
                                // Reload profile-specific state once the switch completes.
                                authViewModel.selectProfile(id) {
                                    // These reloads run in the callback given to selectProfile,
                                    // after Detail was closed and the player stopped, so the home,
                                    // VOD, playlist and settings data are reloaded for the profile
                                    // just picked.
                                    homeViewModel.refresh()
                                    vodViewModel.resetUserPreferences()
                                    livePlaylistsViewModel.loadPlaylists()
                                    settingsViewModel.load()
                                }
                            },
                            onLogout = {
                                authViewModel.logout { playerViewModel.stop() }
                            },
                        )
                    }

                    // Unlike the pre-auth branches, this container adds no background or padding
                    // of its own and leaves layout to the shell.
                    AuthStep.AUTHENTICATED -> Box(
                        // Shell controls can't take focus while the fullscreen player is shown.
                        modifier = Modifier.focusProperties {
                            // Focus is blocked only when the player is active and fullscreen
                            // together. For example, with active true and fullscreen false (inline
                            // playback), the shell stays focusable and keeps responding to D-pad
                            // or keyboard navigation.
                            canFocus = !playerState.active || !playerState.fullscreen
                        },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The shell gets every state snapshot and every action as a separate
                        // parameter. A new action needs both a parameter there and its wiring
                        // here.
                        AdaptiveAppShell(
                            authState = authState,
                            liveState = liveState,
                            playlistsState = playlistsState,
                            playerState = playerState,
                            displayPrefs = prefs,
                            settingsState = settingsState,
                            vodState = vodState,
                            homeState = homeState,
                            watchRevision = watchRevision,
                            onRetryHome = {
                                homeViewModel.refresh(); authViewModel.refreshCapabilities()
                            },
                            onRefreshContinueWatching = homeViewModel::refreshContinueWatchingIfNeeded,
                            onHomeOpenHistory = homeViewModel::openHistory,
                            onHomeCloseHistory = homeViewModel::closeHistory,
                            onHomeOpenContinueMenu = homeViewModel::openContinueMenu,
                            onHomeOpenCatalogItemMenu = homeViewModel::openCatalogItemMenu,
                            onHomeCloseContextMenu = homeViewModel::closeContextMenu,
                            onHomeTogglePlaylistMembership = homeViewModel::togglePlaylistMembership,
                            onHomeRemoveContinueWatching = homeViewModel::removeContinueWatching,
                            onHomeMarkContinueWatchingCompleted = homeViewModel::markContinueWatchingCompleted,
                            onHomeHideRecommendation = homeViewModel::hideRecommendation,
                            onHomeMoveCatalogFromContext = homeViewModel::moveCatalogFromContext,
                            onHomeHideCatalogFromContext = homeViewModel::hideCatalogFromContext,
                            onHomeOpenCatalogEditor = homeViewModel::openCatalogEditor,
                            onHomeCloseCatalogEditor = homeViewModel::closeCatalogEditor,
                            onHomeMoveLayoutRow = homeViewModel::moveLayoutRow,
                            onHomeSetLayoutRowHidden = homeViewModel::setLayoutRowHidden,
                            onHomeResetLayout = homeViewModel::resetHomeLayout,
                            onHomeClearNotice = homeViewModel::clearNotice,
                            detailState = detailState,
                            onLoadProfiles = authViewModel::loadProfiles,
                            onRetrySettings = settingsViewModel::load,
                            onSetColorScheme = settingsViewModel::setColorScheme,
                            onSetCompact = settingsViewModel::setCompact,
                            onSaveMediaSettings = { updated ->
                                settingsViewModel.saveMediaSettings(updated) {
                                    // After media settings are saved, the VOD user preferences are
                                    // reset through the save callback, the same reset a profile
                                    // switch does.
                                    vodViewModel.resetUserPreferences()
                                }
                            },
                            onSaveSearchFilters = { countries, languages ->
                                settingsViewModel.saveSearchFilters(countries, languages) {
                                    // Saving search filters leads to the same VOD preference reset
                                    // as saving media settings.
                                    vodViewModel.resetUserPreferences()
                                }
                            },
                            onChangePassword = { current, new, confirmation, onResult ->
                                authViewModel.changePassword(current, new, confirmation, onResult = onResult)
                            },
                            onLogoutAll = { current, onResult ->
                                authViewModel.logoutAll(current, onResult = onResult)
                            },
                            onLogout = { authViewModel.logout { playerViewModel.stop() } },
                            onSelectProfile = { id ->
                                playerViewModel.stop()
                                detailViewModel.close()
                                authViewModel.selectProfile(id) {
                                    // These reloads repeat those in the profile picker branch, so
                                    // keep the two lists the same.
                                    homeViewModel.refresh()
                                    vodViewModel.resetUserPreferences()
                                    livePlaylistsViewModel.loadPlaylists()
                                    settingsViewModel.load()
                                }
                            },
                            onOpenDetail = detailViewModel::open,
                            onCloseDetail = detailViewModel::close,
                            onSelectStreamSeason = detailViewModel::selectStreamSeason,
                            onSelectTmdbSeason = detailViewModel::selectTmdbSeason,
                            onSelectTmdbEpisode = detailViewModel::selectTmdbEpisode,
                            onDetailAddToPlaylist = detailViewModel::addToPlaylist,
                            onDetailRemoveFromPlaylist = detailViewModel::removeFromPlaylist,
                            onDetailClearPlaylistMessage = detailViewModel::clearPlaylistMessage,
                            // A retry re-opens the current target.
                            onDetailRetry = detailViewModel::open,
                            onPlay = playerViewModel::play,
                            onLoadLive = livePlaylistsViewModel::ensureLiveLoaded,
                            onLiveRetry = livePlaylistsViewModel::refreshLive,
                            onSelectLiveCategory = livePlaylistsViewModel::selectEpgPlaylist,
                            onShiftEpgWindow = livePlaylistsViewModel::shiftEpgWindow,
                            onResetEpgWindowToNow = livePlaylistsViewModel::resetEpgWindowToNow,
                            onPlayLive = playerViewModel::play,
                            onEnterFullscreen = { playerViewModel.setFullscreen(true) },
                            onClosePreview = playerViewModel::stop,
                            onPlaylistsRetry = livePlaylistsViewModel::loadPlaylists,
                            onOpenPlaylist = livePlaylistsViewModel::openPlaylist,
                            onClosePlaylist = livePlaylistsViewModel::closePlaylist,
                            onSaveSubscriberPlaylist = livePlaylistsViewModel::createPlaylist,
                            onRemoveSubscriberPlaylist = livePlaylistsViewModel::deletePlaylist,
                            onRemoveTmdbItem = livePlaylistsViewModel::removeTmdbItem,
                            onQuit = { finish() },
                            onVodEnsureLoaded = vodViewModel::ensureLoaded,
                            onVodSyncCapabilities = vodViewModel::syncCapabilities,
                            onVodApplyFilter = vodViewModel::applyFilter,
                            onVodUpdateQuery = vodViewModel::updateQuery,
                            onVodSubmitSearch = vodViewModel::submitSearch,
                            onVodClearSuggestions = vodViewModel::clearSuggestions,
                            onVodLoadMoreLocal = vodViewModel::loadMoreLocal,
                            onVodLoadMoreTmdb = vodViewModel::loadMoreTmdb,
                            onVodOpenItemMenu = vodViewModel::openItemMenu,
                            onVodCloseItemMenu = vodViewModel::closeItemMenu,
                            onVodTogglePlaylistMembership = vodViewModel::togglePlaylistMembership,
                            onVodMarkItemCompleted = vodViewModel::markItemCompleted,
                            onVodClearNotice = vodViewModel::clearNotice,
                        )
                    }
                }

                // Fullscreen player overlay, drawn above the current screen.
                if (playerState.active && playerState.fullscreen) {
                    // The overlay comes after the when, inside the same theme, so it composes
                    // later and draws on top of whichever branch is showing. On close, it reads
                    // the player's state flow value directly rather than the collected
                    // playerState, so the progress saved is the latest snapshot. A null request
                    // means nothing to record, and ended is true only in the ENDED phase.
                    PlayerOverlayScreen(
                        state = playerState,
                        onTogglePause = playerViewModel::togglePause,
                        onSeekTo = playerViewModel::seekTo,
                        onSeekBy = playerViewModel::seekBy,
                        onSetSpeed = playerViewModel::setSpeed,
                        onSetAspect = playerViewModel::setAspect,
                        onSelectAudio = playerViewModel::selectAudio,
                        onSelectSubtitle = playerViewModel::selectSubtitle,
                        onAdjustSubtitleOffset = playerViewModel::adjustSubtitleOffset,
                        onResetSubtitleOffset = playerViewModel::resetSubtitleOffset,
                        onSearchSubtitles = playerViewModel::searchSubtitles,
                        onZapChannel = playerViewModel::zapLiveChannel,
                        onSwitchChannel = playerViewModel::switchLiveChannel,
                        onLoadSceneInfo = playerViewModel::loadSceneInfo,
                        onNextEpisode = playerViewModel::playNextEpisodeNow,
                        onDismissNextEpisode = playerViewModel::dismissNextEpisode,
                        onRetry = playerViewModel::retry,
                        onClose = {
                            // Save resume progress before leaving fullscreen.
                            playerViewModel.state.value.let { snapshot ->
                                snapshot.request?.let { request ->
                                    detailViewModel.recordPlaybackProgress(
                                        request = request,
                                        positionSeconds = snapshot.positionSeconds,
                                        durationSeconds = snapshot.durationSeconds,
                                        ended = snapshot.phase == PlaybackPhase.ENDED,
                                    )
                                }
                            }
                            playerViewModel.closeFullscreen()
                        },
                    )
                }
            }
        }
    }

    /**
     * The snapshot is read straight from the player's state flow, because this runs outside
     * composition. Progress is recorded only when a request exists, with ended set from the ENDED
     * phase as in the overlay close path.
     */
    override fun onStop() {
        // Save resume progress, then stop playback when the activity leaves the foreground.
        playerViewModel.state.value.let { snapshot ->
            snapshot.request?.let { request ->
                detailViewModel.recordPlaybackProgress(
                    request = request,
                    positionSeconds = snapshot.positionSeconds,
                    durationSeconds = snapshot.durationSeconds,
                    ended = snapshot.phase == PlaybackPhase.ENDED,
                )
            }
        }
        // Stopping only after recording means the snapshot read above still holds the request and
        // position of the media that was playing.
        playerViewModel.stop()
        // The superclass call comes last, after progress is saved and the player is stopped.
        super.onStop()
    }
}
