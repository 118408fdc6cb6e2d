/*
 * Builds LiveAndPlaylistsViewModel instances from a Context provider and a BackendClient provider.
 * create captures both providers once, and each get reads one value from each provider in
 * constructor order and passes them to newInstance, which calls the constructor directly.
 */
package app.evnolin.streamer.feature.live;

import android.content.Context;

import app.evnolin.streamer.core.network.BackendClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveAndPlaylistsViewModel_Factory implements Factory<LiveAndPlaylistsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private LiveAndPlaylistsViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
  }

  @Override
  public LiveAndPlaylistsViewModel get() {
    // No instance is cached, so every call yields a new view model.
    return newInstance(contextProvider.get(), backendProvider.get());
  }

  public static LiveAndPlaylistsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider) {
    return new LiveAndPlaylistsViewModel_Factory(contextProvider, backendProvider);
  }

  public static LiveAndPlaylistsViewModel newInstance(Context context, BackendClient backend) {
    return new LiveAndPlaylistsViewModel(context, backend);
  }
}
