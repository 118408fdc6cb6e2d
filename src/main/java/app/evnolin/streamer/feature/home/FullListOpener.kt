/*
 * Opens the full view for a row by taking the first non-null parsed target in a fixed order: list
 * media type and id, then playlist id, then category media type and id. If all three are null,
 * nothing is opened.
 */
package app.evnolin.streamer.feature.home

private class FullListOpener(
    private val parsedList: Pair<String, String>?,
    private val onOpenList: (mediaType: String, listId: String) -> Unit,
    private val parsedPlaylistId: Int?,
    private val onOpenPlaylist: (playlistId: Int) -> Unit,
    private val parsedCategory: Pair<String, Int>?,
    private val onOpenCategoryDiscover: (mediaType: String, categoryId: Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        parsedList?.let {
            onOpenList(it.first, it.second)
            return
        }
        parsedPlaylistId?.let {
            onOpenPlaylist(it)
            return
        }
        parsedCategory?.let {
            onOpenCategoryDiscover(it.first, it.second)
        }
    }
}
