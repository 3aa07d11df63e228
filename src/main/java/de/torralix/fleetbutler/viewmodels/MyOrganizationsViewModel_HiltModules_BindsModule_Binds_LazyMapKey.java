/*
 * Supplies MyOrganizationsViewModel's full class name as a lazy string map key.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The lazy map key of MyOrganizationsViewModel_HiltModules.BindsModule, in the shape dagger-compiler makes
 * beside a module it compiles.
 */
@IdentifierNameString
public final class MyOrganizationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static MyOrganizationsViewModel keepFieldType;

  /**
   * Must equal the class's full name, and a shrinker rewrites it together with the class when
   * MyOrganizationsViewModel is renamed.
   */
  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel";
}
