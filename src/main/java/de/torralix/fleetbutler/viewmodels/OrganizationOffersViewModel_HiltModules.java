/*
 * Registers OrganizationOffersViewModel with Hilt's view-model maps under a lazy class key.
 * KeyModule contributes a fixed true to the key set. BindsModule maps the injected instance to
 * ViewModel under that key.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OrganizationOffersViewModel_HiltModules {
  private OrganizationOffersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The entry's key is what records the class; the value never varies.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OrganizationOffersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OrganizationOffersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(OrganizationOffersViewModel vm);
  }
}
