/*
 * Supplies VerificationStepsViewModel's full class name as a lazy string map key.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The lazy map key of VerificationStepsViewModel_HiltModules.BindsModule, in the shape dagger-compiler makes
 * beside a module it compiles.
 */
@IdentifierNameString
public final class VerificationStepsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static VerificationStepsViewModel keepFieldType;

  /**
   * Has to stay equal to the class's full name, and a shrinker rewrites it whenever it renames
   * VerificationStepsViewModel.
   */
  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel";
}
