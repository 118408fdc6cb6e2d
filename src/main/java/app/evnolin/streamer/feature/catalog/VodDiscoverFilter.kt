/*
 * Bundles discovery criteria as an immutable data class, so copy() derives a filter with one field
 * changed while equals() compares whole filters field by field.
 */
package app.evnolin.streamer.feature.catalog

data class VodDiscoverFilter(
    val type: String = "movie",
    val genreId: String? = null,
    val country: String? = null,
    val language: String? = null,
    val sort: String = "popularity",
    val yearFrom: Int? = null,
    val yearTo: Int? = null,
    val runtimeFrom: Int? = null,
    val runtimeTo: Int? = null,
    val personId: Int? = null,
    val personName: String? = null,
    val listId: Int? = null,
    val categoryId: Int? = null,
    val query: String? = null,
)
