package app.evnolin.streamer.feature.catalog

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Movies, Series and Search through MainActivity against the stand-in's catalogue. */
@RunWith(AndroidJUnit4::class)
class VodDiscoverFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private fun open(destination: Int) {
        harness.launch()
        harness.signIn("demo", "demo123")
        harness.click(harness.text(destination))
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun pickGenre(name: String) {
        harness.click(harness.text(R.string.vod_filter_genre, harness.text(R.string.vod_all)))
        harness.click(name)
        harness.waitFor(harness.text(R.string.vod_filter_genre, name))
    }

    @Test fun moviesListsTheCatalogueAndAGenreNarrowsIt() {
        open(R.string.nav_movies)
        harness.waitFor("Last Orbit")
        harness.waitFor("Night Train")
        pickGenre("Drama")
        harness.waitFor("Harbor Lights")
        assertTrue(!shown("Last Orbit") && !shown("Night Train"))
    }
}
