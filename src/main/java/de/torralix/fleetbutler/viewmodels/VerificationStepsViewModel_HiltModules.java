/*
 * Registers VerificationStepsViewModel with Hilt's view-model multibindings: one module binds the
 * instance into a map under a lazy class key, and the other adds that same class key to a key set
 * of registered view models.
 */
package de.torralix.fleetbutler.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerificationStepsViewModel_HiltModules {
  private VerificationStepsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds lets the map entry reuse whatever already constructs VerificationStepsViewModel, with
     * no extra factory method.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VerificationStepsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VerificationStepsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key set only records which classes are registered, so the map value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VerificationStepsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
       return true;
    }
  }
}
