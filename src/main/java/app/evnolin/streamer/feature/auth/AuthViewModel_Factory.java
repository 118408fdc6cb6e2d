/*
 * Builds AuthViewModel from a Context, a BackendClient and ServerPreferences. create keeps the
 * three providers, get resolves them at request time and newInstance runs the constructor, so each
 * get produces a new view model. ServerPreferences also feeds BackendClient through that client's
 * own factory, so the view model and its client read the same settings object only when the graph
 * shares that binding.
 */
package app.evnolin.streamer.feature.auth;

import android.content.Context;

import app.evnolin.streamer.core.config.ServerPreferences;
import app.evnolin.streamer.core.network.BackendClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendClient> backendProvider;

  private final Provider<ServerPreferences> serverPreferencesProvider;

  private AuthViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.serverPreferencesProvider = serverPreferencesProvider;
  }

  @Override
  public AuthViewModel get() {
    // Provider order matches the constructor's parameter order: context, backend, then
    // preferences.
    return newInstance(contextProvider.get(), backendProvider.get(), serverPreferencesProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackendClient> backendProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    return new AuthViewModel_Factory(contextProvider, backendProvider, serverPreferencesProvider);
  }

  public static AuthViewModel newInstance(Context context, BackendClient backend,
      ServerPreferences serverPreferences) {
    return new AuthViewModel(context, backend, serverPreferences);
  }
}
