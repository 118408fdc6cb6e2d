/*
 * Runs the movie, series and search discovery screens of MainActivity end to end with Compose UI
 * tests, and checks both the visible text and the harness backend's collections or the
 * VodDiscoverViewModel state. Each UI test first calls open, which signs in, stores the
 * ActivityScenario and taps a navigation label. The view model can only be read after that call.
 * Grid helpers scroll the lazy grid before waiting, because items off screen are not composed and
 * cannot be found. The last test calls partitionDiscoverItems directly and uses no UI.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.evnolin.streamer.MainActivity
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import stubs.backend.bool
import stubs.backend.int
import stubs.backend.str

/** Movies, Series and Search through MainActivity against the stand-in's catalogue. */
@RunWith(AndroidJUnit4::class)
class VodDiscoverFlowTest {
    /**
     * The empty rule launches no activity of its own; the harness starts MainActivity through
     * launchSignedIn.
     */
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    /**
     * RuleChain makes compose the outer rule, so it is set up before the harness and torn down
     * after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    /**
     * Only open assigns this, so model() throws UninitializedPropertyAccessException in any test
     * that has not called open first.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * destination is a string resource id; harness.text turns it into the navigation label that is
     * clicked.
     */
    private fun open(destination: Int) {
        scenario = harness.launchSignedIn()
        harness.click(harness.text(destination))
    }

    /**
     * Reads the current semantics tree once, without waiting, so the negative checks built on it
     * only prove absence at that moment.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun pickGenre(name: String) {
        // The chip is found by its "all" label, so this helper only works while no genre is
        // selected yet.
        harness.click(harness.text(R.string.vod_filter_genre, harness.text(R.string.vod_all)))
        harness.click(name)
        // Waiting for the chip to show the chosen name confirms that the filter was applied before
        // the caller's next step.
        harness.waitFor(harness.text(R.string.vod_filter_genre, name))
    }

    @Test fun moviesListsTheCatalogueAndAGenreNarrowsIt() {
        open(R.string.nav_movies)
        harness.waitFor("Last Orbit")
        harness.waitFor("Night Train")
        pickGenre("Drama")
        harness.waitFor("Harbor Lights")
        // Checked only after Harbor Lights has appeared, so the list has already reloaded for the
        // Drama filter.
        assertTrue(!shown("Last Orbit") && !shown("Night Train"))
    }

    @Test fun pagingLoadsTheNextLocalPageThenTheTmdbContinuation() {
        open(R.string.nav_movies)
        pickGenre("Drama")
        harness.waitFor("Quiet Fields")
        // The first Drama page ends before Winter Docks, so that title only appears after Load
        // more.
        assertTrue(!shown("Winter Docks"))
        clickInGrid(harness.text(R.string.vod_load_more))
        findInGrid("Winter Docks")
        // The local pages ran out, so the first TMDB page follows by itself.
        findInGrid(harness.text(R.string.vod_more_from_tmdb))
        findInGrid("Long Winter")
        // The first TMDB page stops before Red Quay; only the TMDB load-more button brings it in.
        assertTrue(!shown("Red Quay"))
        clickInGrid(harness.text(R.string.vod_load_more_tmdb))
        findInGrid("Red Quay")
    }

    @Test fun typingAQueryShowsSuggestionsAndSubmittingSearches() {
        open(R.string.nav_search)
        searchField().performTextReplacement("harb")
        // Suggestions are labelled as title, bullet and the localized media type.
        harness.waitFor("Harbor Lights • ${harness.text(R.string.media_type_movie)}")
        searchField().performImeAction()
        // Submitting shows a clear-search chip built from the query, which confirms that a search
        // replaced the suggestions.
        harness.waitFor(harness.text(R.string.vod_clear_search, "harb"))
        harness.waitFor("Harbor Lights")
        // Once the query is submitted, the suggestion row and titles that do not match are both
        // gone.
        assertTrue(!shown("Night Train") && !shown("Harbor Lights • ${harness.text(R.string.media_type_movie)}"))
    }

    @Test fun pickingAPersonSuggestionFiltersByThatPerson() {
        open(R.string.nav_search)
        searchField().performTextReplacement("aino")
        // Choosing a person suggestion sets a person filter instead of running a text search; the
        // clear-person chip shows the name.
        harness.click("Aino Virta • ${harness.text(R.string.media_type_person)}")
        harness.waitFor(harness.text(R.string.vod_clear_person, "Aino Virta"))
        harness.waitFor("Paper Moons")
        harness.waitFor("Northern Shore")
        assertTrue(!shown("Night Train") && !shown("Quiet Fields"))
    }

    @Test fun theItemMenuTogglesPlaylistMembershipAndMarksTheItemCompleted() {
        open(R.string.nav_movies)
        // Adds an empty Movie playlist with id 900, owned by user 1, which weekendStreams reads
        // back; it is inserted after launch and before the menu is opened.
        harness.backend.collection("playlists") += buildJsonObject {
            put("id", 900); put("name", "Weekend"); put("type", "Movie"); put("ownerUserId", 1); put("access", "Owner")
            put("items", JsonArray(emptyList()))
        }
        harness.waitFor("Night Train")
        // The long-click is sent as a semantics action on the first clickable node with the title,
        // which opens the item's menu.
        compose.onAllNodes(hasText("Night Train") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnLongClick)
        harness.click("Weekend")
        compose.waitForIdle()
        // The first tap adds stream 202 to the playlist and the second tap removes it; the backend
        // is read only after waitForIdle.
        assertEquals(listOf(202), weekendStreams())
        harness.click("Weekend")
        compose.waitForIdle()
        assertEquals(emptyList<Int>(), weekendStreams())
        harness.click(harness.text(R.string.home_mark_watched))
        harness.waitFor(harness.text(R.string.home_notice_marked_watched))
        // Marking the item watched writes a history entry keyed iptv:202 with completed set to
        // true.
        assertTrue(harness.backend.collection("watchHistory").any { it.str("key") == "iptv:202" && it.bool("completed") == true })
    }

    @Test fun withoutTmdbTheTmdbOnlyFiltersAreDroppedAndOnlyTheTitleSortIsLeft() {
        // The flag is set before open, so the screen starts without TMDB support.
        harness.backend.setServerFlag("hasTmdb", false)
        open(R.string.nav_movies)
        harness.waitFor(harness.text(R.string.vod_filter_sort, harness.text(R.string.vod_sort_title)))
        // Without TMDB the genre chip is not offered at all.
        assertTrue(!shown(harness.text(R.string.vod_filter_genre, harness.text(R.string.vod_all))))
        val model = model()
        compose.runOnIdle {
            // Every TMDB-only field is set here; the expected filter keeps only type, and the sort
            // falls back from rating to title.
            model.applyFilter(VodDiscoverFilter(type = "movie", genreId = "28", country = "US", sort = "rating", yearFrom = 2010, runtimeTo = 120, personId = 502))
        }
        compose.waitForIdle()
        assertEquals(VodDiscoverFilter(type = "movie", sort = "title"), model.state.value.filter)
        // The library's first title in title order.
        harness.waitFor("Arrival")
    }

    @Test fun theYearsAndRuntimeDialogAppliesItsPresetsAndClearsThem() {
        open(R.string.nav_movies)
        harness.click(harness.text(R.string.vod_filter_years_runtime))
        harness.click(harness.text(R.string.vod_decade_80s))
        // The runtime preset label reads 1 h 45 min, which is 60 + 45 = 105 minutes, matching
        // runtimeTo = 105 below; the 80s decade gives 1980 to 1989.
        harness.click("1h 45 min")
        harness.click(harness.text(R.string.action_apply))
        harness.waitFor(harness.text(R.string.vod_filter_years_runtime_active))
        harness.waitFor("Harbor Lights")
        assertEquals(VodDiscoverFilter(type = "movie", yearFrom = 1980, yearTo = 1989, runtimeTo = 105), model().state.value.filter)
        assertTrue(!shown("Last Orbit"))
        // Tapping the active chip reopens the dialog; Clear restores the inactive label and the
        // unfiltered list.
        harness.click(harness.text(R.string.vod_filter_years_runtime_active))
        harness.click(harness.text(R.string.action_clear))
        harness.waitFor(harness.text(R.string.vod_filter_years_runtime))
        harness.waitFor("Last Orbit")
    }

    @Test fun repeatedItemsArePartitionedOutLocalFirst() {
        val stream = VodDiscoverItemDto(id = 9202, kind = "iptv", mediaType = "movie", streamId = 202)
        val tmdb = VodDiscoverItemDto(id = 9301, kind = "tmdb", mediaType = "movie")
        // The same TMDB id as the stream's, but a TMDB title: not the stream's identity.
        val tmdbTwin = VodDiscoverItemDto(id = 9202, kind = "tmdb", mediaType = "movie")
        // The stream appears twice in the local list and once in the TMDB list. The result keeps
        // it once, locally only. The repeated tmdb item is kept once. tmdbTwin survives because
        // its kind differs, even though its id is the same.
        val parts = VodDiscoverViewModel.partitionDiscoverItems(listOf(stream, stream), listOf(stream, tmdb, tmdbTwin, tmdb))
        assertEquals(listOf(stream), parts.localItems)
        assertEquals(listOf(tmdb, tmdbTwin), parts.tmdbItems)
    }

    private fun model(): VodDiscoverViewModel {
        lateinit var model: VodDiscoverViewModel
        // onActivity runs on the main thread before it returns, and the activity-scoped provider
        // hands back the same view model instance that the screen uses.
        scenario.onActivity { model = ViewModelProvider(it)[VodDiscoverViewModel::class.java] }
        return model
    }

    /**
     * Throws if playlist 900 is missing or has no items field; mapNotNull skips items that carry
     * no streamId.
     */
    private fun weekendStreams() = harness.backend.collection("playlists").first { it.int("id") == 900 }["items"]!!
        .jsonArray.mapNotNull { it.jsonObject.int("streamId") }

    // On the TV device the field takes text once it is tapped (or confirmed with the centre key).
    private fun searchField(): SemanticsNodeInteraction {
        // When no node accepts text yet, the placeholder is tapped once to make the field
        // editable, and then the code waits up to 10 s.
        if (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) {
            harness.waitFor(harness.text(R.string.vod_search_placeholder_all)).performTouchInput { click() }
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(hasSetTextAction())
    }

    private fun findInGrid(text: String) {
        // The grid is found as the scrollable node that contains Harbor Lights, so this only works
        // while that title is in the grid, as it is in the unfiltered and Drama lists.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Harbor Lights"))).performScrollToNode(hasText(text))
        harness.waitFor(text)
    }

    private fun clickInGrid(text: String) {
        // The target may be off screen, so it is scrolled into view before the click.
        findInGrid(text)
        harness.click(text)
    }
}
