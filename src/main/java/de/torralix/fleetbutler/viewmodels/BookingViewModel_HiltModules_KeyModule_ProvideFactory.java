/*
 * Wraps BookingViewModel's KeyModule.provide as a Dagger Factory<Boolean>. create always hands out
 * the same lazily built instance, and get returns the boxed true.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class BookingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BookingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BookingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BookingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
