/*
 * Holds the class name used as SettingsViewModel's map key for the KeyModule entry.
 */
package app.evnolin.streamer.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.settings.SettingsViewModel";
}
