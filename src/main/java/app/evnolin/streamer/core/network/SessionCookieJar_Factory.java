/*
 * Creates SessionCookieJar objects from a Context and a Json instance. Both are pulled from their
 * providers on each get and forwarded to newInstance, which calls the constructor.
 */
package app.evnolin.streamer.core.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SessionCookieJar_Factory implements Factory<SessionCookieJar> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  private SessionCookieJar_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SessionCookieJar get() {
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static SessionCookieJar_Factory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new SessionCookieJar_Factory(contextProvider, jsonProvider);
  }

  // Static path that builds a jar straight from values already in hand. get uses it, and it can
  // also be called without any factory instance.
  public static SessionCookieJar newInstance(Context context, Json json) {
    return new SessionCookieJar(context, json);
  }
}
