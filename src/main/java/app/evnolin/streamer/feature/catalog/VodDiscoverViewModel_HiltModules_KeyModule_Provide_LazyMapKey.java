/*
 * String key naming VodDiscoverViewModel for the KeyModule map entry, paired with a field typed by
 * that class.
 */
package app.evnolin.streamer.feature.catalog;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class VodDiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VodDiscoverViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.catalog.VodDiscoverViewModel";
}
