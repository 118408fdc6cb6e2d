/*
 * Records whether one playlist, by id and name, already contains the item.
 */
package app.evnolin.streamer.feature.home

data class HomePlaylistMembership(
    val playlistId: Int,
    val name: String,
    val containsItem: Boolean,
)
