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

@Composable
fun AdaptiveAppShell(
    authState: AuthUiState,
    liveState: LiveUiState,
    playlistsState: PlaylistsUiState,
    playerState: PlayerUiState,
    displayPrefs: AppPreferencesState,
    settingsState: SettingsUiState,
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
    onEditCatalogs: () -> Unit,
    onQuit: () -> Unit,
) {
    val destinations = TopDestination.entries.filter {
        when (it) {
            TopDestination.LIVE -> authState.showChannels
            TopDestination.MOVIES -> authState.showMovies
            TopDestination.SERIES -> authState.showSeries
            else -> true
        }
    }
    var selected by rememberSaveable { mutableStateOf(TopDestination.HOME) }
    var confirmQuit by rememberSaveable { mutableStateOf(false) }
    BackHandler { confirmQuit = true }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
    ) {
        NavigationRail {
            destinations.forEach { destination ->
                NavigationRailItem(
                    selected = destination == selected,
                    onClick = { selected = destination },
                    icon = { Icon(destination.icon, contentDescription = null) },
                    label = { Text(stringResource(destination.labelResId)) },
                )
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            when (selected) {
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
                    onEditCatalogs = onEditCatalogs,
                )
                TopDestination.PROFILE -> ProfileTabScreen(
                    state = authState,
                    onLoadProfiles = onLoadProfiles,
                    onSelectProfile = onSelectProfile,
                    onLogout = onLogout,
                )
                TopDestination.SETTINGS -> SettingsScreen(
                    state = settingsState,
                    authState = authState,
                    displayPrefs = displayPrefs,
                    onRetry = onRetrySettings,
                    onSetColorScheme = onSetColorScheme,
                    onSetCompact = onSetCompact,
                    onSaveMediaSettings = onSaveMediaSettings,
                    onSaveSearchFilters = onSaveSearchFilters,
                    // The home layout editor is not in yet.
                    onOpenMyLists = { selected = TopDestination.PLAYLISTS },
                    onEditHomeLists = {},
                    onResetHomeLists = {},
                    onChangePassword = onChangePassword,
                    onLogoutAll = onLogoutAll,
                    onLogout = onLogout,
                )
                else -> Unit
            }
        }
    }

    if (confirmQuit) {
        AlertDialog(
            onDismissRequest = { confirmQuit = false },
            title = { Text(stringResource(R.string.exit_title)) },
            confirmButton = {
                TextButton(onClick = onQuit, content = ComposableSingletonsAdaptiveAppShellKt.`lambda$-1921063035`)
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmQuit = false },
                    content = ComposableSingletonsAdaptiveAppShellKt.`lambda$-1221969335`,
                )
            },
        )
    }
}
