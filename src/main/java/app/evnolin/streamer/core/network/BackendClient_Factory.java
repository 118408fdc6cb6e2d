/*
 * Builds BackendClient objects for Dagger from four providers: an OkHttpClient, a
 * SessionCookieJar, a Json instance and ServerPreferences. create stores the providers, and each
 * get asks all four for a value and hands them to newInstance, which calls the constructor
 * directly. The factory keeps no instance of its own, so whether callers share one BackendClient
 * depends on how the graph wraps this factory.
 */
package app.evnolin.streamer.core.network;

import app.evnolin.streamer.core.config.ServerPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BackendClient_Factory implements Factory<BackendClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<SessionCookieJar> cookieJarProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<ServerPreferences> serverPreferencesProvider;

  private BackendClient_Factory(Provider<OkHttpClient> httpClientProvider,
      Provider<SessionCookieJar> cookieJarProvider, Provider<Json> jsonProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    this.httpClientProvider = httpClientProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.jsonProvider = jsonProvider;
    this.serverPreferencesProvider = serverPreferencesProvider;
  }

  @Override
  public BackendClient get() {
    // The providers are queried in the constructor's parameter order. Each call may yield fresh
    // dependencies when those providers are unscoped, so repeated gets are not guaranteed to share
    // a cookie jar or HTTP client.
    return newInstance(httpClientProvider.get(), cookieJarProvider.get(), jsonProvider.get(), serverPreferencesProvider.get());
  }

  public static BackendClient_Factory create(Provider<OkHttpClient> httpClientProvider,
      Provider<SessionCookieJar> cookieJarProvider, Provider<Json> jsonProvider,
      Provider<ServerPreferences> serverPreferencesProvider) {
    return new BackendClient_Factory(httpClientProvider, cookieJarProvider, jsonProvider, serverPreferencesProvider);
  }

  public static BackendClient newInstance(OkHttpClient httpClient, SessionCookieJar cookieJar,
      Json json, ServerPreferences serverPreferences) {
    return new BackendClient(httpClient, cookieJar, json, serverPreferences);
  }
}
