/*
 * Declares the single method through which a BookingFilterSettingsActivity instance receives its
 * injected dependencies.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a BookingFilterSettingsActivity instance.
 */
public interface BookingFilterSettingsActivity_GeneratedInjector {
  void injectBookingFilterSettingsActivity(BookingFilterSettingsActivity bookingFilterSettingsActivity);
}
