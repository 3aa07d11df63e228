/*
 * Reads the required, non-null "image_path" argument from a navigation Bundle and exposes it
 * through getImagePath. fromBundle is the only way to build an instance, and it throws
 * IllegalArgumentException instead of returning an instance without a path.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Typed wrapper over the navigation argument "image_path", the required path of the image to
 * preview.
 */
public class ImagePreviewFragmentArgs implements NavArgs {
  private final String imagePath;

  private ImagePreviewFragmentArgs(String imagePath) {
    this.imagePath = imagePath;
  }

  public static ImagePreviewFragmentArgs fromBundle(Bundle bundle) {
    // The class loader is set before the first read, so the bundle's contents unparcel with the
    // app's loader.
    bundle.setClassLoader(ImagePreviewFragmentArgs.class.getClassLoader());
    if (!bundle.containsKey("image_path")) {
      throw new IllegalArgumentException("Required argument \"image_path\" is missing and does not have an android:defaultValue");
    }
    String imagePath = bundle.getString("image_path");
    // A key that is present but holds null is rejected as well.
    if (imagePath == null) {
      throw new IllegalArgumentException("Argument \"image_path\" is marked as non-null but was passed a null value.");
    }
    return new ImagePreviewFragmentArgs(imagePath);
  }

  public String getImagePath() {
    return imagePath;
  }
}
