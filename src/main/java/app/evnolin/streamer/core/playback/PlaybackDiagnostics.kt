/*
 * Shows a snapshot of a Media3 Player in a dialog: session id prefix, live and seekable flags,
 * buffer and playback state, every format of every track group, and the error code if there is
 * one. Player properties are read directly during composition, so the rows refresh only when
 * something else recomposes the dialog. A null player falls back to zeros, an empty track list and
 * the none label. One FocusRequester is shared by AppDialog and the close button so that focus
 * starts on the button.
 */
package app.evnolin.streamer.core.playback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog

/**
 * Button content showing the close label.
 */
val closeButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }

@Composable
fun PlaybackDiagnosticsDialog(
    player: Player?,
    sessionId: String?,
    onDismiss: () -> Unit,
) {
    // Remembered so the same requester survives recomposition, since AppDialog receives it and the
    // close button attaches it.
    val focus = remember { FocusRequester() }
    val noneLabel = stringResource(R.string.diagnostics_none)
    val liveLabel = stringResource(
        if (player?.isCurrentMediaItemLive == true) R.string.diagnostics_live else R.string.diagnostics_vod,
    )
    val seekableLabel = stringResource(
        if (player?.isCurrentMediaItemSeekable == true) R.string.diagnostics_yes else R.string.diagnostics_no,
    )
    val selectedLabel = stringResource(R.string.diagnostics_selected)
    val availableLabel = stringResource(R.string.diagnostics_available)
    val dialogTitle = stringResource(R.string.diagnostics_title)
    AppDialog(
        title = dialogTitle,
        onDismiss = onDismiss,
        initialFocus = focus,
    ) {
        LazyColumn(
            modifier = Modifier.heightIn(max = 300.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // A missing session id shows noneLabel; a long one is cut to its first 8
                // characters, so "abcdef123456" appears as "abcdef12".
                Text(
                    text = stringResource(R.string.diagnostics_session_row, sessionId?.take(8) ?: noneLabel, liveLabel, seekableLabel),
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // With no player, both the buffered percentage and the playback state show as 0.
            item {
                Text(
                    text = stringResource(R.string.diagnostics_buffer_row, player?.bufferedPercentage ?: 0, player?.playbackState ?: 0),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Each track group becomes one lazy item, and all its formats are stacked inside that
            // item.
            val groups = player?.currentTracks?.groups ?: emptyList()
            items(groups.size) { groupIndex ->
                val group = groups[groupIndex]
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (index in 0 until group.length) {
                        val format = group.getTrackFormat(index)
                        // Only a positive width counts as video, for example "1920×1080"; any
                        // other track, including one whose width is unset, takes the audio line.
                        val details = if (format.width > 0) "${format.width}×${format.height}" else stringResource(R.string.diagnostics_audio_info, format.channelCount, format.sampleRate)
                        val state = if (group.isTrackSelected(index)) selectedLabel else availableLabel
                        Text(
                            text = "${format.sampleMimeType.safeCodec()} • ${format.codecs.safeCodec()} • $details • $state",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            if (player?.playerError != null) {
                // The error is read again with a safe call because a property of player does not
                // smart-cast after the null check.
                item { Text(stringResource(R.string.diagnostics_error_code, player.playerError?.errorCode ?: 0), color = MaterialTheme.colorScheme.error) }
            }
        }
        AppButton(
            onClick = onDismiss,
            modifier = Modifier.focusRequester(focus),
        ) {
            Text(stringResource(R.string.action_close))
        }
    }
}

// Only shows short codec strings made of plain characters; anything else is reported as "Unknown".
private fun String?.safeCodec(): String = this?.takeIf { it.length <= 100 && it.matches(Regex("[A-Za-z0-9.,/_ -]+")) } ?: "Unknown"
