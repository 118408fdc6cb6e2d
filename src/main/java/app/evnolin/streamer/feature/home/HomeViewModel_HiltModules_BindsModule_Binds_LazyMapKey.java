/*
 * Holds the class name used as HomeViewModel's map key for the binds entry.
 */
package app.evnolin.streamer.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.home.HomeViewModel";
}
