/*
 * Holds the string form of the AuthViewModel map key, plus a field typed by that class.
 */
package app.evnolin.streamer.feature.auth;

@SuppressWarnings({
    "KotlinInternal",
    "unchecked"
})
public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "app.evnolin.streamer.feature.auth.AuthViewModel";
}
