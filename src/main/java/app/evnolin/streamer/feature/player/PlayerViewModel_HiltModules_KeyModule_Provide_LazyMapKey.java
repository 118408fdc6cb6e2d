/*
 * Holds the class name used as PlayerViewModel's map key for the KeyModule entry.
 */
package app.evnolin.streamer.feature.player;

public final class PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PlayerViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.player.PlayerViewModel";
}
