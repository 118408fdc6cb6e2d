/*
 * Holds the class name used as LiveAndPlaylistsViewModel's map key for the KeyModule entry.
 */
package app.evnolin.streamer.feature.live;

public final class LiveAndPlaylistsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LiveAndPlaylistsViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel";
}
