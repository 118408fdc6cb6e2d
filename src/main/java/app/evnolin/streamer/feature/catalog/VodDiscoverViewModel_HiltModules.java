/*
 * Adds VodDiscoverViewModel to Hilt's view-model maps. BindsModule binds the view model into the
 * ViewModel map under its class key, and KeyModule puts a constant true entry under that same key
 * in a separate map.
 */
package app.evnolin.streamer.feature.catalog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodDiscoverViewModel_HiltModules {
  private VodDiscoverViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VodDiscoverViewModel.class)
    public abstract ViewModel binds(VodDiscoverViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VodDiscoverViewModel.class)
    @SuppressWarnings("unchecked")
    public static boolean provide() {
      return true;
    }
  }
}
