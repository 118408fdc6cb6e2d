/*
 * Builds WatchActivityTracker objects, which need no dependencies.
 */
package app.evnolin.streamer.core.playback;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WatchActivityTracker_Factory implements Factory<WatchActivityTracker> {
  @Override
  public WatchActivityTracker get() {
    return newInstance();
  }

  public static WatchActivityTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WatchActivityTracker newInstance() {
    return new WatchActivityTracker();
  }

  // The holder class defers creating the single stateless factory until create first runs. Class
  // initialization makes that one-time step thread-safe without locking.
  private static final class InstanceHolder {
    static final WatchActivityTracker_Factory INSTANCE = new WatchActivityTracker_Factory();
  }
}
