/*
 * Exposes KeyModule.provide as a Dagger Factory<Boolean>. create returns one lazily created shared
 * instance, and get boxes the constant true that provide returns.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class BookingFilterSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BookingFilterSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to KeyModule, so the value changes only if that method changes.
   */
  public static boolean provide() {
    return BookingFilterSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BookingFilterSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookingFilterSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
