/*
 * Builds SettingsViewModel instances from providers of a Context, a BackendClient and
 * ServerPreferences. create captures the three providers once. Each get reads one value from each
 * provider and passes them to newInstance, which calls the constructor.
 */
package app.evnolin.streamer.feature.settings;

import android.content.Context;

import app.evnolin.streamer.core.config.ServerPreferences;
import app.evnolin.streamer.core.network.BackendClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private final Provider<ServerPreferences> serverPreferencesProvider;

  private SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.serverPreferencesProvider = serverPreferencesProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are read in constructor order on every call and the result is not kept, so each
    // call returns a new view model. This order must stay in step with newInstance's parameters.
    return newInstance(contextProvider.get(), backendProvider.get(), serverPreferencesProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    return new SettingsViewModel_Factory(contextProvider, backendProvider, serverPreferencesProvider);
  }

  public static SettingsViewModel newInstance(Context context, BackendClient backend,
      ServerPreferences serverPreferences) {
    return new SettingsViewModel(context, backend, serverPreferences);
  }
}
