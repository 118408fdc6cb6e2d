/*
 * Builds PlayerViewModel instances from six providers: Context, BackendClient, ServerPreferences,
 * Media3SessionEngineFactory, PlaybackConnections and WatchActivityTracker. The graph calls create
 * once to capture the providers. Every get then reads one value from each provider and forwards
 * them to newInstance, which calls the constructor. The class keeps no state beyond the provider
 * references, so it builds a new view model on every call.
 */
package app.evnolin.streamer.feature.player;

import android.content.Context;

import app.evnolin.streamer.core.config.ServerPreferences;
import app.evnolin.streamer.core.network.BackendClient;
import app.evnolin.streamer.core.playback.Media3SessionEngineFactory;
import app.evnolin.streamer.core.playback.PlaybackConnections;
import app.evnolin.streamer.core.playback.WatchActivityTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private final Provider<ServerPreferences> serverPreferencesProvider;

  private final Provider<Media3SessionEngineFactory> engineFactoryProvider;

  private final Provider<PlaybackConnections> connectionsProvider;

  private final Provider<WatchActivityTracker> watchActivityTrackerProvider;

  private PlayerViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider, Provider<ServerPreferences> serverPreferencesProvider,
      Provider<Media3SessionEngineFactory> engineFactoryProvider,
      Provider<PlaybackConnections> connectionsProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.serverPreferencesProvider = serverPreferencesProvider;
    this.engineFactoryProvider = engineFactoryProvider;
    this.connectionsProvider = connectionsProvider;
    this.watchActivityTrackerProvider = watchActivityTrackerProvider;
  }

  @Override
  public PlayerViewModel get() {
    // The argument order here must match both newInstance and the PlayerViewModel constructor.
    // Adding a dependency needs a new provider field, a new constructor parameter, a new create
    // parameter and a new argument here.
    return newInstance(contextProvider.get(), backendProvider.get(), serverPreferencesProvider.get(), engineFactoryProvider.get(), connectionsProvider.get(), watchActivityTrackerProvider.get());
  }

  /**
   * This is the only way to obtain a factory, because the constructor is private.
   */
  public static PlayerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider, Provider<ServerPreferences> serverPreferencesProvider,
      Provider<Media3SessionEngineFactory> engineFactoryProvider,
      Provider<PlaybackConnections> connectionsProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    return new PlayerViewModel_Factory(contextProvider, backendProvider, serverPreferencesProvider, engineFactoryProvider, connectionsProvider, watchActivityTrackerProvider);
  }

  /**
   * Skips the providers, so code that already holds the six dependencies can build the view model
   * directly.
   */
  public static PlayerViewModel newInstance(Context context, BackendClient backend,
      ServerPreferences serverPreferences, Media3SessionEngineFactory engineFactory,
      PlaybackConnections connections, WatchActivityTracker watchActivityTracker) {
    return new PlayerViewModel(context, backend, serverPreferences, engineFactory, connections, watchActivityTracker);
  }
}
