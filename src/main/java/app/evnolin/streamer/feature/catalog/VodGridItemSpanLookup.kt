/*
 * Turns a span function that also needs the item into the (scope, index) form a lazy-grid span
 * callback takes. It fetches items[index] and passes scope, index and item through unchanged.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import app.evnolin.streamer.core.network.VodDiscoverItemDto

class VodGridItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Int, VodDiscoverItemDto) -> GridItemSpan,
    private val items: List<VodDiscoverItemDto>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val item = items[index]
        return span(scope, index, item)
    }
}
