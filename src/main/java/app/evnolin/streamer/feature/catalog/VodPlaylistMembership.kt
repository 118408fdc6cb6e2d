/*
 * Pairs a playlist's id and name with whether it already holds the menu's item.
 */
package app.evnolin.streamer.feature.catalog

data class VodPlaylistMembership(
    val playlistId: Int,
    val name: String,
    val containsItem: Boolean,
)
