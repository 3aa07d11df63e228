/*
 * Declares the single member-injection entry point. Hilt_FleetbutlerApplication casts the
 * application component to this interface and calls it once.
 */
package de.torralix.fleetbutler;

/**
 * Implemented by SingletonC so the framework can inject the FleetbutlerApplication instance.
 */
public interface FleetbutlerApplication_GeneratedInjector {
  void injectFleetbutlerApplication(FleetbutlerApplication fleetbutlerApplication);
}
