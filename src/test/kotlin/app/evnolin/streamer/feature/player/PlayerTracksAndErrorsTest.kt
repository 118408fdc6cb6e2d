package app.evnolin.streamer.feature.player

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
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
import stubs.backend.str

/** Jobs 18 (audio and subtitle tracks, offset, search) and 22 (errors, retry, diagnostics) of the player. */
@RunWith(AndroidJUnit4::class)
class PlayerTracksAndErrorsTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private fun waitUntil(condition: (PlayerUiState) -> Boolean) = harness.running { condition(harness.player().state.value) }

    private fun shows(text: String) = harness.running { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun playing() = waitUntil { it.phase == PlaybackPhase.PLAYING && it.player?.isPlaying == true }

    /** Signs in and plays the movie from its Detail page. */
    private fun play(id: Int) {
        harness.launchSignedIn()
        harness.openDetail(ContentTarget.StreamDetail(id))
        harness.click(harness.text(R.string.action_play))
    }

    private fun session(): JsonObject = harness.backend.collection("playbackSessions").single()

    private fun JsonObject.seconds(key: String) = (this[key] as JsonPrimitive).doubleOrNull!!

    private fun pick(menu: Int, option: String) {
        harness.click(harness.text(menu))
        harness.click(option)
    }

    /** The language of the audio the engine plays, and the external subtitles its item carries. */
    private fun engineAudio() = harness.player().state.value.player!!.currentTracks.groups
        .single { it.type == C.TRACK_TYPE_AUDIO }.getTrackFormat(0).language

    private fun engineSubtitles(): List<String> = harness.player().state.value.player!!.currentMediaItem!!
        .localConfiguration!!.subtitleConfigurations.map { "${it.id} ${it.selectionFlags} ${it.uri.query}" }

    @Test fun audioAndSubtitlesSwitchThroughTheMenusAndTheServerAndTheEngineFollow() {
        play(503)
        playing()
        assertEquals("en", engineAudio())
        pick(R.string.player_audio, "Finnish • Suomi")
        waitUntil { it.selectedAudioTrackId == "a2" && it.phase == PlaybackPhase.PLAYING }
        assertEquals("a2", session().str("selectedAudioTrackId"))
        harness.running { engineAudio() == "fi" }

        // An external track: the server's choice, and the engine loads its WebVTT as the default.
        val replaced = harness.player().state.value.player!!
        pick(R.string.player_subtitles, "Finnish • Suomi")
        waitUntil { it.selectedSubtitleTrackId == "ext:1" && it.phase == PlaybackPhase.PLAYING }
        // The player it replaced is released.
        assertEquals(Player.STATE_IDLE, replaced.playbackState)
        assertEquals("ext:1", session().str("selectedSubtitleTrackId"))
        assertEquals(listOf("ext:1 ${C.SELECTION_FLAG_DEFAULT} null"), engineSubtitles())
        harness.running { harness.player().state.value.player!!.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT) }

        // Off while an external track is chosen: the server forgets it, the engine shows none.
        pick(R.string.player_subtitles, harness.text(R.string.player_subtitles_off))
        waitUntil { it.selectedSubtitleTrackId == null && it.phase == PlaybackPhase.PLAYING }
        assertEquals(null, session().str("selectedSubtitleTrackId"))
        assertEquals(listOf("ext:1 0 null"), engineSubtitles())

        // An embedded track restarts the server's stream with it.
        pick(R.string.player_subtitles, "English • English CC")
        waitUntil { it.selectedSubtitleTrackId == "s1" && it.phase == PlaybackPhase.PLAYING }
        assertEquals("s1", session().str("selectedSubtitleTrackId"))
        assertEquals("fi", engineAudio())
    }

    @Test fun anOffsetChangeReachesTheServerAndTheEngine() {
        play(503)
        playing()
        pick(R.string.player_subtitles, "Finnish • Suomi")
        waitUntil { it.selectedSubtitleTrackId == "ext:1" && it.phase == PlaybackPhase.PLAYING }
        harness.click(harness.text(R.string.player_subtitles))
        harness.click("+0.5")
        harness.click("+0.5")
        shows(harness.text(R.string.player_subtitle_offset, "+1.0"))
        harness.running { session().seconds("subtitleOffsetSeconds") == 1.0 }
        harness.running { engineSubtitles() == listOf("ext:1 ${C.SELECTION_FLAG_DEFAULT} offset=1.0") }

        harness.click(harness.text(R.string.player_subtitle_offset_reset))
        harness.running { session().seconds("subtitleOffsetSeconds") == 0.0 }
        harness.running { engineSubtitles() == listOf("ext:1 ${C.SELECTION_FLAG_DEFAULT} null") }

        // An embedded track is part of the server's stream: it restarts with the offset where
        // playback was.
        pick(R.string.player_subtitles, "English • English CC")
        waitUntil { it.selectedSubtitleTrackId == "s1" && it.phase == PlaybackPhase.PLAYING }
        waitUntil { it.positionSeconds > session().seconds("requestedPositionSeconds") + 5 }
        val at = harness.player().state.value.positionSeconds
        // The controls may have hidden meanwhile; a D-pad key shows them again.
        harness.press(KeyEvent.KEYCODE_DPAD_UP)
        harness.click(harness.text(R.string.player_subtitles))
        harness.click("+0.5")
        waitUntil { it.phase == PlaybackPhase.PLAYING && it.session?.subtitleOffsetSeconds == 0.5 }
        assertTrue(session().seconds("requestedPositionSeconds") >= at)
        assertTrue(harness.player().state.value.positionSeconds >= at)
    }

    @Test fun aSubtitleSearchAddsATrackAndASearchThatFindsNothingSaysSo() {
        play(503)
        playing()
        val id = session().str("id")!!
        // A search that an audio change overtakes still ends, and its late answer is dropped.
        harness.backend.delayNext("POST", "/api/v1/playback/sessions/$id/subtitles/search", 2_000)
        harness.player().run { searchSubtitles(); selectAudio("a2") }
        waitUntil { it.selectedAudioTrackId == "a2" && it.phase == PlaybackPhase.PLAYING && !it.searchingSubtitles }
        // Matches that can't be attached say so, and the next search attaches them.
        harness.backend.failNext("GET", "/api/v1/playback/sessions/$id", 500)
        pick(R.string.player_subtitles, harness.text(R.string.player_search_subtitles))
        shows(harness.text(R.string.subtitle_search_failed))
        harness.click(harness.text(R.string.player_search_subtitles))
        shows("Swedish • Svenska")
        assertEquals(listOf("s1", "ext:1", "ext:2"), harness.player().state.value.subtitleTracks.map { it.id })
        harness.click("Swedish • Svenska")
        waitUntil { it.selectedSubtitleTrackId == "ext:2" && it.phase == PlaybackPhase.PLAYING }

        harness.click(harness.text(R.string.player_subtitles))
        harness.click(harness.text(R.string.player_search_subtitles))
        shows(harness.text(R.string.subtitle_search_empty))
        assertEquals(3, harness.player().state.value.subtitleTracks.size)
    }

    @Test fun aFailingStreamShowsItsMessageAndDiagnosticsAndRetryPlaysIt() {
        play(501)
        // The session is prepared; its stream's first segment answers 404 whenever it is asked.
        harness.running { harness.backend.collection("playbackSessions").isNotEmpty() }
        val failing = session().str("id")!!
        harness.backend.failNext("GET", "/api/v1/playback/sessions/$failing/hls/0/0.ts", 404, times = 100)
        shows(harness.text(R.string.playback_failure_unavailable))
        assertEquals(PlaybackPhase.ERROR, harness.player().state.value.phase)

        // The diagnostics show the session and the player's error, and close again.
        compose.onNodeWithContentDescription(harness.text(R.string.player_info)).performClick()
        harness.waitFor(harness.text(R.string.diagnostics_title))
        harness.waitFor(harness.text(R.string.diagnostics_error_code, harness.player().state.value.player!!.playerError!!.errorCode))
        harness.waitFor(failing.take(8), substring = true)
        compose.onNode(hasText(harness.text(R.string.action_close)) and hasAnyAncestor(isDialog())).performClick()
        harness.running { compose.onAllNodes(hasText(harness.text(R.string.diagnostics_title))).fetchSemanticsNodes().isEmpty() }

        // Retry starts a new session, whose stream plays.
        harness.click(harness.text(R.string.action_retry))
        playing()
        assertTrue(session().str("id") != failing)
        assertEquals(Player.STATE_READY, harness.player().state.value.player!!.playbackState)
    }
}
