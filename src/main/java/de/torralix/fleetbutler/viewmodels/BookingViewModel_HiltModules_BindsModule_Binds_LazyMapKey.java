/*
 * Supplies BookingViewModel's full class name as a lazy string map key.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The lazy map key of BookingViewModel_HiltModules.BindsModule, in the shape dagger-compiler makes
 * beside a module it compiles.
 */
@IdentifierNameString
public final class BookingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The field's type refers to BookingViewModel, so a shrinker keeps that class for as long as
   * this key exists.
   */
  @KeepFieldType
  static BookingViewModel keepFieldType;

  public static String lazyClassKeyName = "de.torralix.fleetbutler.viewmodels.BookingViewModel";
}
