/*
 * Builds the navigation action from the camera screen to the image preview, carrying the captured
 * image path as the image_path argument.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.torralix.fleetbutler.R;

/**
 * The actions leaving the camera destination of the image capture graph.
 */
public class CameraFragmentDirections {
  private CameraFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCameraToImagePreview(@NonNull String imagePath) {
    // Java callers can ignore the annotation, so a null path is rejected here before any action
    // exists.
    if (imagePath == null) {
      throw new IllegalArgumentException("Argument \"image_path\" is marked as non-null but was passed a null value.");
    }
    return new NavDirections() {
      @Override
      public int getActionId() {
        return R.id.action_camera_to_image_preview;
      }

      @NonNull
      @Override
      public Bundle getArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("image_path", imagePath);
        return arguments;
      }
    };
  }
}
