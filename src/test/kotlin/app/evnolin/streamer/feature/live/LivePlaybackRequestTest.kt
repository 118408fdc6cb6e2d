/*
 * Checks, without any UI, what activateChannel and ItemClickAction hand on: a PlaybackRequest, a
 * ContentTarget or an expand callback. Each callback appends to the played or opened list, and the
 * test compares those lists with the expected values.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.runtime.mutableStateOf
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistItemDto
import app.evnolin.streamer.core.network.PlaylistTmdbStreamDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.feature.navigation.ContentTarget
import org.junit.Assert.assertEquals
import org.junit.Test

/** What the guide and the playlists hand on when an entry is chosen (the player takes it once it is in). */
class LivePlaybackRequestTest {
    /**
     * JUnit creates a new instance for each test method, so these lists start empty in each test.
     */
    private val played = mutableListOf<PlaybackRequest>()
    private val opened = mutableListOf<ContentTarget>()

    @Test fun aChannelStartsAPreviewOnTheSelectedPlaylistAndTheChannelPlayingGoesFullscreen() {
        var expanded = 0
        val channel = EpgChannelGuideDto(streamId = 301, name = "Stub News")
        val state = LiveUiState(selectedPlaylistId = 310)
        // With nothing playing, the channel starts a preview (fullscreen false) on playlist 310
        // from the state. When the same channel 301 is already playing, the call only expands and
        // adds no request.
        activateChannel(null, { expanded++ }, { played += it }, state, channel)
        activateChannel(301, { expanded++ }, { played += it }, state, channel)
        assertEquals(
            listOf(PlaybackRequest(contentId = 301, title = "Stub News", isLive = true, playlistId = 310, fullscreen = false)),
            played,
        )
        assertEquals(1, expanded)
    }

    @Test fun aLiveEntryPlaysByItsStreamIdAndOtherEntriesOpenTheirDetail() {
        val live = PlaylistDto(id = 310, name = "News & Sport", type = "Live")
        val films = PlaylistDto(id = 315, name = "Weekend films", type = "Movie")
        val lastFocused = mutableStateOf<Int?>(null)
        // Builds an ItemClickAction and invokes it at once, as a tap would.
        fun click(item: PlaylistItemDto, playlist: PlaylistDto) =
            ItemClickAction(item, playlist, { played += it }, { opened += it }, lastFocused)()
        click(PlaylistItemDto(id = 311, streamId = 301, name = "Stub News"), live)
        click(PlaylistItemDto(id = 320, streamId = 120, name = "A film"), films)
        // A TMDB item of type Series opens the TMDB detail with media type tv.
        click(PlaylistItemDto(id = 316, tmdbStream = PlaylistTmdbStreamDto(id = 316, tmdbId = 330, type = "Series")), films)
        assertEquals(
            listOf(PlaybackRequest(contentId = 301, title = "Stub News", isLive = true, playlistId = 310, streamId = 301)),
            played,
        )
        assertEquals(listOf(ContentTarget.StreamDetail(120), ContentTarget.TmdbDetail("tv", 330)), opened)
        // Every click records the clicked item's id, so the last one, 316, is kept.
        assertEquals(316, lastFocused.value)
    }
}
