/*
 * Supplies ServerPreferences objects to the Dagger graph. get reads a Context from the stored
 * provider each time it is called and passes it to newInstance. The factory caches nothing, so
 * every get builds a new ServerPreferences.
 */
package app.evnolin.streamer.core.config;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ServerPreferences_Factory implements Factory<ServerPreferences> {
  private final Provider<Context> contextProvider;

  private ServerPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ServerPreferences get() {
    // The Context is resolved only here, so the provider is not touched until a ServerPreferences
    // is first requested.
    return newInstance(contextProvider.get());
  }

  public static ServerPreferences_Factory create(Provider<Context> contextProvider) {
    return new ServerPreferences_Factory(contextProvider);
  }

  public static ServerPreferences newInstance(Context context) {
    return new ServerPreferences(context);
  }
}
