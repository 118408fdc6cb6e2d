/*
 * Supplies Media3SessionEngineFactory objects, each built from a Context, an OkHttpClient and a
 * PlaybackConnections resolved through the stored providers. get pulls all three at call time and
 * delegates to newInstance. Creating this factory through create therefore builds none of its
 * dependencies until a value is requested.
 */
package app.evnolin.streamer.core.playback;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class Media3SessionEngineFactory_Factory implements Factory<Media3SessionEngineFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  // PlaybackConnections comes from its own factory, which needs no inputs and builds a new object
  // on each get. Whether this engine factory shares that object with others depends on the scope
  // the graph gives the binding.
  private final Provider<PlaybackConnections> connectionsProvider;

  private Media3SessionEngineFactory_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlaybackConnections> connectionsProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.connectionsProvider = connectionsProvider;
  }

  @Override
  public Media3SessionEngineFactory get() {
    return newInstance(contextProvider.get(), okHttpClientProvider.get(), connectionsProvider.get());
  }

  public static Media3SessionEngineFactory_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlaybackConnections> connectionsProvider) {
    return new Media3SessionEngineFactory_Factory(contextProvider, okHttpClientProvider, connectionsProvider);
  }

  public static Media3SessionEngineFactory newInstance(Context context, OkHttpClient okHttpClient,
      PlaybackConnections connections) {
    return new Media3SessionEngineFactory(context, okHttpClient, connections);
  }
}
