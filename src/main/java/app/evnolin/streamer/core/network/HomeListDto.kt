/*
 * Holds one serializable home row with empty defaults for missing fields, and derives its row key
 * and catalog status from the optional rowKey and kind.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * One row on the home screen.
 */
@Serializable
data class HomeListDto(
    val id: Int,
    val name: String,
    val country: String = "",
    val source: String = "",
    val url: String = "",
    val items: List<HomeMediaDto> = emptyList(),
    val rowKey: String? = null,
    val kind: String? = null,            // null is treated as "catalog"
) {
    /** rowKey if set, otherwise "<kind>:<id>" with kind defaulting to "catalog". */
    val effectiveRowKey: String get() = rowKey ?: ((kind ?: "catalog") + ":" + id)
    /**
     * A null kind counts as catalog, so only an explicit non-"catalog" kind such as "live" gives
     * false.
     */
    val isCatalog: Boolean get() = (kind ?: "catalog") == "catalog"
}
