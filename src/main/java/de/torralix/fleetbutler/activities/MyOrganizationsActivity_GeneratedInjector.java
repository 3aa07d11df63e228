package de.torralix.fleetbutler.activities;

/**
 * Declares one method that receives a MyOrganizationsActivity to inject.
 */
public interface MyOrganizationsActivity_GeneratedInjector {
  void injectMyOrganizationsActivity(MyOrganizationsActivity myOrganizationsActivity);
}
