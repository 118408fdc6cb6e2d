/*
 * Registers DetailViewModel with Hilt's view-model lookup. BindsModule places the view model in
 * the ViewModel map keyed by its class, and KeyModule places a true value in a second map under
 * the identical key.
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

public final class DetailViewModel_HiltModules {
  private DetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DetailViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DetailViewModel.class)
    @SuppressWarnings("unchecked")
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
