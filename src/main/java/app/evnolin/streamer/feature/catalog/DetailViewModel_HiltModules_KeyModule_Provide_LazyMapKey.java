/*
 * String key naming DetailViewModel for the KeyModule map entry, kept with a field of that type.
 */
package app.evnolin.streamer.feature.catalog;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.catalog.DetailViewModel";
}
