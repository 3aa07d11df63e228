/*
 * Base class that attaches a Hilt fragment component to FavoritesFragment. onAttach builds a
 * context wrapper via FragmentComponentManager and then injects the fragment once through
 * FavoritesFragment_GeneratedInjector. The component manager is created lazily on the first
 * generatedComponent call. getContext and onGetLayoutInflater expose the wrapped context, so
 * inflated views and lookups resolve against the fragment component. The default view model
 * factory is routed through Hilt. inject casts this to FavoritesFragment without a check, so
 * FavoritesFragment must be the subclass.
 */
package de.torralix.fleetbutler.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Written by hand in the shape Hilt generates for an @AndroidEntryPoint fragment. */
public abstract class Hilt_FavoritesFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * Built once on the first attach or getContext call and reused afterwards.
   */
  private ContextWrapper componentContext;
  /**
   * Taken from the first context at the same moment the wrapper is built.
   */
  private boolean disableGetContextFix;
  private volatile FragmentComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  /**
   * Keeps dependencies from being injected a second time when the fragment attaches again.
   */
  private boolean injected = false;

  /**
   * Package-private, so only subclasses in this package can extend it.
   */
  Hilt_FavoritesFragment() {
    super();
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    // Called after the wrapper is set up, so injected members already see the wrapped context.
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Detached fragments return null unless the flag disables this check, in which case the old
    // wrapper is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get the wrapped context, so they can reach the component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // The volatile field with a lock and a second check ensures a single manager even under
    // concurrent calls.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // Set first, so a nested call cannot inject again.
      injected = true;
      ((FavoritesFragment_GeneratedInjector) this.generatedComponent()).injectFavoritesFragment(UnsafeCasts.<FavoritesFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
