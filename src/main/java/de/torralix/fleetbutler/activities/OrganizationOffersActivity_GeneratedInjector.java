/*
 * Declares the single method through which the component injects an OrganizationOffersActivity.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a OrganizationOffersActivity instance.
 */
public interface OrganizationOffersActivity_GeneratedInjector {
  void injectOrganizationOffersActivity(OrganizationOffersActivity organizationOffersActivity);
}
