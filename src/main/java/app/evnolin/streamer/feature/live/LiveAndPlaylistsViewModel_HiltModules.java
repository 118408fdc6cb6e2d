/*
 * Registers LiveAndPlaylistsViewModel in two Dagger multibinding maps keyed lazily by its class:
 * BindsModule maps the key to the injected instance as a ViewModel, and KeyModule maps the same
 * key to true.
 */
package app.evnolin.streamer.feature.live;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LiveAndPlaylistsViewModel_HiltModules {
  private LiveAndPlaylistsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @LazyClassKey(LiveAndPlaylistsViewModel.class)
    @Binds
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel binds(LiveAndPlaylistsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @LazyClassKey(LiveAndPlaylistsViewModel.class)
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
