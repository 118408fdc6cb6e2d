/*
 * Registers AuthViewModel in the Hilt view-model maps. BindsModule adds it to the map of ViewModel
 * bindings under its class key, and KeyModule adds a matching true entry under that same key.
 */
package app.evnolin.streamer.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @SuppressWarnings("unchecked")
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
