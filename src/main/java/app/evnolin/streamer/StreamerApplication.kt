/*
 * The app's object graph, written by hand where Hilt would generate it (no annotation processor
 * runs). The Application creates each singleton once, through the committed factories, and
 * viewModelFactory, which MainActivity's viewModels() delegates use, builds each view model
 * through its factory's newInstance with those singletons.
 */
package app.evnolin.streamer

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.evnolin.streamer.core.config.ServerPreferences_Factory
import app.evnolin.streamer.core.network.BackendClient_Factory
import app.evnolin.streamer.core.network.SessionCookieJar_Factory
import app.evnolin.streamer.core.playback.Media3SessionEngineFactory_Factory
import app.evnolin.streamer.core.playback.PlaybackConnections_Factory
import app.evnolin.streamer.core.playback.WatchActivityTracker_Factory
import app.evnolin.streamer.feature.auth.AuthViewModel
import app.evnolin.streamer.feature.auth.AuthViewModel_Factory
import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel
import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel_Factory
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel_Factory
import app.evnolin.streamer.core.tv.WatchNextSyncManager_Factory
import app.evnolin.streamer.feature.home.HomeViewModel
import app.evnolin.streamer.feature.home.HomeViewModel_Factory
import app.evnolin.streamer.feature.catalog.DetailViewModel
import app.evnolin.streamer.feature.catalog.DetailViewModel_Factory
import app.evnolin.streamer.feature.player.PlayerViewModel
import app.evnolin.streamer.feature.player.PlayerViewModel_Factory
import app.evnolin.streamer.feature.settings.SettingsViewModel
import app.evnolin.streamer.feature.settings.SettingsViewModel_Factory
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Each singleton below is a lazy property, so it is built the first time something reads it, and a
 * read also builds what it depends on. For example, reading backend first builds httpClient, which
 * builds cookieJar. Kotlin's default lazy is synchronized, so each one is created at most once
 * even when two threads reach it together.
 */
class StreamerApplication : Application() {
    // Responses may carry fields this client doesn't model; defaults are left out of requests.
    val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * The Application itself is the context, so the preferences outlive every activity.
     */
    val serverPreferences by lazy { ServerPreferences_Factory.newInstance(this) }
    /**
     * The jar decodes its saved cookies with the same lenient Json instance that backend receives.
     */
    val cookieJar by lazy { SessionCookieJar_Factory.newInstance(this, json) }
    /**
     * This one OkHttpClient goes to both backend and engineFactory, so requests from either one
     * read and write the same cookie jar.
     */
    val httpClient by lazy { OkHttpClient.Builder().cookieJar(cookieJar).build() }
    /**
     * backend receives the cookie jar directly as well as through httpClient.
     */
    val backend by lazy { BackendClient_Factory.newInstance(httpClient, cookieJar, json, serverPreferences) }
    /**
     * One tracker instance is shared by the Home, Player and VodDiscover view models, so what one
     * records the others see.
     */
    val watchActivityTracker by lazy { WatchActivityTracker_Factory.newInstance() }
    val watchNextSyncManager by lazy { WatchNextSyncManager_Factory.newInstance(this) }
    /**
     * The same PlaybackConnections instance goes to engineFactory and to PlayerViewModel, which
     * makes it the state those two share.
     */
    val playbackConnections by lazy { PlaybackConnections_Factory.newInstance() }
    val engineFactory by lazy { Media3SessionEngineFactory_Factory.newInstance(this, httpClient, playbackConnections) }

    /**
     * The factory is built with the Application, but it only reads the lazy singletons inside
     * create, so a singleton is not built until a view model that needs it is requested.
     */
    val viewModelFactory = object : ViewModelProvider.Factory {
        // Each branch builds the class it matched, so the cast to T below holds for every class
        // listed.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            AuthViewModel::class.java -> AuthViewModel_Factory.newInstance(this@StreamerApplication, backend, serverPreferences)
            LiveAndPlaylistsViewModel::class.java -> LiveAndPlaylistsViewModel_Factory.newInstance(this@StreamerApplication, backend)
            HomeViewModel::class.java ->
                HomeViewModel_Factory.newInstance(this@StreamerApplication, backend, watchNextSyncManager, watchActivityTracker)
            // The player takes the most dependencies: the engine factory and the connections it
            // shares with that factory, plus the tracker that Home and VodDiscover also read.
            PlayerViewModel::class.java -> PlayerViewModel_Factory.newInstance(this@StreamerApplication, backend, serverPreferences, engineFactory, playbackConnections, watchActivityTracker)
            SettingsViewModel::class.java -> SettingsViewModel_Factory.newInstance(this@StreamerApplication, backend, serverPreferences)
            VodDiscoverViewModel::class.java -> VodDiscoverViewModel_Factory.newInstance(this@StreamerApplication, backend, watchActivityTracker)
            DetailViewModel::class.java -> DetailViewModel_Factory.newInstance(this@StreamerApplication, backend)
            else -> throw IllegalArgumentException("No factory for $modelClass")
        } as T
    }
}
