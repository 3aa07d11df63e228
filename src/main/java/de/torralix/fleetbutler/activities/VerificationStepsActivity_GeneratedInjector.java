/*
 * Declares the one method through which a VerificationStepsActivity receives its injected
 * dependencies.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a VerificationStepsActivity instance.
 */
public interface VerificationStepsActivity_GeneratedInjector {
  void injectVerificationStepsActivity(VerificationStepsActivity verificationStepsActivity);
}
