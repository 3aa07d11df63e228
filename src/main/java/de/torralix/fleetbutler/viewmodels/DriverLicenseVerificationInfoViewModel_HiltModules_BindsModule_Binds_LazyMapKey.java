/*
 * Supplies DriverLicenseVerificationInfoViewModel's full class name as a lazy string map key.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The lazy map key of DriverLicenseVerificationInfoViewModel_HiltModules.BindsModule, in the shape dagger-compiler makes
 * beside a module it compiles.
 */
@IdentifierNameString
public final class DriverLicenseVerificationInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static DriverLicenseVerificationInfoViewModel keepFieldType;

  /**
   * Has to stay equal to the class's full name, and a shrinker rewrites it whenever it renames
   * DriverLicenseVerificationInfoViewModel.
   */
  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel";
}
