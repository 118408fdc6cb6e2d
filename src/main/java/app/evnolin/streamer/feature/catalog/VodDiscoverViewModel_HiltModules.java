/*
 * Adds VodDiscoverViewModel to Hilt's view-model maps. BindsModule binds the view model into the
 * ViewModel map under its class key, and KeyModule puts a constant true entry under that same key
 * in a separate map.
 */
package app.evnolin.streamer.feature.catalog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodDiscoverViewModel_HiltModules {
  private VodDiscoverViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VodDiscoverViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VodDiscoverViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VodDiscoverViewModel.class)
    @SuppressWarnings("unchecked")
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
