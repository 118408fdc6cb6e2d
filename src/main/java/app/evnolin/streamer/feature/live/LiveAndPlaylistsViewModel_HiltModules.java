/*
 * Registers LiveAndPlaylistsViewModel in two Dagger multibinding maps keyed lazily by its class:
 * BindsModule maps the key to the injected instance as a ViewModel, and KeyModule maps the same
 * key to true.
 */
package app.evnolin.streamer.feature.live;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LiveAndPlaylistsViewModel_HiltModules {
  private LiveAndPlaylistsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @LazyClassKey(LiveAndPlaylistsViewModel.class)
    @Binds
    @IntoMap
    public abstract ViewModel binds(LiveAndPlaylistsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @LazyClassKey(LiveAndPlaylistsViewModel.class)
    @Provides
    @IntoMap
    public static boolean provide() {
      return true;
    }
  }
}
