/*
 * Lays out one channel row as a column of up to three lines with 2dp spacing. The lines are the
 * channel name, the current programme or a no-info line, and an optional next programme. Programme
 * times go through formatOverlayProgClock and are filled into string resources, so wording and
 * order come from the resource files.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.EpgProgrammeDto

/**
 * Channel row button content in [PlayerOverlayScreen].
 */
internal class ChannelRowContent(
    private val isCurrent: Boolean,
    private val channel: EpgChannelGuideDto,
    private val nowProg: EpgProgrammeDto?,
    private val nextProg: EpgProgrammeDto?,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Only the current channel gets the marker prefix; other rows show the bare name.
            Text((if (isCurrent) "\u2713 " else "") + channel.name)
            // nowParts is null when there is no current programme, which makes the Text below show
            // the no-info resource instead.
            val nowParts =
                nowProg?.let { programme ->
                    val start = formatOverlayProgClock(programme.start)
                    val stop = formatOverlayProgClock(programme.stop)
                    stringResource(
                        R.string.player_epg_now_range,
                        start,
                        stop,
                        programme.title,
                    )
                }
            // With maxLines set to 1, a long programme title cannot push the row taller.
            Text(
                nowParts ?: stringResource(R.string.player_epg_no_info),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
            )
            // Without a next programme, the third line is left out entirely rather than shown as a
            // placeholder.
            nextProg?.let { programme ->
                Text(
                    stringResource(
                        R.string.player_epg_next_line,
                        formatOverlayProgClock(programme.start),
                        programme.title,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
    }
}
