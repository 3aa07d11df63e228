/*
 * Declares the one method through which a StartBookingStateActivity receives its injected
 * dependencies.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a StartBookingStateActivity instance.
 */
public interface StartBookingStateActivity_GeneratedInjector {
  void injectStartBookingStateActivity(StartBookingStateActivity startBookingStateActivity);
}
