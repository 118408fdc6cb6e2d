/*
 * Wraps one guide programme with its times in milliseconds, horizontal placement in Dp, and a
 * display label.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.ui.unit.Dp

import app.evnolin.streamer.core.network.EpgProgrammeDto

internal data class PreparedEpgProgramme(
    val programme: EpgProgrammeDto,
    val startMs: Long,
    val stopMs: Long,
    val offsetDp: Dp,
    val widthDp: Dp,
    val timeRangeLabel: String,
)
