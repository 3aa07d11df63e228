/*
 * Declares the one call through which an injecting component fills the dependencies of a
 * ChooseTimeRangeModalActivity.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a ChooseTimeRangeModalActivity instance.
 */
public interface ChooseTimeRangeModalActivity_GeneratedInjector {
  void injectChooseTimeRangeModalActivity(ChooseTimeRangeModalActivity chooseTimeRangeModalActivity);
}
