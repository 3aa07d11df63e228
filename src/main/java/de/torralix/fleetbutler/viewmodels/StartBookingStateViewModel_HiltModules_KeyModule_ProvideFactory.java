/*
 * Exposes KeyModule.provide as a Factory<Boolean>: create hands out one shared instance, and get
 * delegates to the static provide.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StartBookingStateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds the single instance on first use of create, relying on JVM class
   * initialization for thread safety.
   */
  private static final class InstanceHolder {
    private static final StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StartBookingStateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
