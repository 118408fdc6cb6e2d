/*
 * Supplies DetailViewModel objects built from a Context and a BackendClient. get reads both
 * providers at call time and forwards the values to newInstance, which invokes the constructor, so
 * each get yields a separate view model.
 */
package app.evnolin.streamer.feature.catalog;

import android.content.Context;

import app.evnolin.streamer.core.network.BackendClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private DetailViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
  }

  @Override
  public DetailViewModel get() {
    // Resolving the providers here rather than in create postpones building BackendClient and its
    // own dependencies until a view model is requested.
    return newInstance(contextProvider.get(), backendProvider.get());
  }

  public static DetailViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider) {
    return new DetailViewModel_Factory(contextProvider, backendProvider);
  }

  public static DetailViewModel newInstance(Context context, BackendClient backend) {
    return new DetailViewModel(context, backend);
  }
}
