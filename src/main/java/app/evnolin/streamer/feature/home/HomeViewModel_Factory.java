/*
 * Builds HomeViewModel instances from four providers: a Context, a BackendClient, a
 * WatchNextSyncManager and a WatchActivityTracker. The graph calls create once to capture the
 * providers. Each later get pulls a value from every provider and hands them to newInstance, which
 * runs the constructor. Whether those dependencies are shared or new on each call depends on how
 * each provider is bound.
 */
package app.evnolin.streamer.feature.home;

import android.content.Context;

import app.evnolin.streamer.core.network.BackendClient;
import app.evnolin.streamer.core.playback.WatchActivityTracker;
import app.evnolin.streamer.core.tv.WatchNextSyncManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private final Provider<WatchNextSyncManager> watchNextSyncManagerProvider;

  private final Provider<WatchActivityTracker> watchActivityTrackerProvider;

  private HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<WatchNextSyncManager> watchNextSyncManagerProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.watchNextSyncManagerProvider = watchNextSyncManagerProvider;
    this.watchActivityTrackerProvider = watchActivityTrackerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are read in constructor parameter order on every call, and nothing is cached here,
    // so each call yields a new view model.
    return newInstance(contextProvider.get(), backendProvider.get(), watchNextSyncManagerProvider.get(), watchActivityTrackerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<WatchNextSyncManager> watchNextSyncManagerProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    return new HomeViewModel_Factory(contextProvider, backendProvider, watchNextSyncManagerProvider, watchActivityTrackerProvider);
  }

  public static HomeViewModel newInstance(Context context, BackendClient backend,
      WatchNextSyncManager watchNextSyncManager, WatchActivityTracker watchActivityTracker) {
    return new HomeViewModel(context, backend, watchNextSyncManager, watchActivityTracker);
  }
}
