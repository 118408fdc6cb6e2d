/*
 * Adapts a key function that takes an index and a suggestion into an index-only lookup, by reading
 * the suggestion at that index.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodSuggestionItemDto

internal class SuggestionKeyFactory(
    private val key: (Int, VodSuggestionItemDto) -> Any,
    private val items: List<VodSuggestionItemDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
