/*
 * The playlists screen: the list of the user's playlists with "new" (a dialog asking name and
 * type) and "edit catalogs", and one open playlist with its streams and TMDB items, which can be
 * deleted, have TMDB items removed, and be closed with Back. An entry of a live playlist plays,
 * any other entry opens its detail.
 */
package app.evnolin.streamer.feature.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistItemDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.FocusableCard
import app.evnolin.streamer.core.ui.RequestInitialFocus
import app.evnolin.streamer.core.ui.rememberIsTv
import app.evnolin.streamer.feature.navigation.ContentTarget

// The types a new playlist can take, with their labels.
private val PLAYLIST_TYPES = listOf(
    "Movie" to R.string.media_type_movies,
    "Series" to R.string.media_type_series_plural,
    "Live" to R.string.media_type_tv,
)

/**
 * Shows either the user's playlists or one open playlist, depending on whether state.selected is
 * set. It loads once each time it enters composition, and every change goes out through the
 * callbacks, so the screen holds only UI state of its own. With no selection, a header with New
 * and Edit catalogs sits over a status banner and a lazy list keyed by playlist id. New raises a
 * dialog whose name and type go to onCreatePlaylist. With a selection, both system Back and the
 * Back button call onClosePlaylist, and PlaylistDetail is drawn instead. On TV, a focus requester
 * handed to the list rows is asked for initial focus once playlists exist.
 */
@Composable
fun PlaylistsScreen(
    state: PlaylistsUiState,
    onLoad: () -> Unit,
    onOpenPlaylist: (Int) -> Unit,
    onClosePlaylist: () -> Unit,
    onCreatePlaylist: (String, String) -> Unit,
    onDeletePlaylist: (Int) -> Unit,
    onRemoveTmdbItem: (Int, Int) -> Unit,
    onPlayLive: (PlaybackRequest) -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    onEditCatalogs: () -> Unit,
) {
    // Keyed on Unit, so the load runs each time this screen enters composition, for example on
    // each switch to this tab, and not on every recomposition.
    LaunchedEffect(Unit) { onLoad() }
    val isTv = rememberIsTv()
    // Off TV this is null, so no initial focus is requested and the rows get no requester.
    val firstContentFocus = remember { FocusRequester() }.takeIf { isTv }
    val selected = state.selected
    // An open playlist replaces the whole list. Because of the early return, the list, its scroll
    // state and the create dialog below are not composed while the playlist is shown.
    if (selected != null) {
        // This handler is composed after the shell's quit handler, so while a playlist is open,
        // Back closes it instead of asking whether to quit.
        BackHandler(onBack = onClosePlaylist)
        PlaylistDetail(selected, state, onClosePlaylist, onDeletePlaylist, onRemoveTmdbItem, onPlayLive, onOpenTarget)
        return
    }
    // Saveable, so an open create dialog survives configuration changes.
    var creating by rememberSaveable { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Wrapped in derived state, so readers are notified only when the first visible index changes,
    // not on every scroll offset.
    val firstVisiblePlaylistIndex = remember { derivedStateOf { listState.firstVisibleItemIndex } }
    // Focus is requested only once there is at least one playlist. While the list is empty, there
    // is nothing to receive it.
    firstContentFocus?.let { RequestInitialFocus(it, enabled = state.playlists.isNotEmpty()) }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.playlists_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
            )
            AppButton(onClick = { creating = true }, content = ComposableSingletons.lambda_playlists_new)
            AppOutlinedButton(onClick = onEditCatalogs, content = ComposableSingletons.lambda_playlists_edit_catalogs)
        }
        // Retry calls onLoad again, which is the same load that runs on entry.
        AsyncStatusBanner(
            loading = state.loading,
            error = state.error,
            empty = state.playlists.isEmpty(),
            emptyMessage = stringResource(R.string.playlists_empty),
            onRetry = onLoad,
        )
        val playlists = state.playlists
        LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows are keyed by playlist id, so they keep their identity when the list reorders.
            // Ids must be unique, because the lazy list rejects duplicate keys.
            items(
                count = playlists.size,
                key = PlaylistItemKey({ _, p -> (p as PlaylistDto).id }, playlists),
                contentType = PlaylistItemContentType(playlists),
            ) { i ->
                PlaylistItemContent(playlists, onOpenPlaylist, firstContentFocus, firstVisiblePlaylistIndex).invoke(this, i)
            }
        }
    }

    // name and type are remembered inside this branch, so closing the dialog drops them. The next
    // dialog starts with an empty name and the first type.
    if (creating) {
        var name by rememberSaveable { mutableStateOf("") }
        // Starts as "Movie", the first entry of PLAYLIST_TYPES. The value string, not the label,
        // is what gets sent.
        var type by rememberSaveable { mutableStateOf(PLAYLIST_TYPES.first().first) }
        AppDialog(title = stringResource(R.string.playlists_create_title), onDismiss = { creating = false }) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = ComposableSingletons.lambda_playlists_name_label,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one button per type. Only the button whose value equals the current
                // type shows as selected.
                PLAYLIST_TYPES.forEach { (value, label) ->
                    AppButton(onClick = { type = value }, selected = type == value, compact = true) { Text(stringResource(label)) }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppTextButton(onClick = { creating = false }, content = ComposableSingletons.lambda_cancel)
                // Closes the dialog first, then passes the typed name and the type value, for
                // example ("Kids", "Series"), to onCreatePlaylist.
                AppButton(
                    onClick = {
                        creating = false
                        onCreatePlaylist(name, type)
                    },
                    content = ComposableSingletons.lambda_create,
                )
            }
        }
    }
}

/** The open playlist: Back, its name, Delete for its owner, and its entries. */
@Composable
private fun PlaylistDetail(
    selected: PlaylistDto,
    state: PlaylistsUiState,
    onClosePlaylist: () -> Unit,
    onDeletePlaylist: (Int) -> Unit,
    onRemoveTmdbItem: (Int, Int) -> Unit,
    onPlayLive: (PlaybackRequest) -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
) {
    // Holds an item id or null. The same holder goes to every row's click action and focus
    // listener, and it is saveable, so it survives configuration changes.
    val lastFocusedDetailItemId = rememberSaveable { mutableStateOf<Int?>(null) }
    // Owner and Edit access both set canEdit, which is handed to each row's content. Deleting the
    // whole playlist is offered to Owner only.
    val canEdit = selected.access == "Owner" || selected.access == "Edit"
    // A null item list counts as empty, which shows the empty-items message.
    val items = selected.items.orEmpty()
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AppOutlinedButton(onClick = onClosePlaylist, content = ComposableSingletons.lambda_back)
            Text(
                selected.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
            )
            if (selected.access == "Owner") {
                AppOutlinedButton(onClick = { onDeletePlaylist(selected.id) }, content = ComposableSingletons.lambda_playlists_delete)
            }
        }
        // Unlike the list's banner, this one offers no retry. The error it shows is the same
        // state.error used by the list.
        AsyncStatusBanner(
            loading = state.detailLoading,
            error = state.error,
            empty = items.isEmpty(),
            emptyMessage = stringResource(R.string.playlists_empty_items),
        )
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows are keyed by item id, so ids must be unique within one playlist.
            items(count = items.size, key = PlaylistItemKey({ _, item -> (item as PlaylistItemDto).id }, items)) { i ->
                val item = items[i]
                FocusableCard(
                    onClick = remember(item, selected, onPlayLive, onOpenTarget) {
                        ItemClickAction(item, selected, onPlayLive, onOpenTarget, lastFocusedDetailItemId)
                    },
                    modifier = Modifier.fillMaxWidth().onFocusChanged(ItemFocusListener(item, lastFocusedDetailItemId)),
                ) {
                    // canEdit, onRemoveTmdbItem and the shared state go down to the row content.
                    Box { PlaylistItemRowContent(item, selected, canEdit, onRemoveTmdbItem, state)(this) }
                }
            }
        }
    }
}

/** The body of a playlist's card: its name over its type and the user's access. */
@Composable
internal fun playlistCardContent(playlist: PlaylistDto, typeLabel: String, accessLabel: String) {
    // Two lines: the playlist name, then the meta string formatted from typeLabel and accessLabel,
    // in that order, in a muted color.
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(playlist.name, style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(R.string.playlists_meta, typeLabel, accessLabel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
