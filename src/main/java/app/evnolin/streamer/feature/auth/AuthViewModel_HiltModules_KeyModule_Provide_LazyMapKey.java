/*
 * Names AuthViewModel as a string key for the KeyModule map entry, alongside a field of that type.
 */
package app.evnolin.streamer.feature.auth;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.auth.AuthViewModel";
}
