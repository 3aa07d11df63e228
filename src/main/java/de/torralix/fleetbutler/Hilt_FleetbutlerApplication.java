/*
 * Makes the application the holder of its Hilt singleton component. The component is built lazily
 * from a supplier bound to this application's context, and onCreate injects the application's own
 * fields before BaseApplication's onCreate runs. @CallSuper obliges overriding onCreate methods to
 * call through, which keeps that order.
 */
package de.torralix.fleetbutler;

import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Written by hand in the shape Hilt generates for the @HiltAndroidApp application. */
public abstract class Hilt_FleetbutlerApplication extends BaseApplication implements GeneratedComponentManagerHolder {
  /**
   * Guards hiltInternalInject, so the application is injected at most once even if the method is
   * called again.
   */
  private boolean injected = false;

  /**
   * The supplier runs when the manager first needs the component, building the singleton component
   * with this application as its context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerFleetbutlerApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_FleetbutlerApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so injected fields are ready for anything
    // BaseApplication does during creation.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((FleetbutlerApplication_GeneratedInjector) generatedComponent()).injectFleetbutlerApplication(UnsafeCasts.<FleetbutlerApplication>unsafeCast(this));
    }
  }
}
