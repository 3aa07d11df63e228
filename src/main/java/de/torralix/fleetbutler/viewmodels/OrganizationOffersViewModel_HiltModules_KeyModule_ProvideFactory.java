/*
 * Adapts OrganizationOffersViewModel's KeyModule.provide to Dagger's Factory<Boolean>. create
 * returns one instance that InstanceHolder builds on first use, and get returns the boxed true.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class OrganizationOffersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OrganizationOffersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to KeyModule, so both paths yield the same constant.
   */
  public static boolean provide() {
    return OrganizationOffersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OrganizationOffersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OrganizationOffersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
