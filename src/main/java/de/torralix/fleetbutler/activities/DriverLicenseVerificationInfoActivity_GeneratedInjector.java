/*
 * Declares the member-injection entry point that receives a DriverLicenseVerificationInfoActivity
 * instance.
 */
package de.torralix.fleetbutler.activities;

public interface DriverLicenseVerificationInfoActivity_GeneratedInjector {
  void injectDriverLicenseVerificationInfoActivity(DriverLicenseVerificationInfoActivity driverLicenseVerificationInfoActivity);
}
