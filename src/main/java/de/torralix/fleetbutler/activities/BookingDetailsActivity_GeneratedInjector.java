/*
 * Declares the single method through which a BookingDetailsActivity receives its injected
 * dependencies.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a BookingDetailsActivity instance.
 */
public interface BookingDetailsActivity_GeneratedInjector {
  void injectBookingDetailsActivity(BookingDetailsActivity bookingDetailsActivity);
}
