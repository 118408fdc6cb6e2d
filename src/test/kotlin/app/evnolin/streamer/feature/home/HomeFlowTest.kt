/*
 * Covers the signed-in home screen through MainActivity: its rows, continue watching, item and row
 * menus, watch history paging, the layout editor, Show all and settings navigation, and session
 * expiry. Tests change harness.backend either before signedIn, to shape what the screen loads, or
 * afterwards, to check what the screen wrote. Row order is checked through rowTop, which compares
 * the positions of row titles. Menus are opened with a long-click, and each step waits for a
 * notice or label before the backend is read.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.int
import stubs.backend.str

@RunWith(AndroidJUnit4::class)
class HomeFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    /**
     * compose is the outer rule, so it wraps the harness's setup and teardown.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private fun signedIn() {
        harness.launchSignedIn()
        // The Popular movies row serves as the sign that home has loaded before a test goes on.
        harness.waitFor("Popular movies")
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 10 s until no node with the text is left; it fails the test on timeout.
     */
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }

    /** Where the home row titled [title] starts; a row below the fold is not composed. */
    private fun rowTop(title: String): Float =
        compose.onAllNodes(hasText(title)).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.top ?: Float.MAX_VALUE

    @Test fun homeShowsTheStandInsRowsAndContinueWatching() {
        signedIn()
        harness.waitFor(harness.text(R.string.home_continue_watching))
        harness.waitFor("S1 E3", substring = true)
        // A missing row gives Float.MAX_VALUE, so this also fails if Continue watching is not
        // composed at all.
        assertTrue(rowTop("Continue watching") < rowTop("Popular movies"))
        // The completed Arrival is history, not continue watching: it shows once, in its row.
        assertEquals(1, compose.onAllNodes(hasText("Arrival")).fetchSemanticsNodes().size)
    }

    @Test fun continueWatchingItemsAreRemovedAndMarkedCompletedFromTheirMenu() {
        // Only Dark and Inception in progress: the detail page's stream entries go.
        harness.backend.collection("watchHistory").removeAll { it.str("key") != null }
        signedIn()
        // Dark is removed and Inception is marked watched; once both are handled, the
        // continue-watching row disappears.
        harness.longClick("Dark")
        harness.click(harness.text(R.string.home_remove_watch))
        harness.waitFor(harness.text(R.string.home_notice_history_removed))
        harness.longClick("Inception")
        harness.click(harness.text(R.string.home_mark_watched))
        harness.waitFor(harness.text(R.string.home_notice_marked_watched))
        waitGone(harness.text(R.string.home_continue_watching))
        val history = harness.backend.collection("watchHistory")
        // Removing deletes the series 150 entry entirely, while marking the movie 102 entry
        // watched keeps it with completed set to true.
        assertTrue(history.none { it.int("series") == 150 })
        assertEquals(JsonPrimitive(true), history.first { it.int("movie") == 102 }["completed"])
    }

    @Test fun aCatalogItemsMenuTogglesItsPlaylistMembershipsAndHidesARecommendation() {
        signedIn()
        harness.longClick("The Matrix")
        // The title is already in Sci-fi night, so the menu offers removal there; adding it to
        // Watch later flips that entry's label to removal as well.
        harness.waitFor(harness.text(R.string.home_remove_from_list, "Sci-fi night"))
        harness.click(harness.text(R.string.home_add_to_list, "Watch later"))
        harness.waitFor(harness.text(R.string.home_remove_from_list, "Watch later"))
        val watchLater = harness.backend.collection("playlists").first { it.int("id") == 102 }
        // Watch later now holds exactly one item, stored as a TMDB stream with tmdbId 603.
        assertEquals(603, watchLater["items"]!!.jsonArray.single().jsonObject["tmdbStream"]!!.jsonObject.int("tmdbId"))
        pressBack()
        // pressBack closes the menu, which is confirmed by its label disappearing.
        waitGone(harness.text(R.string.home_remove_from_list, "Sci-fi night"))

        // Only a Trakt row's item offers "not interested"; the row then drops it.
        compose.onAllNodes(hasScrollToKeyAction())[0].performScrollToKey("trakt:1")
        // Dune is reached by scrolling the first key-scrollable list to the row keyed trakt:1.
        harness.longClick("Dune")
        harness.click(harness.text(R.string.home_not_interested))
        waitGone("Dune")
        // Hiding the recommendation stores exactly one entry, whose key is built from the media
        // type and TMDB id.
        assertEquals("tmdb:movie:438631", harness.backend.collection("hiddenRecommendations").single().str("key"))
    }

    @Test fun watchHistoryOpensAndPages() {
        // 30 more titles finished after the seed's three: 33 entries, two pages of 30.
        repeat(30) { i ->
            harness.backend.collection("movies") += buildJsonObject { put("id", 160 + i); put("name", "Film $i") }
            harness.backend.collection("watchHistory") += buildJsonObject {
                // The minute field is i, zero-padded, so Film 29 has the latest time and leads
                // page one.
                put("movie", 160 + i); put("completed", true); put("lastWatchedAt", "2026-12-14T10:%02d:00Z".format(i))
            }
        }
        signedIn()
        harness.click(harness.text(R.string.home_watch_history))
        harness.waitFor("Film 29")
        // Next moves to the second page, and Previous below returns to the first.
        harness.click(harness.text(R.string.action_next))
        // Page 2 holds the seed's three, newest first; the finished Arrival stays in history.
        harness.waitFor("Dark · S1 E3")
        harness.waitFor("Arrival")
        waitGone("Film 29")
        harness.click(harness.text(R.string.action_previous))
        harness.waitFor("Film 29")
    }

    @Test fun theLayoutEditorMovesHidesAndResetsRowsAndHomeFollows() {
        signedIn()
        // From a row's menu: Popular movies goes below the recommendations.
        harness.longClick("The Matrix")
        // The row menu acts on the row of the pressed item, so Popular movies moves down one
        // place.
        harness.click(harness.text(R.string.home_move_row_down))
        compose.waitUntil(10_000) { rowTop("Recommended for you") < rowTop("Popular movies") }

        harness.click(harness.text(R.string.home_edit))
        // The editor lists rows numbered in order, so a substring match finds the first one.
        harness.waitFor("1. Recommended for you", substring = true)
        // Down on the first row moves it back below Popular movies.
        harness.click(harness.text(R.string.action_down))
        harness.waitFor("1. Popular movies", substring = true)
        // Hiding the now-first row moves it into the hidden defaults section, and home drops it
        // once the editor closes.
        harness.click(harness.text(R.string.home_editor_hide))
        harness.waitFor(harness.text(R.string.home_editor_hidden_defaults))
        harness.click(harness.text(R.string.action_close))
        waitGone("Popular movies")

        harness.click(harness.text(R.string.home_edit))
        // Reset restores the default layout, so Popular movies shows again above the
        // recommendations.
        harness.click(harness.text(R.string.home_editor_reset_defaults))
        harness.waitFor(harness.text(R.string.home_notice_layout_reset))
        harness.click(harness.text(R.string.action_close))
        harness.waitFor("Popular movies")
        assertTrue(rowTop("Popular movies") < rowTop("Recommended for you"))
    }

    @Test fun showAllOpensTheRowsListAndEditingHomeRowsFromSettingsOpensTheEditor() {
        signedIn()
        // Show all opens the Movies list, which contains Harbor Lights.
        harness.click(harness.text(R.string.home_show_all))
        // Movies, with the stand-in's catalogue.
        harness.waitFor("Harbor Lights")
        harness.click(harness.text(R.string.nav_settings))
        harness.click(harness.text(R.string.settings_edit_home_lists))
        harness.waitFor(harness.text(R.string.home_editor_visible_rows))
    }

    @Test fun a401FromHomeReturnsToSignInWithTheSessionExpiredMessage() {
        signedIn()
        // After this, the backend rejects the current session; the refresh sends a request that is
        // rejected, and the app goes back to sign-in with the expired message.
        harness.backend.expireSessions()
        harness.click(harness.text(R.string.action_refresh))
        harness.waitFor(harness.text(R.string.auth_err_session_expired))
        harness.waitFor(harness.text(R.string.auth_sign_in_title))
    }
}
