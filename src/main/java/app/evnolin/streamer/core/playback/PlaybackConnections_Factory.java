/*
 * Builds PlaybackConnections with no inputs. Because the factory holds no state, create returns
 * one shared factory, while get and newInstance still construct a new PlaybackConnections on every
 * call.
 */
package app.evnolin.streamer.core.playback;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlaybackConnections_Factory implements Factory<PlaybackConnections> {
  @Override
  public PlaybackConnections get() {
    return newInstance();
  }

  public static PlaybackConnections_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackConnections newInstance() {
    return new PlaybackConnections();
  }

  private static final class InstanceHolder {
    static final PlaybackConnections_Factory INSTANCE = new PlaybackConnections_Factory();
  }
}
