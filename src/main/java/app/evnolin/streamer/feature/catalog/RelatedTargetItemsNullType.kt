/*
 * Gives every related card a null content type, so all cards share one type.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbRelatedCardDto

object RelatedTargetItemsNullType : Function1<TmdbRelatedCardDto, Nothing?> {
    override fun invoke(it: TmdbRelatedCardDto): Nothing? = null
}
