/*
 * Gives suggestion rows an index-based content-type lookup that matches the list, so every row
 * shares the same type.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodSuggestionItemDto

internal class SuggestionNoContentType(
    private val items: List<VodSuggestionItemDto>,
) : (Int) -> Any? {
    // The content type is always null; the lookup still checks the index.
    override fun invoke(index: Int): Any? = null.also {
        items[index]
    }
}
