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
import app.evnolin.streamer.feature.auth.AuthUiState
import app.evnolin.streamer.feature.auth.ProfileTabScreen
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.home.HomePlaylistMembership
import app.evnolin.streamer.feature.home.HomeScreen
import app.evnolin.streamer.feature.home.HomeUiState

@Composable
fun AdaptiveAppShell(
    authState: AuthUiState,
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
    onLoadProfiles: () -> Unit,
    onLogout: () -> Unit,
    onSelectProfile: (Int) -> Unit,
    onQuit: () -> Unit,
    // Detail and the Movies/Series browse screens are not in the build yet: opening an item and a
    // row's "see all" do nothing until they are.
    onOpenDetail: (ContentTarget) -> Unit = {},
    onOpenList: (mediaType: String, listId: String) -> Unit = { _, _ -> },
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
    // Watch activity elsewhere moves the revision; continue watching reloads when it is stale.
    LaunchedEffect(watchRevision) { onRefreshContinueWatching() }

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
                TopDestination.HOME -> HomeScreen(
                    state = homeState,
                    onRefresh = onRetryHome,
                    onOpenTarget = onOpenDetail,
                    onOpenList = onOpenList,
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
                TopDestination.PROFILE -> ProfileTabScreen(
                    state = authState,
                    onLoadProfiles = onLoadProfiles,
                    onSelectProfile = onSelectProfile,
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
