/*
 * Holds the class name used as LiveAndPlaylistsViewModel's map key for the binds entry.
 */
package app.evnolin.streamer.feature.live;

public final class LiveAndPlaylistsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LiveAndPlaylistsViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel";
}
