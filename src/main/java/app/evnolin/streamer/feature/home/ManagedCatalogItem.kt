/*
 * Pairs a TMDB catalog list with a flag saying whether it is shown.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.TmdbCatalogListDto

data class ManagedCatalogItem(
    val catalog: TmdbCatalogListDto,
    val visible: Boolean,
)
