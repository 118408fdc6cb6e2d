/*
 * Tests the live guide and the playlists screens through MainActivity. The guide tests work out
 * the expected hour-slot labels from the view model's epgWindowStartMillis, so they read
 * LiveAndPlaylistsViewModel from the activity that open stored. The backend's failNext and
 * delayNext cover server messages and answers that arrive out of order. The playlist tests check
 * the screen against the backend's request counts and collections.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.MainActivity
import app.evnolin.streamer.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.str

@RunWith(AndroidJUnit4::class)
class LiveAndPlaylistsTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    /**
     * compose is the outer rule, around the harness.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun open(destination: Int) {
        scenario = harness.launchSignedIn()
        harness.click(harness.text(destination))
    }

    private fun liveState(): LiveUiState {
        var state: LiveUiState? = null
        // The state is read on the main thread through onActivity; the !! below throws if the
        // callback never ran.
        scenario.onActivity { state = ViewModelProvider(it)[LiveAndPlaylistsViewModel::class.java].liveState.value }
        return state!!
    }

    /**
     * Polls for up to 10 s until no node shows the text.
     */
    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Where the window's "now" is: half an hour after its start. */
    private fun windowNow() = liveState().epgWindowStartMillis + 30 * 60_000L

    /** The time label of Stub News's hour slot [k] hours from the one [now] is in. */
    private fun newsSlot(now: Long, k: Int): String {
        // Rounds now down to the start of its hour in epoch millis, then adds k hours. For
        // example, now = 5_400_000 gives 3_600_000 for k = 0, and k = -3 reaches back three hours.
        // floorMod keeps this correct for any sign.
        val start = now - Math.floorMod(now, 3_600_000L) + k * 3_600_000L
        // SimpleDateFormat uses the device's default time zone, so the label is the local start
        // and end times joined by a dash.
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
        return clock.format(Date(start)) + " – " + clock.format(Date(start + 3_600_000L))
    }

    @Test fun theGuideShowsTheLiveChannelsProgrammesWhichFollowTheWindowAndAnotherPlaylist() {
        open(R.string.nav_live)
        harness.waitFor("Stub Sport")
        // Taken once the guide has loaded, so the window start reflects the current guide.
        val now = windowNow()
        harness.waitFor(newsSlot(now, 0))
        // Only live playlists are offered, and the six-hour window ends before slot 7.
        harness.waitFor("Music")
        assertEquals(0, compose.onAllNodes(hasText("Weekend films")).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodes(hasText(newsSlot(now, 7))).fetchSemanticsNodes().size)

        // Shifting the window three hours forward brings slot 7 in and pushes slot 0 out.
        harness.click("+3h")
        harness.waitFor(newsSlot(now, 7))
        gone(newsSlot(now, 0))
        harness.click(harness.text(R.string.live_now))
        // Recomputed because Now resets the window start, which may have moved since the first
        // reading.
        val later = windowNow()
        harness.waitFor(newsSlot(later, 0))
        gone(newsSlot(later, 7))
        harness.click("-3h")
        harness.waitFor(newsSlot(later, -3))

        // Picking the Music playlist replaces the guide's channels with its own.
        harness.click("Music")
        harness.waitFor("Stub Jazz")
        gone("Stub News")

        // Two quick switches whose first answer comes last: the guide stays the chosen playlist's.
        harness.backend.delayNext("GET", "/api/epg/playlists/310", 2_000)
        // The two selections run back to back on the main thread while the answer for 310 is held
        // for 2 s.
        scenario.onActivity { ViewModelProvider(it)[LiveAndPlaylistsViewModel::class.java].run { selectEpgPlaylist(310); selectEpgPlaylist(313) } }
        compose.waitForIdle()
        // Only Stub Jazz remains, so the late answer for 310 did not replace the guide of the last
        // selected playlist.
        assertEquals(listOf("Stub Jazz"), liveState().epg!!.channels.map { it.name })
    }

    @Test fun aFailedGuideShowsTheServersMessageAndRefreshLoadsIt() {
        // The server's plain-text body is shown as the error, and a refresh then loads the guide.
        harness.backend.failNext("GET", "/api/epg/playlists/310", 503, plainText = "Guide offline")
        open(R.string.nav_live)
        harness.waitFor("Guide offline")
        harness.click(harness.text(R.string.action_refresh))
        harness.waitFor("Stub Sport")
        gone("Guide offline")
    }

    @Test fun playlistsListCreateOpenRemoveATmdbItemAndDelete() {
        open(R.string.nav_playlists)
        harness.waitFor("Weekend films")
        harness.waitFor(harness.text(R.string.playlists_meta, harness.text(R.string.media_type_movies), harness.text(R.string.playlists_access_owner)))

        // A blank name is refused; a named list is created with the type chosen.
        harness.click(harness.text(R.string.playlists_new))
        // A name of only spaces sends no POST at all.
        harness.type(R.string.playlists_name_label, "   ")
        harness.click(harness.text(R.string.action_create))
        compose.waitForIdle()
        assertEquals(0, harness.backend.requestCount("POST", "/api/playlists"))
        harness.click(harness.text(R.string.playlists_new))
        // The surrounding spaces are trimmed in the shown name, and the TV type is stored as Live.
        harness.type(R.string.playlists_name_label, " Road trip ")
        harness.click(harness.text(R.string.media_type_tv))
        harness.click(harness.text(R.string.action_create))
        harness.waitFor("Road trip")
        assertEquals("Live", harness.backend.collection("playlists").single { it.str("name") == "Road trip" }.str("type"))

        harness.click("Weekend films")
        harness.waitFor("Iron Bell")
        // The Remove button is found inside the Iron Bell row and triggered through its semantics
        // OnClick action.
        compose.onNode(hasText(harness.text(R.string.action_remove)) and hasClickAction() and hasAnyAncestor(hasText("Iron Bell")))
            .performSemanticsAction(SemanticsActions.OnClick)
        gone("Iron Bell")
        harness.waitFor("Salt Road")

        // Deleting the open playlist returns to the list, which still shows Road trip.
        harness.click(harness.text(R.string.playlists_delete))
        harness.waitFor("Road trip")
        gone("Weekend films")
    }

    @Test fun aFailedDeleteKeepsThePlaylistOpenWithTheServersMessage() {
        // The delete fails with the server's message; the playlist stays open, and Back returns to
        // the playlists title.
        harness.backend.failNext("DELETE", "/api/playlists/315", 500, plainText = "Disk full")
        open(R.string.nav_playlists)
        harness.click("Weekend films")
        harness.click(harness.text(R.string.playlists_delete))
        harness.waitFor("Disk full")
        harness.waitFor("Iron Bell")
        harness.click(harness.text(R.string.action_back))
        harness.waitFor(harness.text(R.string.playlists_title))
    }
}
