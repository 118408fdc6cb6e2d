package app.evnolin.streamer

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.IdlingResource
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.evnolin.streamer.feature.auth.AuthViewModel
import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel
import app.evnolin.streamer.feature.settings.SettingsViewModel
import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel
import app.evnolin.streamer.feature.home.HomeViewModel
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.player.PlayerViewModel
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import stubs.device.StubMediaCodecs
import stubs.launcher.StubWatchNextProvider

/** Runs the real MainActivity in Robolectric against an in-process stand-in backend. */
class AppHarness(private val compose: ComposeTestRule) : ExternalResource() {
    val app: StreamerApplication get() = ApplicationProvider.getApplicationContext()
    lateinit var backend: StubBackend
    private var scenario: ActivityScenario<MainActivity>? = null
    // View-model flags that say a request is under way (set before it leaves the main thread).
    private val busy = mutableListOf<() -> Boolean>()

    override fun before() {
        backend = StubBackend().start()
        StubMediaCodecs.install()
        StubWatchNextProvider.install(app)
        // The app's singletons outlive one test in this JVM: start each test signed out.
        runBlocking { app.serverPreferences.clearAll() }
        app.cookieJar.clear()
        app.backend.clearSession()
        // Screens wait on the app's requests, which run off the main thread.
        compose.registerIdlingResource(object : IdlingResource {
            override val isIdleNow
                get() = app.httpClient.dispatcher.runningCallsCount() == 0 && busy.none { it() }
        })
    }

    override fun after() {
        scenario?.close()
        backend.stop()
    }

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun launch(saveServer: Boolean = true, intent: Intent? = null): ActivityScenario<MainActivity> {
        if (saveServer) runBlocking { app.serverPreferences.saveServer(backend.baseUrl, allowHttp = true) }
        return watch(ActivityScenario.launch<MainActivity>(intent ?: Intent(app, MainActivity::class.java)))
    }

    /** Launches signed in as the stand-in's demo user, with the shell on screen. */
    fun launchSignedIn(): ActivityScenario<MainActivity> = launch().also {
        signIn("demo", "demo123")
        waitFor(text(R.string.nav_playlists))
    }

    fun relaunch(intent: Intent? = null): ActivityScenario<MainActivity> {
        scenario?.close()
        return watch(ActivityScenario.launch<MainActivity>(intent ?: Intent(app, MainActivity::class.java)))
    }

    private fun watch(launched: ActivityScenario<MainActivity>) = launched.also {
        scenario = it
        busy.clear()
        it.onActivity { activity ->
            val models = ViewModelProvider(activity)
            busy += { models[AuthViewModel::class.java].state.value.busy }
            busy += { models[LiveAndPlaylistsViewModel::class.java].liveState.value.let { it.playlistsLoading || it.epgLoading } }
            busy += { models[LiveAndPlaylistsViewModel::class.java].playlistsState.value.let { it.loading || it.detailLoading || it.removingTmdbId != null } }
            busy += { models[SettingsViewModel::class.java].state.value.let { s -> s.loading || s.saving } }
            busy += { models[DetailViewModel::class.java].state.value.let { it.loading || it.sourcesLoading } }
            busy += { models[PlayerViewModel::class.java].state.value.let { it.sceneInfoLoading || it.miniEpgLoading || it.searchingSubtitles } }
            busy += {
                models[VodDiscoverViewModel::class.java].state.value.let {
                    it.loading || it.loadingMoreLocal || it.loadingTmdb ||
                        it.contextMenu?.playlistsLoading == true || it.contextMenu?.actionBusy == true
                }
            }
            busy += {
                models[HomeViewModel::class.java].state.value.run {
                    loading || historyLoading || catalogEditorLoading || catalogEditorSaving ||
                        contextMenu?.run { actionBusy || playlistsLoading } == true
                }
            }
        }
    }

    /** A key pressed and released on the running activity, as the remote sends it. */
    fun press(keyCode: Int) = scenario!!.onActivity {
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    /** Opens [target]'s Detail page, as its card or a link would. */
    fun openDetail(target: ContentTarget) = scenario!!.onActivity { ViewModelProvider(it)[DetailViewModel::class.java].open(target) }

    /** Clicks the last clickable node showing [text]: the overlay's, drawn over the screen behind it. */
    fun clickLast(text: String) {
        val nodes = compose.onAllNodes(hasText(text) and hasClickAction())
        nodes[nodes.fetchSemanticsNodes().size - 1].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** The running activity's player view model. */
    fun player(): PlayerViewModel {
        var model: PlayerViewModel? = null
        scenario!!.onActivity { model = ViewModelProvider(it)[PlayerViewModel::class.java] }
        return model!!
    }

    /** Waits with the device clock running (the player's polling and timers and ExoPlayer run on it). */
    fun running(timeoutMillis: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(hasText(text, substring))[0]
    }

    fun click(text: String) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Long-presses the first clickable node showing [text], as a held select key or touch would. */
    fun longClick(text: String) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnLongClick)
    }

    fun type(label: Int, value: String) =
        compose.onNode(hasSetTextAction() and hasText(text(label))).performTextReplacement(value)

    /** Fills in the sign-in form as a user would and submits it. */
    fun signIn(username: String, password: String, serverUrl: String? = null, allowHttp: Boolean = false) {
        waitFor(text(R.string.auth_sign_in_title))
        serverUrl?.let { type(R.string.auth_server_url_label, it) }
        if (allowHttp) compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        type(R.string.auth_username, username)
        type(R.string.auth_password, password)
        click(text(R.string.auth_sign_in))
    }
}
