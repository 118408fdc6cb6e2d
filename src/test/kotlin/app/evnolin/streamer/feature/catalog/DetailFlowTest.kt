package app.evnolin.streamer.feature.catalog

import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.MainActivity
import app.evnolin.streamer.R
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.AppColorScheme
import app.evnolin.streamer.core.ui.AppTheme
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.int
import stubs.backend.items

/** The detail page through MainActivity: opened from a Series card or a playlist entry. */
@RunWith(AndroidJUnit4::class)
class DetailFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun model(): DetailViewModel {
        lateinit var model: DetailViewModel
        scenario.onActivity { model = ViewModelProvider(it)[DetailViewModel::class.java] }
        return model
    }

    private fun openSeries(title: String) {
        scenario = harness.launchSignedIn()
        harness.click(harness.text(R.string.nav_series))
        harness.click(title)
    }

    /** Opens an entry of the demo's "Weekend films" playlist. */
    private fun openFromPlaylist(entry: String) {
        scenario = harness.launchSignedIn()
        harness.click(harness.text(R.string.nav_playlists))
        harness.click("Weekend films")
        harness.click(entry)
    }

    /** Puts the TMDB title into the demo's "Weekend films" playlist, as an entry named like it. */
    private fun addToWeekendFilms(tmdbId: Int, title: String, type: String = "Movie") {
        val playlists = harness.backend.collection("playlists")
        val films = playlists.first { it.int("id") == 315 }
        val item = buildJsonObject {
            put("id", 390 + films.items().size)
            put("tmdbStreamId", 390)
            put("tmdbStream", buildJsonObject { put("id", 390); put("tmdbId", tmdbId); put("type", type); put("title", title) })
            put("name", title)
        }
        playlists[playlists.indexOf(films)] = JsonObject(films + ("items" to JsonArray(films.items() + item)))
    }

    private fun weekendFilmsHolds(tmdbId: Int) = harness.backend.collection("playlists").first { it.int("id") == 315 }
        .items().any { (it["tmdbStream"] as? JsonObject)?.int("tmdbId") == tmdbId }

    private fun scrollTo(text: String) {
        // The page is the one vertical lazy list; its season and episode rows scroll sideways. The
        // next request of a chain may not have left yet when the app looks idle: retried until then.
        compose.waitUntil(10_000) {
            runCatching {
                compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                    .performScrollToNode(hasText(text))
            }.isSuccess
        }
        harness.waitFor(text)
    }

    @Test fun aSeriesStreamShowsItsSeasonsAndEpisodesAndSwitchesSeason() {
        openSeries("Northern Shore")
        harness.waitFor(harness.text(R.string.detail_season_number, 2))
        scrollTo("S1 E3 • Lighthouse")
        assertFalse(shown("S2 E1 • Ice Road"))
        // The history entry of episode 702 gives S1 E2 its resume position.
        assertEquals(754.0, model().state.value.resumePositionFor(1, 2), 0.0)
        harness.click(harness.text(R.string.detail_season_number, 2))
        scrollTo("S2 E2 • Thaw")
        assertFalse(shown("S1 E1 • Arrival"))
        scrollTo(harness.text(R.string.action_back))
        harness.click(harness.text(R.string.action_back))
        harness.waitFor("Laugh Track")
    }

    @Test fun aTmdbMovieShowsItsMetaAndSourcesInThePreferredAudioLanguagesWithWarnings() {
        harness.backend.collection("mediaSettings") += buildJsonObject {
            put("userId", 1)
            put("audioLanguages", JsonArray(listOf(JsonPrimitive("de"), JsonPrimitive("en"))))
        }
        addToWeekendFilms(9301, "Distant Shores")
        openFromPlaylist("Distant Shores")
        harness.waitFor("${harness.text(R.string.detail_meta_duration)}: 1 h 50 min")
        harness.waitFor("${harness.text(R.string.detail_meta_cast)}: Aino Virta")
        harness.waitFor("${harness.text(R.string.detail_meta_country)}: United States")
        scrollTo("Distant Shores EN")
        // German first, then English; the Finnish source matches no preference and is dropped.
        assertEquals(listOf("Distant Shores DE", "Distant Shores EN"), model().state.value.sources.map { it.name })
        assertFalse(shown("Distant Shores FI"))
        scrollTo("Distant Shores RAW: no playable stream.")
    }

    @Test fun aTmdbSeriesLoadsTheSourcesOfTheSelectedSeasonAndEpisode() {
        addToWeekendFilms(9304, "Glass House", type = "Series")
        openFromPlaylist("Glass House")
        scrollTo("Glass House S1E1")
        harness.click("Season 2")
        scrollTo(harness.text(R.string.detail_sources_empty))
        harness.click("Avsnitt 2")
        scrollTo("Glass House S2E2")
        assertEquals(2 to 2, model().state.value.let { it.tmdbSeasonNumber to it.tmdbEpisodeNumber })
    }

    @Test fun aTmdbSeriesOpenedWithNoEpisodeSelectsTheOneItsHistoryResumes() {
        harness.backend.collection("watchHistory") += buildJsonObject {
            put("userId", 1); put("key", "tmdb:tv:9304"); put("title", "Glass House"); put("type", "Episode")
            put("url", "/tmdb-search?id=9304&type=tv&season=2&episode=2"); put("positionSeconds", 300.0)
        }
        addToWeekendFilms(9304, "Glass House", type = "Series")
        openFromPlaylist("Glass House")
        scrollTo("Glass House S2E2")
        assertEquals(Triple(2, 2, 300.0), model().state.value.let { Triple(it.tmdbSeasonNumber, it.tmdbEpisodeNumber, it.resumePositionFor(2, 2)) })
    }

    @Test fun addingToAndRemovingFromAPlaylistChangesTheStandInAndAFailureShowsTheMessage() {
        addToWeekendFilms(9301, "Distant Shores")
        openFromPlaylist("Distant Shores")
        harness.click(harness.text(R.string.detail_my_lists_action))
        harness.click(harness.text(R.string.detail_list_remove_item))
        // Once removed, the playlist is offered for adding again.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Weekend films") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(weekendFilmsHolds(9301))
        harness.backend.failNext("POST", "/api/playlists/315/tmdb", 500)
        harness.click("Weekend films")
        harness.waitFor("Stub failure (500).")
        harness.click("Weekend films")
        harness.waitFor(harness.text(R.string.detail_list_remove_item))
        assertFalse(shown("Stub failure (500)."))
        assertTrue(weekendFilmsHolds(9301))
    }

    @Test fun playHandsTheEpisodeOrSourceWithItsResumePosition() {
        val played = mutableListOf<PlaybackRequest>()
        harness.backend.collection("watchHistory") += buildJsonObject {
            put("userId", 1); put("key", "tmdb:tv:9304"); put("title", "Glass House"); put("type", "Episode")
            put("url", "/tmdb-search?id=9304&type=tv&season=1&episode=1"); put("positionSeconds", 300.0)
        }
        openSeries("Northern Shore")
        harness.waitFor(harness.text(R.string.detail_season_number, 1))
        // The screen with the state the real view model produced, its play callback captured.
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity)[DetailViewModel::class.java]
            activity.setContent {
                val state by model.state.collectAsState()
                AppTheme(AppColorScheme.fromName(""), false) {
                    DetailScreen(state, {}, model::open, model::selectStreamSeason, model::selectTmdbSeason,
                        model::selectTmdbEpisode, model::addToPlaylist, model::removeFromPlaylist,
                        model::clearPlaylistMessage, { played += it })
                }
            }
        }
        scrollTo("S1 E2 • Low Tide")
        harness.click("S1 E2 • Low Tide")
        scrollTo("S1 E3 • Lighthouse")
        harness.click("S1 E3 • Lighthouse")
        scenario.onActivity { ViewModelProvider(it)[DetailViewModel::class.java].open(ContentTarget.TmdbDetail("tv", 9304)) }
        scrollTo("Glass House S1E1")
        harness.click("Glass House S1E1")
        assertEquals(
            listOf(
                PlaybackRequest(contentId = 702, title = "Northern Shore • S1 E2", startPositionSeconds = 754.0, streamId = 702,
                    seasonNumber = 1, episodeNumber = 2, seriesTitle = "Northern Shore"),
                PlaybackRequest(contentId = 703, title = "Northern Shore • S1 E3", streamId = 703,
                    seasonNumber = 1, episodeNumber = 3, seriesTitle = "Northern Shore"),
                PlaybackRequest(contentId = 9304, title = "Glass House • S1 E1", startPositionSeconds = 300.0, externalSourceId = "gh-1-1",
                    tmdbId = 9304, seasonNumber = 1, episodeNumber = 1, seriesTitle = "Glass House"),
            ),
            played,
        )
    }

    @Test fun aSeedListEntryOpensItsTitleAndTheRailShowsTheChosenDestinationOverIt() {
        openFromPlaylist("Salt Road")
        harness.waitFor("${harness.text(R.string.detail_meta_duration)}: 1 h 37 min")
        // Lists in the rail shows that destination, here the list still open, in place of Detail.
        harness.click(harness.text(R.string.nav_playlists))
        harness.click("Iron Bell")
        assertEquals(ContentTarget.TmdbDetail("movie", 9303), model().state.value.target)
        harness.waitFor("${harness.text(R.string.detail_meta_duration)}: 2 h 5 min")
    }

    @Test fun aMissingTitleShowsTheErrorAndBackClosesAndAFailedStreamRetries() {
        addToWeekendFilms(330, "The Stub Heist")
        openFromPlaylist("The Stub Heist")
        harness.waitFor("The title was not found on TMDB.")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        harness.waitFor("Iron Bell")
        assertFalse(shown("The title was not found on TMDB."))
        harness.backend.failNext("GET", "/api/streams/251", 500)
        harness.click(harness.text(R.string.nav_series))
        harness.click("Northern Shore")
        harness.waitFor("Stub failure (500).")
        harness.click(harness.text(R.string.action_retry))
        harness.waitFor(harness.text(R.string.detail_season_number, 1))
    }
}
