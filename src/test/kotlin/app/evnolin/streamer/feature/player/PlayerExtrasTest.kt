package app.evnolin.streamer.feature.player

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.feature.navigation.ContentTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerExtrasTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    /** Waits with the device clock running (the player's timers and ExoPlayer run on it). */
    private fun running(condition: (PlayerUiState) -> Boolean) = harness.running(90_000) { condition(harness.player().state.value) }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Opens the stream's Detail, as its card would, and plays [entry] there. */
    private fun playFromDetail(id: Int, entry: String) {
        harness.openDetail(ContentTarget.StreamDetail(id))
        harness.click(entry)
        running { it.phase == PlaybackPhase.PLAYING }
    }

    @Test fun sceneInfoListsTheActorsAndMusicOfTheWindowAndEarlierStepsBack() {
        harness.launchSignedIn()
        playFromDetail(501, harness.text(R.string.action_play))
        harness.click(harness.text(R.string.player_forward_30))
        running { it.phase == PlaybackPhase.PLAYING && it.positionSeconds >= 30.0 }
        harness.click(harness.text(R.string.player_xray_title))
        // Past the first scene, its actor is with the rest of the cast, with what she is known for.
        harness.waitFor("${harness.text(R.string.player_xray_known_for)}: Harbor Lights (1988); Paper Moons (2003); Northern Shore (2019)")
        harness.waitFor("Lena Strom · ${harness.text(R.string.player_xray_guest)}")
        var info = harness.player().state.value.sceneInfo!!
        assertEquals(listOf("Mark Hale", "Lena Strom"), info.inSceneActors.map { it.name })
        assertEquals(listOf("Aino Virta"), info.otherCast.map { it.name })
        assertTrue(!shown("Harbor Theme"))

        // Each Earlier asks for the window that ends where the shown one starts, back into the
        // first scene with its actor and music.
        while (info.inSceneActors.none { it.name == "Aino Virta" }) {
            harness.click(harness.text(R.string.player_xray_earlier))
            running { it.sceneInfo?.windowEndSeconds == info.windowStartSeconds }
            info = harness.player().state.value.sceneInfo!!
        }
        assertTrue(info.windowStartSeconds < 15.0)
        harness.waitFor("Harbor Theme")

        // A failing request shows its message in the panel.
        harness.backend.failNext("POST", "/api/v1/playback/sessions/${harness.player().state.value.session!!.id}/scene-info", 500)
        harness.click(harness.text(R.string.player_xray_current))
        harness.waitFor("Stub failure (500).")
    }

    @Test fun anEndedEpisodeCountsDownToTheNextOnePlayNowPlaysItAndCancelStopsTheNextCountdown() {
        harness.launchSignedIn()
        // Episode 1's own page, as its Continue watching card or Watch Next link opens it.
        playFromDetail(701, harness.text(R.string.action_play))
        running { it.phase == PlaybackPhase.ENDED }
        // The lookup made near the end (a short episode is near it at once) found the next
        // episode; the card counts down to it.
        harness.waitFor("Northern Shore • S1 E2 • Low Tide")
        running { it.upNextCountdownSeconds != null }
        harness.waitFor(harness.text(R.string.player_next_episode_countdown, harness.player().state.value.upNextCountdownSeconds!!))
        harness.click(harness.text(R.string.player_play_now))
        running { it.request?.streamId == 702 && it.phase == PlaybackPhase.PLAYING }
        assertEquals("Northern Shore • S1 E2", harness.player().state.value.request!!.title)

        // The second episode's end counts down again (the first countdown's job no longer blocks
        // it); Cancel stops it and stays on the episode.
        running { it.phase == PlaybackPhase.ENDED }
        harness.waitFor("Northern Shore • S1 E3 • Lighthouse")
        harness.click(harness.text(R.string.action_cancel))
        running { it.upNextCountdownSeconds == null && it.nextEpisodeDismissed }
        assertTrue(!shown("Northern Shore • S1 E3 • Lighthouse"))
        assertEquals(702, harness.player().state.value.request!!.streamId)
        assertEquals(2, harness.backend.requestCount("POST", "/api/v1/playback/sessions"))
    }

    @Test fun zappingWithHiddenControlsMovesThroughTheGuideAndTheChannelMenuSwitches() {
        harness.launchSignedIn()
        harness.click(harness.text(R.string.nav_playlists))
        harness.click("News & Sport")
        harness.click("Stub News")
        running { it.phase == PlaybackPhase.PLAYING && it.miniEpg?.channels?.size == 2 }
        // Once the controls have hidden, Up goes to the previous channel of the guide, wrapping
        // round from the first to the last.
        running { !shown(harness.text(R.string.player_pause)) }
        harness.press(KeyEvent.KEYCODE_DPAD_UP)
        running { it.request?.contentId == 302 && it.phase == PlaybackPhase.PLAYING }
        harness.waitFor("Stub Sport")

        // The channel menu lists the guide with the programme on air; picking a row switches.
        harness.click(harness.text(R.string.player_channels))
        harness.waitFor("\u2713 Stub Sport")
        // The seed's sport guide runs its three titles in turn in two-hour slots.
        val slot = Math.floorDiv(System.currentTimeMillis() / 1000, 7200L)
        harness.waitFor(" " + listOf("Match Day", "Highlights", "Cycling Live")[Math.floorMod(slot, 3L).toInt()], substring = true)
        harness.clickLast("Stub News")
        running { it.request?.contentId == 301 && it.phase == PlaybackPhase.PLAYING }
        // The guide of the playlist was loaded once and reused by every switch.
        assertEquals(1, harness.backend.requestCount("GET", "/api/epg/playlists/310"))
    }
}
