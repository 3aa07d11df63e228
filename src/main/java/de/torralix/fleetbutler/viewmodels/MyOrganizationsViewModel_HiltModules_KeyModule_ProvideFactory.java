/*
 * Wraps MyOrganizationsViewModel's KeyModule.provide as a Dagger Factory<Boolean>. create returns
 * one shared instance, and get boxes the true that provide returns.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Forwards to KeyModule without keeping any state.
   */
  public static boolean provide() {
    return MyOrganizationsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyOrganizationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
