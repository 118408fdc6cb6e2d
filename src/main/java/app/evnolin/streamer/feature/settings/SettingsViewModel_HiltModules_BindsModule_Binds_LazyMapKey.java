/*
 * Holds the class name used as SettingsViewModel's map key for the binds entry.
 */
package app.evnolin.streamer.feature.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.settings.SettingsViewModel";
}
