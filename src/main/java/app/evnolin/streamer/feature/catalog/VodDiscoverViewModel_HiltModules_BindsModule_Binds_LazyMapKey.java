/*
 * Carries the VodDiscoverViewModel map key as a string, plus a field typed by that view model
 * class.
 */
package app.evnolin.streamer.feature.catalog;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class VodDiscoverViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VodDiscoverViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.catalog.VodDiscoverViewModel";
}
