/*
 * Exposes KeyModule.provide as a Factory<Boolean>: create hands out one shared instance, and get
 * delegates to the static provide.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class VerificationStepsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VerificationStepsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerificationStepsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds the single instance on first use of create, relying on JVM class
   * initialization for thread safety.
   */
  private static final class InstanceHolder {
    private static final VerificationStepsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerificationStepsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
