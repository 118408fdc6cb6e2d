/*
 * Creates WatchNextSyncManager objects from a Context, which get reads from the stored provider on
 * each call before delegating to newInstance. The factory caches nothing, so repeated gets
 * construct separate managers.
 */
package app.evnolin.streamer.core.tv;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WatchNextSyncManager_Factory implements Factory<WatchNextSyncManager> {
  private final Provider<Context> contextProvider;

  private WatchNextSyncManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WatchNextSyncManager get() {
    return newInstance(contextProvider.get());
  }

  public static WatchNextSyncManager_Factory create(Provider<Context> contextProvider) {
    return new WatchNextSyncManager_Factory(contextProvider);
  }

  // Direct constructor call that needs no provider.
  public static WatchNextSyncManager newInstance(Context context) {
    return new WatchNextSyncManager(context);
  }
}
