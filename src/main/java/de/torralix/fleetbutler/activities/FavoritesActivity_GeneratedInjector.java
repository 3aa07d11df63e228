/*
 * Hilt_FavoritesActivity casts its component to this type to inject a FavoritesActivity's members.
 */
package de.torralix.fleetbutler.activities;

/**
 * Implemented by ActivityC so the framework can inject a FavoritesActivity instance.
 */
public interface FavoritesActivity_GeneratedInjector {
  void injectFavoritesActivity(FavoritesActivity favoritesActivity);
}
