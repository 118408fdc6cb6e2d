/*
 * Renders one playlist row for a lazy list: given an index, it looks up the playlist, turns its
 * type and access strings into display labels and draws a clickable focusable card whose body is
 * filled by playlistCardContent. The instance holds the list, the open callback, an optional focus
 * requester and a State holding the first visible index, so reading that State in invoke ties each
 * row's focus modifier to scroll position.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.ui.FocusableCard

/**
 * One row in the playlists list, built for each indexed item of the list.
 */
internal class PlaylistItemContent(
    private val items: List<PlaylistDto>,
    private val onOpenPlaylist: (Int) -> Unit,
    private val firstContentFocus: FocusRequester?,
    private val firstVisiblePlaylistIndex: State<Int>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie within items, since an out-of-range index throws.
        val p = items[i]
        // Unmatched types fall through to the raw string, so "Radio" would be shown as is,
        // untranslated.
        val typeLabel =
            when (p.type) {
                "Movie" -> stringResource(R.string.media_type_movies)
                "Live" -> stringResource(R.string.media_type_tv)
                "Series" -> stringResource(R.string.media_type_series_plural)
                else -> p.type
            }
        // Any access value other than Owner or Edit, including unexpected ones, is labelled as
        // read access.
        val accessLabel =
            when (p.access) {
                "Owner" -> stringResource(R.string.playlists_access_owner)
                "Edit" -> stringResource(R.string.playlists_access_edit)
                else -> stringResource(R.string.playlists_access_read)
            }
        // Keyed on both callback and playlist, so onClick stays the same lambda across
        // recompositions until either changes.
        val onOpenPlaylistClick =
            remember(onOpenPlaylist, p) { OpenPlaylistAction(onOpenPlaylist, p) }
        FocusableCard(
            onClick = onOpenPlaylistClick,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .then(
                        // Only the first visible row takes the initial content focus.
                        if (i == firstVisiblePlaylistIndex.value && firstContentFocus != null) {
                            Modifier.focusRequester(firstContentFocus)
                        } else {
                            Modifier
                        },
                    ),
        ) {
            playlistCardContent(
                playlist = p,
                typeLabel = typeLabel,
                accessLabel = accessLabel,
            )
        }
    }
}
