package app.evnolin.streamer.feature.player

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.bool
import stubs.backend.int
import stubs.backend.str

@RunWith(AndroidJUnit4::class)
class PlayerFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    /**
     * Waits with the device clock running: Robolectric's clock stands still otherwise, and the
     * player's polling and ExoPlayer's work are timed by it.
     */
    private fun waitUntil(condition: (PlayerUiState) -> Boolean) = harness.running { condition(harness.player().state.value) }

    private fun shows(text: String) = harness.running { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the movie's Detail, as its card or a link would, and plays it from there. */
    private fun playMovie(id: Int) {
        harness.openDetail(ContentTarget.StreamDetail(id))
        harness.click(harness.text(R.string.action_play))
    }

    /** Read under the stand-in's lock: its server thread writes these lists while the player runs. */
    private fun sessions() = synchronized(harness.backend.lock) { harness.backend.collection("playbackSessions").toList() }

    private fun progress(contentId: Int): JsonObject? = synchronized(harness.backend.lock) {
        harness.backend.collection("watchHistory").firstOrNull { it.str("key") == "iptv:$contentId" }
    }

    private fun JsonObject.seconds(key: String) = (this[key] as JsonPrimitive).doubleOrNull!!

    @Test fun aLiveEntryOfAPlaylistPlaysFullscreenUntilClosed() {
        harness.launchSignedIn()
        harness.click(harness.text(R.string.nav_playlists))
        harness.click("News & Sport")
        harness.click("Stub News")
        // The overlay shows the channel while the live session plays, its position advancing.
        waitUntil { it.phase == PlaybackPhase.PLAYING && it.positionSeconds > 0.5 }
        harness.waitFor(harness.text(R.string.player_pause))
        assertEquals(listOf("live"), sessions().map { it.str("mode") })

        harness.click(harness.text(R.string.action_close))
        waitUntil { !it.active }
        harness.running { sessions().isEmpty() }
        assertEquals(null, progress(301))
    }

    @Test fun aMoviePlaysPausesSeeksChangesSpeedAndAspectAndClosingRecordsItsProgress() {
        harness.launchSignedIn()
        playMovie(501)
        // The session is created preparing, and the player polls it until it is ready.
        waitUntil { it.phase == PlaybackPhase.PLAYING && it.positionSeconds > 0.5 }
        harness.waitFor("Stub Feature")
        val id = sessions().single().str("id")!!
        assertTrue(harness.backend.requestCount("GET", "/api/v1/playback/sessions/$id") >= 1)

        // A pause goes to the server at once as a paused heartbeat.
        harness.click(harness.text(R.string.player_pause))
        waitUntil { it.phase == PlaybackPhase.PAUSED }
        harness.running { sessions().single().bool("paused") == true && progress(501) != null }
        // The overlay's Play, drawn over Detail's own Play button.
        harness.clickLast(harness.text(R.string.action_play))
        waitUntil { it.phase == PlaybackPhase.PLAYING }

        // Forward 30 s is past what the player holds: the server restarts the stream there.
        harness.click(harness.text(R.string.player_forward_30))
        waitUntil { it.phase == PlaybackPhase.PLAYING && it.positionSeconds >= 30.0 }
        assertEquals(1, harness.backend.requestCount("POST", "/api/v1/playback/sessions/$id/seek"))

        harness.click(harness.text(R.string.player_speed))
        harness.click("1.5x")
        waitUntil { it.speed == 1.5f && it.player?.playbackParameters?.speed == 1.5f }
        harness.click(harness.text(R.string.player_aspect))
        harness.click(harness.text(R.string.player_aspect_crop))
        waitUntil { it.aspect == AspectMode.CROP }

        val before = harness.player().state.value.positionSeconds
        harness.click(harness.text(R.string.action_close))
        waitUntil { !it.active }
        harness.running { sessions().isEmpty() }
        val saved = progress(501)!!
        assertTrue(saved.seconds("positionSeconds") >= before)
        // The session's whole length, not the rest of the stream the seek restarted.
        assertEquals(120.0, saved.seconds("durationSeconds"), 1.0)
        // Detail now offers to resume, and home's continue watching holds the movie.
        harness.waitFor(harness.text(R.string.detail_resume))
        harness.click(harness.text(R.string.action_back))
        harness.click(harness.text(R.string.nav_home))
        harness.waitFor(harness.text(R.string.home_continue_watching))
        harness.waitFor("Stub Feature")
    }

    @Test fun leavingTheAppWhileAMoviePlaysRecordsItsProgressAndClosesTheSession() {
        val scenario = harness.launchSignedIn()
        playMovie(501)
        waitUntil { it.phase == PlaybackPhase.PLAYING && it.positionSeconds > 0.5 }
        scenario.close()
        harness.running { sessions().isEmpty() && progress(501) != null }
    }

    @Test fun aSessionThatFailsToBecomeReadyShowsItsErrorAndRetryAsksAgain() {
        harness.launchSignedIn()
        playMovie(502)
        shows("The source file could not be opened.")
        assertEquals(PlaybackPhase.ERROR, harness.player().state.value.phase)
        harness.click(harness.text(R.string.action_retry))
        harness.running { harness.backend.requestCount("POST", "/api/v1/playback/sessions") == 2 }
        shows("The source file could not be opened.")
    }
}
