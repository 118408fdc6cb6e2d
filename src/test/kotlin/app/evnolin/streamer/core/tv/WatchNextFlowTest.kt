package app.evnolin.streamer.core.tv

import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.MainActivity
import app.evnolin.streamer.R
import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.navigation.ContentTarget
import java.net.URLEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.int
import stubs.backend.str
import stubs.backend.with

/** Continue watching mirrored into the TV launcher's Watch Next row, and its links opening Detail. */
@RunWith(AndroidJUnit4::class)
class WatchNextFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    /** The Watch Next rows, read through the app's ContentResolver, by internal provider id. */
    private fun rows(): Map<String, Map<String, String?>> =
        harness.app.contentResolver.query(TvContract.WatchNextPrograms.CONTENT_URI, null, null, null, null)!!.use { c ->
            buildMap {
                while (c.moveToNext()) {
                    val row = (0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) }
                    put(row.getValue(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)!!, row)
                }
            }
        }

    // The app's coroutines run on the main looper, which only idling moves on; the provider is
    // written off the main thread after home's state is in.
    private fun waitForRows(vararg keys: String) = compose.waitUntil(10_000) { compose.waitForIdle(); rows().keys == keys.toSet() }

    /** A link the way WatchNextPayloads.buildDeepLinkUri writes it, around the site link [url]. */
    private fun link(url: String, type: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("streamer://watch?url=${URLEncoder.encode(url, "UTF-8")}&type=$type"))
            .setClass(harness.app, MainActivity::class.java)

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun signedIn() {
        scenario = harness.launchSignedIn()
        harness.waitFor("Popular movies")
    }

    private fun detailModel(): DetailViewModel {
        lateinit var model: DetailViewModel
        scenario.onActivity { model = ViewModelProvider(it)[DetailViewModel::class.java] }
        return model
    }

    private fun detailTarget() = detailModel().state.value.target

    @Test fun homeMirrorsContinueWatchingAndARefreshUpdatesAndDeletesRows() {
        signedIn()
        waitForRows("tmdb:tv:70523", "tmdb:movie:27205", "iptv:251:1:2", "iptv:201")
        val inception = rows().getValue("tmdb:movie:27205")
        assertEquals("Inception", inception[TvContract.WatchNextPrograms.COLUMN_TITLE])
        assertEquals("${TvContract.PreviewPrograms.TYPE_MOVIE}", inception[TvContract.WatchNextPrograms.COLUMN_TYPE])
        assertEquals("${TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE}", inception[TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE])
        assertEquals("3600000", inception[TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS])
        assertEquals("8880000", inception[TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS])
        val dark = rows().getValue("tmdb:tv:70523")
        assertEquals("${TvContract.PreviewPrograms.TYPE_TV_EPISODE}", dark[TvContract.WatchNextPrograms.COLUMN_TYPE])
        assertEquals("1" to "3", dark[TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER] to dark[TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER])
        // Watched further, one entry dropped and one title started: the refresh follows.
        val history = harness.backend.collection("watchHistory")
        history[history.indexOfFirst { it.int("movie") == 102 }] = history.first { it.int("movie") == 102 }
            .with("positionSeconds" to JsonPrimitive(4000), "lastWatchedAt" to JsonPrimitive("2026-12-14T20:00:00Z"))
        history.removeAll { it.str("key") == "iptv:201" }
        history += buildJsonObject {
            put("movie", 101); put("positionSeconds", 60); put("lastWatchedAt", "2026-12-13T20:00:00Z")
        }
        harness.click(harness.text(R.string.action_refresh))
        waitForRows("tmdb:tv:70523", "tmdb:movie:27205", "iptv:251:1:2", "tmdb:movie:603")
        val updated = rows().getValue("tmdb:movie:27205")
        assertEquals(inception[TvContract.WatchNextPrograms._ID], updated[TvContract.WatchNextPrograms._ID])
        assertEquals("4000000", updated[TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS])
        assertEquals("The Matrix", rows().getValue("tmdb:movie:603")[TvContract.WatchNextPrograms.COLUMN_TITLE])
    }

    @Test fun removingOrCompletingAnItemFromHomesMenuDeletesItsRow() {
        signedIn()
        waitForRows("tmdb:tv:70523", "tmdb:movie:27205", "iptv:251:1:2", "iptv:201")
        harness.longClick("Dark")
        harness.click(harness.text(R.string.home_remove_watch))
        waitForRows("tmdb:movie:27205", "iptv:251:1:2", "iptv:201")
        harness.longClick("Inception")
        harness.click(harness.text(R.string.home_mark_watched))
        waitForRows("iptv:251:1:2", "iptv:201")
    }

    @Test fun aWatchNextRowsLinkAndOneThroughOnNewIntentOpenTheirTitlesDetailWithTheirResume() {
        signedIn()
        waitForRows("tmdb:tv:70523", "tmdb:movie:27205", "iptv:251:1:2", "iptv:201")
        // The launcher starts the row's own intent; the app is signed in, so Detail opens at once.
        val rowIntent = Intent.parseUri(rows().getValue("iptv:201")[TvContract.WatchNextPrograms.COLUMN_INTENT_URI], Intent.URI_INTENT_SCHEME)
        // The manifest's VIEW filter takes it.
        assertEquals(MainActivity::class.java.name, harness.app.packageManager.resolveActivity(rowIntent, 0)?.activityInfo?.name)
        scenario = harness.relaunch(rowIntent.setClass(harness.app, MainActivity::class.java))
        harness.waitFor(harness.text(R.string.detail_resume))
        // The stream's history entry gives the resume position.
        assertEquals(ContentTarget.StreamDetail(201), detailTarget())
        assertEquals(1260.0, detailModel().state.value.resumeSeconds, 0.0)
        // A TMDB title's link with a resume position, delivered to the running activity.
        scenario.onActivity { activity ->
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, link("/tmdb-search?id=9301&type=movie&resume=90", "Movie"))
            // ActivityScenario finds its activity by the launching intent, which onNewIntent replaced.
            activity.intent = rowIntent
        }
        harness.waitFor("Distant Shores")
        assertEquals(ContentTarget.TmdbDetail("movie", 9301, resumeSeconds = 90.0), detailTarget())
        assertEquals(90.0, detailModel().state.value.resumeSeconds, 0.0)
    }

    @Test fun aLinkThatArrivesBeforeSignInOpensAfterIt() {
        scenario = harness.launch(intent = link("/streams/501?resume=30", "Movie"))
        harness.signIn("demo", "demo123")
        harness.waitFor(harness.text(R.string.detail_resume))
        assertEquals(ContentTarget.StreamDetail(501, resumeSeconds = 30.0), detailTarget())
        harness.waitFor("Stub Feature")
    }
}
