/*
 * Exposes KeyModule's constant true map value as a Factory of Boolean. create always returns one
 * shared instance, and get boxes the result of provide, which defers to KeyModule.provide.
 */
package app.evnolin.streamer.feature.catalog;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VodDiscoverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodDiscoverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodDiscoverViewModel_HiltModules.KeyModule.provide();
  }

  // Initialized on the first call to create.
  private static final class InstanceHolder {
    static final VodDiscoverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodDiscoverViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
