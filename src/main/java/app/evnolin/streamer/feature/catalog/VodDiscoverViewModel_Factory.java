/*
 * Builds VodDiscoverViewModel from a Context, a BackendClient and a WatchActivityTracker, each
 * resolved through a stored provider when get runs and then passed to newInstance. The tracker
 * arrives from the graph rather than being made here. WatchActivityTracker_Factory on its own
 * constructs a new tracker on every get, so this view model shares one tracker with other
 * consumers only when the graph scopes that binding.
 */
package app.evnolin.streamer.feature.catalog;

import android.content.Context;

import app.evnolin.streamer.core.network.BackendClient;
import app.evnolin.streamer.core.playback.WatchActivityTracker;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VodDiscoverViewModel_Factory implements Factory<VodDiscoverViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private final Provider<WatchActivityTracker> watchActivityTrackerProvider;

  private VodDiscoverViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.watchActivityTrackerProvider = watchActivityTrackerProvider;
  }

  @Override
  public VodDiscoverViewModel get() {
    return newInstance(contextProvider.get(), backendProvider.get(), watchActivityTrackerProvider.get());
  }

  public static VodDiscoverViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<WatchActivityTracker> watchActivityTrackerProvider) {
    return new VodDiscoverViewModel_Factory(contextProvider, backendProvider, watchActivityTrackerProvider);
  }

  // Direct construction path that takes dependencies already resolved by the caller.
  public static VodDiscoverViewModel newInstance(Context context, BackendClient backend,
      WatchActivityTracker watchActivityTracker) {
    return new VodDiscoverViewModel(context, backend, watchActivityTracker);
  }
}
