package com.callebex.sdk.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.callback.EnableKeyListener;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.response.SdkKey;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.listener.AuthListener;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.core.listener.NfcReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.query.KeyFinder;
import com.callebex.sdk.nfc.NfcController;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This {@code CalleBexService} class is a {@link Service}, therefore it can be started
 * with an intent.
 */
@SuppressWarnings("ALL")
public class CalleBexService extends Service
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    BleEventListener,
    AuthListener {

  /** Shared counters updated across the class's control flow. */
  static int flowCounter;
  static int flowToggle;

    Api mApi;
  private NfcReceiver nfcReceiver;
  /**
   * Handler using this service's {@link Looper#getMainLooper()}, allowing all background
   * callbacks to be run on UI thread
   */
    Handler mainThread = new Handler(Looper.getMainLooper());

  /**
   * Hashmap of callbacks to be returned when different NFC event occurred
   */
  private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
  /** The actual key stored to be used by the application */
    Key mUsedKey;

    /**
     * Source of a log message.
     */
    enum LogSource { CSM, EXTERNAL, INTERNAL }

    /**
     * Executor in a single thread allowing database processes to be run one by one
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

  /**
   * Start listening to NFC events.
   *
   * @param id an unique integer to identify a callback if you need to stop listening
   * to events.
   * @param callback is the callback to be run when an event occurred.
   * @return {@code false} if an error occurred,
   * {@code true} otherwise.
   *
   * @see NfcEventCallback
   */
  protected boolean registerNfcEvent(int id, NfcEventCallback callback) {
    // NfcException from the feature check is caught below, so every failure path returns false
    // instead of throwing.
    try {
      if (!isDeviceSupportNfc()) {
        throw new NfcException("Device does not support NFC",
            NfcError.FEATURE_NOT_AVAILABLE);
      }
      // The NFC support check runs before the null check, so a null callback on a device without
      // NFC logs the NFC error rather than this one.
      if (callback == null) {
        OtaLogger.log(Log.ERROR, "CalleBexService", "NfcEventCallback can not be null");
        return false;
      }
      // Registering an id that is already used replaces the earlier callback, and only a warning
      // is logged.
      if (mNfcEventCallback.get(id) != null) {
        OtaLogger.log(Log.WARN, "CalleBexService", "register NFC Event on an existing one");
      }
      OtaLogger.log(Log.DEBUG, "CalleBexService", "register NFC listener with id " + id);
      mNfcEventCallback.put(id, callback);
    } catch (NfcException nfcE) {
      OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register NFC listener because: " +
          nfcE.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Stop listening to NFC events.
   *
   * @param id is the integer you provided when calling the {@code
   * registerNfcEvent(int id, NfcEventCallback callback)} method.
   * @return {@code true} if the {@code id} was registered on this service.
   *
   * @see NfcEventCallback
   */
  protected boolean unregisterNfcEvent(int id) {
    // A lookup that finds no value means the id is absent, because registerNfcEvent never stores a
    // null callback.
    if (mNfcEventCallback.get(id) != null) {
      OtaLogger.log(Log.DEBUG, "CalleBexService", "Unregister NFC listener with id " + id);
      return mNfcEventCallback.remove(id) != null;
    } else {
      OtaLogger.log(Log.ERROR, "CalleBexService", "No NFC listener registered with the id " + id);
      return false;
    }
  }

  /**
     * Set the device access values directly. Only available in debug mode.
     *
     * @param accessId is the access id to set
     * @param token is the access token to set
     */
   protected void debugSetAccessDevice(String accessId, String token) {
       // The access values are set only in debug mode. In release mode the call is logged and
       // ignored.
       if (!OtaLogger.isInDebugMode()) {
           OtaLogger
               .log(Log.ERROR, "CalleBexService", "Not available in release mode, " +
                   "use CalleBexApplication#setDebugMode(boolean) to change this" +
                   " for debugging purposes");
           return;
       }
       OtaLogger.log(Log.WARN, "CalleBexService", "Only available for debugging purposes, " +
           "do not forget to remove when releasing");
       getSecurityManager().setDebugAccess(accessId, token);
   }

  protected void getLocalKeys(final DataLoader<List<OtaKey>> dataLoader) {
      if(!getSecurityManager().isSdkAuthenticated()) {
         throw new CoreException("The SDK is not authenticated.");
      }
            // Only the list query runs on databaseExecutor; dataLoader.load is called on that
            // background thread, not on the main thread. The authentication check runs twice, once
            // here on the caller's thread and again inside getLocalKeys() on the executor.
            databaseExecutor.execute( () -> dataLoader.load(getLocalKeys()));

  }

  /**
   * This throws CoreException when the SDK is not authenticated. The query reads every stored Key
   * row, not only the used one.
   */
  protected List<OtaKey> getLocalKeys() {
      if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
      }
      return VehicleDataConverter.convertKeys(new Select().from(Key.class).execute());
  }

  protected boolean isAuthenticated() {
      return getSecurityManager().isSdkAuthenticated();
  }

  private List<EventValue> getLastNfcEvents() {

        // A new NfcController is created on every call, so nothing is cached between reads of
        // events.
        return new NfcController(getApplicationContext()).getEvents();

  }

  private Synthesis getLastNfcVehicleData() {

    // Like getLastNfcEvents, each call builds its own NfcController from the application context.
    return new NfcController(getApplicationContext()).getVehicleData();

  }

  protected OtaKey getUsedKey() {
    // The used key is loaded from the database only while mUsedKey is null. Later calls return the
    // cached Key until setUsedKey replaces it, and a null result here is looked up again on the
    // next call.
    if (mUsedKey == null) {
      mUsedKey = KeyFinder.findUsedKey();
    }
    return VehicleDataConverter.convertKey(mUsedKey);
  }


    final void setUsedKey(Key keyId) {
        mUsedKey = keyId;
        // nfcReceiver is notified only when it is set, and it also receives a null key. The cached
        // key is assigned before the notification, so getUsedKey() called from onKeyChanged
        // already returns the new key.
        if(nfcReceiver != null) {
          nfcReceiver.onKeyChanged(keyId);
        }
    }

    /**
     * Create keys from a {@code OtaKeyRequest} and send the request to the backend.
     *
     * @param keyRequest is the {@code OtaKeyRequest} describing the keys to create
     * @param callback is the {@code CreateKeyCallback} to notify the user of success/failure
     */
    protected void createKey(final OtaKeyRequest keyRequest, final CreateKeyCallback callback) {
        // The authentication check comes first, so an unauthenticated call throws CoreException
        // even when keyRequest is null.
        if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
        }
        // A null request and an invalid request throw different IllegalArgumentException messages
        // so that callers can tell them apart. The backend is called only for a valid request.
        if (keyRequest != null && keyRequest.isValid()) {
            mApi.createKey(new SdkKeyRequest(keyRequest), new com.callebex.sdk.api.callback.CreateKeyCallback() {
                        @Override
                        public void onKeyCreated(List<SdkKey> sdkKeys) {
                            if (callback != null) {
                                // Success does not pass the returned sdkKeys on. The local keys
                                // are read again when the posted runnable runs on the main thread,
                                // which puts a database read on the UI thread. That read throws
                                // CoreException if the SDK was reset before the runnable ran.
                                Runnable runnable = () -> callback.onKeyCreated(getLocalKeys());
                                mainThread.post(runnable);
                            }
                        }

                        @Override
                        public void onFailure(final HttpStatus status,  final ApiCode errorCode) {
                          dispatchApiFailure(callback, status, errorCode);
                        }
                    });

        } else if (keyRequest == null) {
            throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
        } else {
            throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
        }
    }

    /**
     * Reset the SDK values when the access is refused, then report the failure on the
     * main thread.
     */
    final void dispatchApiFailure(final ApiErrorCallback callback, final HttpStatus status,
                                  final ApiCode code) {
        // Only these two codes clear the SDK values, and the reset runs before the callback is
        // posted. A listener that checks isAuthenticated() in onApiError therefore already sees
        // the reset state.
        if (code == ApiCode.ACCESS_DENIED || code == ApiCode.ERROR_INVALID_AUTH_API_KEY) {
            resetSdkValues();
        }
        if (callback != null) {
            // The callback runs on the main looper, so onApiError never runs on the thread that
            // delivered the failure.
            mainThread.post(() -> callback.onApiError(status, code));
        }
    }

    protected void generateVirtualKeys(OtaKeyRequest keyRequest, final GenerateTokensCallback callback) {
        if (!getSecurityManager().isSdkAuthenticated()) {
          throw new CoreException("The SDK is not authenticated.");
        }
        if (keyRequest != null && keyRequest.isValid()) {
            mApi.generateTokens(new SdkKeyRequest(keyRequest), new com.callebex.sdk.api.callback.GenerateTokensCallback() {
                @Override
                public void onTokensGenerated(List<SdkKey> sdkKeys) {
                    if (callback != null) {
                        Runnable runnable = () -> {
                        // The keys from the backend are passed on exactly as received. Unlike
                        // createKey, this does not reread the local database.
                        callback.onTokensGenerated(sdkKeys);
                    };
                    mainThread.post(runnable);
                    }
                }

                @Override
                public void onFailure(final HttpStatus status, final ApiCode errorCode) {
                  dispatchApiFailure(callback, status, errorCode);
                }
            });

        } else if (keyRequest == null) {
            throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
        } else {
            throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
        }
    }

  protected void enableKey(final OtaKeyRequest sdkKeyRequest, final EnableKeyCallback callback) {
    if(!getSecurityManager().isSdkAuthenticated()) {
         throw new CoreException("The SDK is not authenticated.");
       }
      if (sdkKeyRequest != null && sdkKeyRequest.isValid()) {
          mApi.enableKey(new SdkKeyRequest(sdkKeyRequest), new EnableKeyListener() {
              @Override
              public void onSuccess(final int nbSuccess, final int nbError) {
                  if (callback != null) {
                      mainThread.post(new Runnable() {
                          @Override
                          public void run() {

                              callback.onSuccess(nbSuccess, nbError);
                          }
                      });
                  }
              }

              @Override
              public void onFailure(final HttpStatus status, final ApiCode code) {
                  dispatchApiFailure(callback, status, code);

              }
          });
      } else if(sdkKeyRequest == null) {
          throw new IllegalArgumentException("OtaKeyRequest object cannot be null");
      } else {
          throw new IllegalArgumentException("OtaKeyRequest has missing mandatory fields");
      }
  }

  /**
   * Implementations provide execute(), and this class says nothing about which thread it runs on.
   */
  public abstract static class PendingTask {
        public abstract void execute();
    }
}
