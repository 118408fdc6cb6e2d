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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evnolin.streamer.core.ui.AppColorScheme
import app.evnolin.streamer.core.ui.AppTheme
import app.evnolin.streamer.feature.auth.AuthCheckingScreen
import app.evnolin.streamer.feature.auth.AuthStep
import app.evnolin.streamer.feature.auth.AuthViewModel
import app.evnolin.streamer.feature.auth.LoginScreen
import app.evnolin.streamer.feature.auth.ProfilePickerScreen
import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel
import app.evnolin.streamer.feature.home.HomeViewModel
import app.evnolin.streamer.feature.navigation.AdaptiveAppShell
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
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val vodViewModel: VodDiscoverViewModel by viewModels()
    private val detailViewModel: DetailViewModel by viewModels()

    // No Hilt processor runs: the hand-written graph in StreamerApplication creates the view models.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as StreamerApplication).viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
                                // Close Detail before switching profile.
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
                                authViewModel.logout()
                            },
                        )
                    }

                    // Unlike the pre-auth branches, this container adds no background or padding
                    // of its own and leaves layout to the shell.
                    AuthStep.AUTHENTICATED -> Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The shell gets every state snapshot and every action as a separate
                        // parameter. A new action needs both a parameter there and its wiring
                        // here.
                        AdaptiveAppShell(
                            authState = authState,
                            liveState = liveState,
                            playlistsState = playlistsState,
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
                            onLogout = authViewModel::logout,
                            onSelectProfile = { id ->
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
                            // The player is not in yet: a movie or an episode plays nothing.
                            onPlay = {},
                            onLoadLive = livePlaylistsViewModel::ensureLiveLoaded,
                            onLiveRetry = livePlaylistsViewModel::refreshLive,
                            onSelectLiveCategory = livePlaylistsViewModel::selectEpgPlaylist,
                            onShiftEpgWindow = livePlaylistsViewModel::shiftEpgWindow,
                            onResetEpgWindowToNow = livePlaylistsViewModel::resetEpgWindowToNow,
                            // The player is not in yet: a channel or live entry plays nothing, and
                            // there is no preview to enlarge or close.
                            onPlayLive = {},
                            onEnterFullscreen = {},
                            onClosePreview = {},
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
            }
        }
    }
}
