/*
 * Keeps the DetailViewModel map key as a string, together with a field declared with that class.
 */
package app.evnolin.streamer.feature.catalog;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.catalog.DetailViewModel";
}
