/*
 * The signed-in shell: a rail of the top destinations that the capabilities allow, and beside it
 * the selected destination's screen. Back on a top destination asks whether to quit the app.
 */
package app.evnolin.streamer.feature.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.feature.player.PlayerUiState
import app.evnolin.streamer.feature.auth.AuthUiState
import app.evnolin.streamer.feature.auth.ProfileTabScreen
import app.evnolin.streamer.feature.live.LiveScreen
import app.evnolin.streamer.feature.live.LiveUiState
import app.evnolin.streamer.feature.live.PlaylistsScreen
import app.evnolin.streamer.feature.live.PlaylistsUiState
import app.evnolin.streamer.core.config.AppPreferencesState
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.feature.settings.SettingsScreen
import app.evnolin.streamer.feature.settings.SettingsUiState
import app.evnolin.streamer.feature.catalog.DetailScreen
import app.evnolin.streamer.feature.catalog.DetailUiState
import app.evnolin.streamer.feature.catalog.VodDiscoverFilter
import app.evnolin.streamer.feature.catalog.VodDiscoverScreen
import app.evnolin.streamer.feature.catalog.VodDiscoverUiState
import app.evnolin.streamer.feature.catalog.VodPlaylistMembership
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.home.HomePlaylistMembership
import app.evnolin.streamer.feature.home.HomeScreen
import app.evnolin.streamer.feature.home.HomeUiState

/**
 * Lays out the signed-in app as a navigation rail beside one content area and passes each screen's
 * callbacks straight through. It holds only navigation state of its own: the selected destination,
 * a discover scope of list and category ids, and whether the quit dialog is open. The rail lists
 * the destinations the auth flags allow; picking one closes any detail page and clears the scope.
 * While detailState.target is set, the detail page fills the content area; otherwise the selected
 * destination's screen does. Home, Playlists and Settings can change the destination themselves,
 * and a watchRevision change reloads continue watching.
 */
@Composable
fun AdaptiveAppShell(
    authState: AuthUiState,
    liveState: LiveUiState,
    playlistsState: PlaylistsUiState,
    playerState: PlayerUiState,
    displayPrefs: AppPreferencesState,
    settingsState: SettingsUiState,
    vodState: VodDiscoverUiState,
    homeState: HomeUiState,
    watchRevision: Long,
    onRetryHome: () -> Unit,
    onRefreshContinueWatching: () -> Unit,
    onHomeOpenHistory: (page: Int) -> Unit,
    onHomeCloseHistory: () -> Unit,
    onHomeOpenContinueMenu: (HomeMediaDto) -> Unit,
    onHomeOpenCatalogItemMenu: (HomeMediaDto, HomeListDto) -> Unit,
    onHomeCloseContextMenu: () -> Unit,
    onHomeTogglePlaylistMembership: (HomePlaylistMembership) -> Unit,
    onHomeRemoveContinueWatching: (contentKey: String) -> Unit,
    onHomeMarkContinueWatchingCompleted: (contentKey: String) -> Unit,
    onHomeHideRecommendation: () -> Unit,
    onHomeMoveCatalogFromContext: (rowKey: String, delta: Int) -> Unit,
    onHomeHideCatalogFromContext: (rowKey: String) -> Unit,
    onHomeOpenCatalogEditor: () -> Unit,
    onHomeCloseCatalogEditor: () -> Unit,
    onHomeMoveLayoutRow: (rowKey: String, delta: Int) -> Unit,
    onHomeSetLayoutRowHidden: (rowKey: String, hidden: Boolean) -> Unit,
    onHomeResetLayout: () -> Unit,
    onHomeClearNotice: () -> Unit,
    detailState: DetailUiState,
    onLoadProfiles: () -> Unit,
    onRetrySettings: () -> Unit,
    onSetColorScheme: (String) -> Unit,
    onSetCompact: (Boolean) -> Unit,
    onSaveMediaSettings: (MediaSettingsDto) -> Unit,
    onSaveSearchFilters: (List<String>, List<String>) -> Unit,
    onChangePassword: (String, String, String, (String?) -> Unit) -> Unit,
    onLogoutAll: (String, (String?) -> Unit) -> Unit,
    onLogout: () -> Unit,
    onSelectProfile: (Int) -> Unit,
    onOpenDetail: (ContentTarget) -> Unit,
    onCloseDetail: () -> Unit,
    onSelectStreamSeason: (Int) -> Unit,
    onSelectTmdbSeason: (Int) -> Unit,
    onSelectTmdbEpisode: (Int) -> Unit,
    onDetailAddToPlaylist: (Int) -> Unit,
    onDetailRemoveFromPlaylist: (Int) -> Unit,
    onDetailClearPlaylistMessage: () -> Unit,
    onDetailRetry: (ContentTarget) -> Unit,
    onPlay: (PlaybackRequest) -> Unit,
    onLoadLive: () -> Unit,
    onLiveRetry: () -> Unit,
    onSelectLiveCategory: (Int) -> Unit,
    onShiftEpgWindow: (Long) -> Unit,
    onResetEpgWindowToNow: () -> Unit,
    onPlayLive: (PlaybackRequest) -> Unit,
    onEnterFullscreen: () -> Unit,
    onClosePreview: () -> Unit,
    onPlaylistsRetry: () -> Unit,
    onOpenPlaylist: (Int) -> Unit,
    onClosePlaylist: () -> Unit,
    onSaveSubscriberPlaylist: (String, String) -> Unit,
    onRemoveSubscriberPlaylist: (Int) -> Unit,
    onRemoveTmdbItem: (Int, Int) -> Unit,
    onQuit: () -> Unit,
    onVodEnsureLoaded: (String, Int?, Int?) -> Unit,
    onVodSyncCapabilities: (Boolean, Boolean) -> Unit,
    onVodApplyFilter: (VodDiscoverFilter) -> Unit,
    onVodUpdateQuery: (String) -> Unit,
    onVodSubmitSearch: () -> Unit,
    onVodClearSuggestions: () -> Unit,
    onVodLoadMoreLocal: () -> Unit,
    onVodLoadMoreTmdb: () -> Unit,
    onVodOpenItemMenu: (VodDiscoverItemDto) -> Unit,
    onVodCloseItemMenu: () -> Unit,
    onVodTogglePlaylistMembership: (VodPlaylistMembership) -> Unit,
    onVodMarkItemCompleted: () -> Unit,
    onVodClearNotice: () -> Unit,
) {
    // Live, Movies and Series are listed only when their auth flag is true; every other
    // destination, Home included, is always listed. For example, showChannels false leaves Live
    // off the rail.
    val destinations = TopDestination.entries.filter {
        when (it) {
            TopDestination.LIVE -> authState.showChannels
            TopDestination.MOVIES -> authState.showMovies
            TopDestination.SERIES -> authState.showSeries
            else -> true
        }
    }
    // Starts on Home and is saveable, so the chosen tab survives configuration changes.
    var selected by rememberSaveable { mutableStateOf(TopDestination.HOME) }
    // A home row's "see all" opens Movies or Series scoped to its list or category.
    var discoverListId by rememberSaveable { mutableStateOf<Int?>(null) }
    var discoverCategoryId by rememberSaveable { mutableStateOf<Int?>(null) }
    // Any media type other than "tv" selects Movies. Both ids are always overwritten, so only the
    // scope passed in remains. For example, openDiscover("tv", null, 7) selects Series with
    // categoryId 7 and listId null.
    fun openDiscover(mediaType: String, listId: Int?, categoryId: Int?) {
        selected = if (mediaType == "tv") TopDestination.SERIES else TopDestination.MOVIES
        discoverListId = listId
        discoverCategoryId = categoryId
    }
    // Home's layout editor is reached from Playlists and Settings too.
    val editHomeLists = {
        selected = TopDestination.HOME
        onHomeOpenCatalogEditor()
    }
    // Saveable, so an open quit dialog stays open across configuration changes.
    var confirmQuit by rememberSaveable { mutableStateOf(false) }
    // Always enabled. Handlers composed later inside the content, such as an open playlist's, take
    // Back first, so this one runs only when none of them does.
    BackHandler { confirmQuit = true }
    // Watch activity elsewhere moves the revision; continue watching reloads when it is stale.
    LaunchedEffect(watchRevision) { onRefreshContinueWatching() }

    // safeDrawingPadding keeps both the rail and the content clear of system bars and cutouts.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
    ) {
        // Built from the filtered destinations, so a hidden destination has no rail item. The
        // highlighted item is the one equal to selected.
        NavigationRail {
            // Besides switching, a rail click clears both scope ids. Movies or Series reached from
            // the rail therefore open unscoped, even if Home had scoped them before.
            destinations.forEach { destination ->
                NavigationRailItem(
                    selected = destination == selected,
                    onClick = {
                        // The chosen destination shows in place of an open detail page.
                        onCloseDetail()
                        selected = destination
                        discoverListId = null
                        discoverCategoryId = null
                    },
                    icon = { Icon(destination.icon, contentDescription = null) },
                    label = { Text(stringResource(destination.labelResId)) },
                )
            }
        }
        // Exactly one screen fills this box: either the detail page or the selected destination's
        // screen.
        Box(modifier = Modifier.fillMaxSize()) {
            // An open detail page covers the destination it was opened from; Back closes it.
            if (detailState.target != null) {
                // While the detail page shows, the destination's screen is not composed. Closing
                // the detail composes that screen anew, so Playlists runs its load-on-entry again.
                DetailScreen(
                    state = detailState,
                    onClose = onCloseDetail,
                    onRetry = onDetailRetry,
                    onSelectStreamSeason = onSelectStreamSeason,
                    onSelectTmdbSeason = onSelectTmdbSeason,
                    onSelectTmdbEpisode = onSelectTmdbEpisode,
                    onAddToPlaylist = onDetailAddToPlaylist,
                    onRemoveFromPlaylist = onDetailRemoveFromPlaylist,
                    onClearPlaylistMessage = onDetailClearPlaylistMessage,
                    onPlay = onPlay,
                )
            } else when (selected) {
                // The channel id is null unless the player is active and its request is live, so
                // Live marks a channel only during live playback.
                TopDestination.LIVE -> LiveScreen(
                    state = liveState,
                    // The live channel the player is on.
                    activeLiveChannelId = playerState.request?.takeIf { playerState.active && it.isLive }?.contentId,
                    onLoad = onLoadLive,
                    onRefresh = onLiveRetry,
                    onSelectEpgPlaylist = onSelectLiveCategory,
                    onShiftEpgWindow = onShiftEpgWindow,
                    onResetEpgWindowToNow = onResetEpgWindowToNow,
                    onPlayLive = onPlayLive,
                    onExpandFullscreen = onEnterFullscreen,
                    onClosePreview = onClosePreview,
                )
                // Every switch to this tab composes PlaylistsScreen anew, and its load-on-entry
                // calls onPlaylistsRetry. Its Edit catalogs button goes through editHomeLists,
                // which switches to Home and opens the layout editor.
                TopDestination.PLAYLISTS -> PlaylistsScreen(
                    state = playlistsState,
                    onLoad = onPlaylistsRetry,
                    onOpenPlaylist = onOpenPlaylist,
                    onClosePlaylist = onClosePlaylist,
                    onCreatePlaylist = onSaveSubscriberPlaylist,
                    onDeletePlaylist = onRemoveSubscriberPlaylist,
                    onRemoveTmdbItem = onRemoveTmdbItem,
                    onPlayLive = onPlayLive,
                    onOpenTarget = onOpenDetail,
                    onEditCatalogs = editHomeLists,
                )
                // onOpenList receives the list id as a string and parses it. "42" scopes discover
                // to list 42, while a non-numeric id gives null, so discover opens without a list
                // scope. Opening a playlist from Home switches to the Playlists tab before
                // requesting that playlist.
                TopDestination.HOME -> HomeScreen(
                    state = homeState,
                    onRefresh = onRetryHome,
                    onOpenTarget = onOpenDetail,
                    onOpenList = { mediaType, listId -> openDiscover(mediaType, listId.toIntOrNull(), null) },
                    onOpenPlaylist = { id ->
                        selected = TopDestination.PLAYLISTS
                        onOpenPlaylist(id)
                    },
                    onOpenCategoryDiscover = { mediaType, categoryId -> openDiscover(mediaType, null, categoryId) },
                    onOpenHistory = onHomeOpenHistory,
                    onCloseHistory = onHomeCloseHistory,
                    onOpenContinueMenu = onHomeOpenContinueMenu,
                    onOpenCatalogItemMenu = onHomeOpenCatalogItemMenu,
                    onCloseContextMenu = onHomeCloseContextMenu,
                    onTogglePlaylistMembership = onHomeTogglePlaylistMembership,
                    onRemoveContinue = onHomeRemoveContinueWatching,
                    onCompleteContinue = onHomeMarkContinueWatchingCompleted,
                    onNotInterested = onHomeHideRecommendation,
                    onMoveCatalogFromContext = onHomeMoveCatalogFromContext,
                    onHideCatalogFromContext = onHomeHideCatalogFromContext,
                    onOpenCatalogEditor = onHomeOpenCatalogEditor,
                    onCloseCatalogEditor = onHomeCloseCatalogEditor,
                    onMoveCatalog = onHomeMoveLayoutRow,
                    onSetCatalogHidden = onHomeSetLayoutRowHidden,
                    onResetHomeLayout = onHomeResetLayout,
                    onClearNotice = onHomeClearNotice,
                )
                // Profile reads the auth state and passes profile loading, profile selection and
                // logout through.
                TopDestination.PROFILE -> ProfileTabScreen(
                    state = authState,
                    onLoadProfiles = onLoadProfiles,
                    onSelectProfile = onSelectProfile,
                    onLogout = onLogout,
                )
                // My lists only switches to Playlists and leaves any discover scope as it is.
                // Editing home lists goes through editHomeLists, and resetting calls the same
                // layout reset that Home uses.
                TopDestination.SETTINGS -> SettingsScreen(
                    state = settingsState,
                    authState = authState,
                    displayPrefs = displayPrefs,
                    onRetry = onRetrySettings,
                    onSetColorScheme = onSetColorScheme,
                    onSetCompact = onSetCompact,
                    onSaveMediaSettings = onSaveMediaSettings,
                    onSaveSearchFilters = onSaveSearchFilters,
                    onOpenMyLists = { selected = TopDestination.PLAYLISTS },
                    onEditHomeLists = editHomeLists,
                    onResetHomeLists = onHomeResetLayout,
                    onChangePassword = onChangePassword,
                    onLogoutAll = onLogoutAll,
                    onLogout = onLogout,
                )
                // Movies, Series and Search share one discover view model; the preset type switches it.
                TopDestination.MOVIES, TopDestination.SERIES, TopDestination.SEARCH -> VodDiscoverScreen(
                    state = vodState,
                    presetType = when (selected) {
                        // Movies and Series preset the type to "movie" and "tv", the same "tv"
                        // that openDiscover maps to Series. Search takes the else branch and gets
                        // "all", so one discover state serves all three tabs.
                        TopDestination.MOVIES -> "movie"
                        // Of the flags passed below, hasTmdb is true only when capabilities exist
                        // and report TMDB. canContinueToTmdb uses canSearchTmdb when it is set and
                        // otherwise falls back to hasTmdb. So canSearchTmdb false with hasTmdb
                        // true gives false, and null capabilities give false for both flags.
                        TopDestination.SERIES -> "tv"
                        else -> "all"
                    },
                    hasTmdb = authState.capabilities?.hasTmdb == true,
                    canContinueToTmdb = authState.capabilities?.let { it.canSearchTmdb ?: it.hasTmdb } == true,
                    onEnsureLoaded = onVodEnsureLoaded,
                    onSyncCapabilities = onVodSyncCapabilities,
                    onApplyFilter = onVodApplyFilter,
                    onUpdateQuery = onVodUpdateQuery,
                    onSubmitSearch = onVodSubmitSearch,
                    onClearSuggestions = onVodClearSuggestions,
                    onLoadMoreLocal = onVodLoadMoreLocal,
                    onLoadMoreTmdb = onVodLoadMoreTmdb,
                    onOpenTarget = onOpenDetail,
                    onOpenItemMenu = onVodOpenItemMenu,
                    onCloseItemMenu = onVodCloseItemMenu,
                    onTogglePlaylistMembership = onVodTogglePlaylistMembership,
                    onMarkItemCompleted = onVodMarkItemCompleted,
                    onClearNotice = onVodClearNotice,
                    listId = discoverListId,
                    categoryId = discoverCategoryId,
                )
            }
        }
    }

    // Dismissing the dialog or choosing to stay clears the flag. Confirming calls onQuit and
    // leaves the flag as it is.
    if (confirmQuit) {
        AlertDialog(
            onDismissRequest = { confirmQuit = false },
            title = { Text(stringResource(R.string.exit_title)) },
            confirmButton = {
                TextButton(onClick = onQuit, content = ComposableSingletonsAdaptiveAppShellKt.closeAppLabel)
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmQuit = false },
                    content = ComposableSingletonsAdaptiveAppShellKt.stayInAppLabel,
                )
            },
        )
    }
}
