/*
 * Declares one method that takes a BookingFilterSettingsFragment instance for injection.
 */
package de.torralix.fleetbutler.fragments;

public interface BookingFilterSettingsFragment_GeneratedInjector {
  void injectBookingFilterSettingsFragment(BookingFilterSettingsFragment bookingFilterSettingsFragment);
}
