// Stand-in for the Google Places SDK: how the autocomplete screen is shown.
package com.google.android.libraries.places.widget.model;

/**
 * Only OVERLAY here; the real enum also has FULLSCREEN.
 */
public enum AutocompleteActivityMode { OVERLAY }
