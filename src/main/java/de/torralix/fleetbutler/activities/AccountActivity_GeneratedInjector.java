/*
 * Injection method that ActivityC implements to fill an AccountActivity's dependencies.
 */
package de.torralix.fleetbutler.activities;

public interface AccountActivity_GeneratedInjector {
  void injectAccountActivity(AccountActivity accountActivity);
}
