/*
 * Supplies BookingFilterSettingsViewModel's full class name as a string map key.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The lazy map key of BookingFilterSettingsViewModel_HiltModules.KeyModule, in the shape dagger-compiler makes
 * beside a module it compiles.
 */
@IdentifierNameString
public final class BookingFilterSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static BookingFilterSettingsViewModel keepFieldType;

  /**
   * A shrinker that renames the class also rewrites this string, since the class annotation marks
   * the string as a class name.
   */
  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel";
}
