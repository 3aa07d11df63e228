/*
 * Declares the one method through which the dependency component fills a FavoritesFragment;
 * Hilt_FavoritesFragment.inject casts its component to this type to call it.
 */
package de.torralix.fleetbutler.fragments;

/**
 * Injection entry point that fills the dependencies of a FavoritesFragment instance.
 */
public interface FavoritesFragment_GeneratedInjector {
  void injectFavoritesFragment(FavoritesFragment favoritesFragment);
}
