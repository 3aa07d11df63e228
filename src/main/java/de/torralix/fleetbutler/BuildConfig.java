package de.torralix.fleetbutler;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "at.citywheel.sharing.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citywheelProduction";
  public static final int VERSION_CODE = 995;
  public static final String VERSION_NAME = "3.5.4";
  public static final String HOST_URL = "https://portal.fleet-sharing.example";
  public static final String REMOTE_DEBUG_HOST_URL = "https://api.remote-log.example";
  public static final int AUTHENTICATION_INVALIDATION_MINUTES = 15;
  public static final int PIN_INVALIDATION_MINUTES = 15;
  public static final int ALLOWED_INCORRECT_PIN_ATTEMPTS = 5;
  public static final float MAP_MARKERS_SHOW_ICON_ZOOM_LEVEL = 14f;
  public static final boolean USE_PRODUCTION_BACKEND = true;
  public static final String FLAVOR_customer = "citywheel";
  public static final String FLAVOR_endpoint = "production";
}
