/*
 * Adapts DriverLicenseVerificationInfoViewModel's KeyModule.provide to Dagger's Factory<Boolean>.
 * create returns a single instance held in InstanceHolder and created on first use; get returns
 * provide's constant true, boxed.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DriverLicenseVerificationInfoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loading the holder class on the first create call is what builds the instance.
   */
  private static final class InstanceHolder {
    private static final DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverLicenseVerificationInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
