/*
 * Supplies the KeyModule map value for LiveAndPlaylistsViewModel as a Factory<Boolean>. create
 * always returns one shared instance, and get boxes the true returned by KeyModule.provide.
 */
package app.evnolin.streamer.feature.live;

import dagger.internal.Factory;

public final class LiveAndPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveAndPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveAndPlaylistsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class builds the single instance only when create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final LiveAndPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveAndPlaylistsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
