package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbSourceDto

/** Sort wrapper pairing a source with its original position and language ranks. */
data class RankedSource(
    val source: TmdbSourceDto,
    val index: Int,
    val audioRank: Int,
    val subtitleRank: Int,
)
