/*
 * Adapts a three-argument span function into the span lambda a lazy grid calls per index, passing
 * the scope through and adding the item at that index from items.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import app.evnolin.streamer.core.network.HomeMediaDto

class HomeScreenGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, HomeMediaDto) -> GridItemSpan,
    private val items: List<HomeMediaDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
