/*
 * Holds the two camera-screen navigation arguments, a QR-scan flag and an info text, in one map
 * keyed by their bundle names. Instances come from a Bundle or a SavedStateHandle, where each
 * missing key is filled with its default (false or ""), or from the Builder. toBundle and
 * toSavedStateHandle write the same keys back with the same defaults, so a round trip keeps both
 * values. equals, hashCode and toString all read through the two getters.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CameraFragmentArgs implements NavArgs {
  /**
   * Keys are the literal argument names; values are a Boolean for "feature_qr_code_scan" and a
   * String (possibly null) for "info_text". Both factory methods always put both keys.
   */
  private final HashMap arguments = new HashMap();

  private CameraFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private CameraFragmentArgs(HashMap argumentsMap) {
    // putAll copies the entries, so later puts on the Builder's map do not reach an already built
    // instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromBundle(Bundle bundle) {
    CameraFragmentArgs __result = new CameraFragmentArgs();
    // Sets this class's loader on the bundle before it is read, so any parcelled values can be
    // resolved.
    bundle.setClassLoader(CameraFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan;
      featureQrCodeScan = bundle.getBoolean("feature_qr_code_scan");
      __result.arguments.put("feature_qr_code_scan", featureQrCodeScan);
    } else {
      // An absent key becomes false; an explicitly stored value is kept as read.
      __result.arguments.put("feature_qr_code_scan", false);
    }
    if (bundle.containsKey("info_text")) {
      String infoText;
      infoText = bundle.getString("info_text");
      __result.arguments.put("info_text", infoText);
    } else {
      // An absent text becomes ""; a key present with a null value stays null.
      __result.arguments.put("info_text", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    CameraFragmentArgs __result = new CameraFragmentArgs();
    if (savedStateHandle.contains("feature_qr_code_scan")) {
      boolean featureQrCodeScan;
      // The cast unboxes the stored object, so the stored value has to be a Boolean.
      featureQrCodeScan = (boolean)savedStateHandle.get("feature_qr_code_scan");
      __result.arguments.put("feature_qr_code_scan", featureQrCodeScan);
    } else {
      __result.arguments.put("feature_qr_code_scan", false);
    }
    if (savedStateHandle.contains("info_text")) {
      String infoText;
      infoText = (String)savedStateHandle.get("info_text");
      __result.arguments.put("info_text", infoText);
    } else {
      __result.arguments.put("info_text", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getFeatureQrCodeScan() {
    return (boolean) arguments.get("feature_qr_code_scan");
  }

  @SuppressWarnings("unchecked")
  public String getInfoText() {
    return (String) arguments.get("info_text");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes defaults for absent keys the same way fromBundle reads them, so
    // fromBundle(args.toBundle()) gives equal values.
    if (arguments.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan = (boolean) arguments.get("feature_qr_code_scan");
      __result.putBoolean("feature_qr_code_scan", featureQrCodeScan);
    } else {
      __result.putBoolean("feature_qr_code_scan", false);
    }
    if (arguments.containsKey("info_text")) {
      String infoText = (String) arguments.get("info_text");
      __result.putString("info_text", infoText);
    } else {
      __result.putString("info_text", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("feature_qr_code_scan")) {
      boolean featureQrCodeScan = (boolean) arguments.get("feature_qr_code_scan");
      __result.set("feature_qr_code_scan", featureQrCodeScan);
    } else {
      __result.set("feature_qr_code_scan", false);
    }
    if (arguments.containsKey("info_text")) {
      String infoText = (String) arguments.get("info_text");
      __result.set("info_text", infoText);
    } else {
      __result.set("info_text", "");
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CameraFragmentArgs that = (CameraFragmentArgs) object;
    // Key presence is compared first, then the values; the text comparison treats two nulls as
    // equal.
    if (arguments.containsKey("feature_qr_code_scan") != that.arguments.containsKey("feature_qr_code_scan")) {
      return false;
    }
    if (getFeatureQrCodeScan() != that.getFeatureQrCodeScan()) {
      return false;
    }
    if (arguments.containsKey("info_text") != that.arguments.containsKey("info_text")) {
      return false;
    }
    if (getInfoText() != null ? !getInfoText().equals(that.getInfoText()) : that.getInfoText() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: flag true and text null gives 31*1+1 = 32, then 31*32+0 = 992.
    result = 31 * result + (getFeatureQrCodeScan() ? 1 : 0);
    result = 31 * result + (getInfoText() != null ? getInfoText().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CameraFragmentArgs{"
        + "featureQrCodeScan=" + getFeatureQrCodeScan()
        + ", infoText=" + getInfoText()
        + "}";
  }

  /**
   * Fluent builder over its own map; the copy constructor takes the original's entries, so setters
   * change only the copy.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(CameraFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public CameraFragmentArgs build() {
      // The constructor copies the map, so the builder can keep being changed and reused after
      // build.
      CameraFragmentArgs result = new CameraFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    public Builder setFeatureQrCodeScan(boolean featureQrCodeScan) {
      this.arguments.put("feature_qr_code_scan", featureQrCodeScan);
      return this;
    }

    @SuppressWarnings("unchecked")
    public Builder setInfoText(String infoText) {
      // A null text is stored as given; equals and hashCode both accept null here.
      this.arguments.put("info_text", infoText);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getFeatureQrCodeScan() {
      return (boolean) arguments.get("feature_qr_code_scan");
    }

    @SuppressWarnings("unchecked")
    public String getInfoText() {
      return (String) arguments.get("info_text");
    }
  }
}
