/*
 * Declares the Dagger component tree for the application: a root singleton component with nested
 * subcomponents for retained activity state, activities, view models, fragments, views, views
 * inside fragments and services. A parent reaches each child through a small builder module. That
 * module names the child in its subcomponents and binds the child's Builder to the matching Hilt
 * builder interface, so Hilt's component managers can ask the parent for a generic builder and get
 * this one. The resulting chain runs singleton, then retained activity, then activity, then
 * fragment, then view with fragment. Views hang off activities, view models off the retained
 * component, and services off the root. Each scope annotation ties a component's cached instances
 * to that one lifetime, and the interfaces a component implements are the injection and
 * entry-point methods Dagger must supply for it.
 */
package de.torralix.fleetbutler;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import de.torralix.fleetbutler.activities.AccountActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.BookingDetailsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.BookingFilterSettingsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.FavoritesActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.MyOrganizationsActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.OrganizationOffersActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.StartBookingStateActivity_GeneratedInjector;
import de.torralix.fleetbutler.activities.VerificationStepsActivity_GeneratedInjector;
import de.torralix.fleetbutler.di.AppModule;
import de.torralix.fleetbutler.di.ErrorsHandlerModule;
import de.torralix.fleetbutler.fragments.BookingFilterSettingsFragment_GeneratedInjector;
import de.torralix.fleetbutler.fragments.FavoritesFragment_GeneratedInjector;
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.BookingViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel_HiltModules;
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel_HiltModules;

import javax.inject.Singleton;

/**
 * A collection of components and their builders.
 */
public final class FleetbutlerApplication_HiltComponents {
  /**
   * The class only groups the nested types, so the private constructor keeps it from being
   * instantiated.
   */
  private FleetbutlerApplication_HiltComponents() {
  }

  /**
   * Child of FragmentC, reached through ViewWithFragmentCBuilderModule, which FragmentC installs.
   * It has no modules of its own, so every binding it sees comes from its ancestors.
   */
  @Subcomponent
  @ViewScoped
  abstract public static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger supplies the implementation, and ViewWithFragmentCBuilderModule exposes it as the
     * plain Hilt builder type.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Created from ActivityC, so fragments can use activity-scoped bindings. It provides injection
   * for BookingFilterSettingsFragment and FavoritesFragment and hands out the ViewWithFragmentC
   * builder for views inside these fragments.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  @FragmentScoped
  abstract public static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent, BookingFilterSettingsFragment_GeneratedInjector, FavoritesFragment_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, reached through ViewCBuilderModule. It shares the view scope with
   * ViewWithFragmentC but is a separate component with a different parent.
   */
  @Subcomponent
  @ViewScoped
  abstract public static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, so it outlives any single activity. Each BindsModule here supplies
   * one view model, and the factories entry point lets HiltViewModelFactory look those view models
   * up. All eight view models listed here also have their KeyModule installed in
   * ActivityRetainedC, and the two lists name the same set.
   */
  @Subcomponent(
      modules = {
          BookingFilterSettingsViewModel_HiltModules.BindsModule.class,
          BookingViewModel_HiltModules.BindsModule.class,
          DriverLicenseVerificationInfoViewModel_HiltModules.BindsModule.class,
          FavoritesViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MyOrganizationsViewModel_HiltModules.BindsModule.class,
          OrganizationOffersViewModel_HiltModules.BindsModule.class,
          StartBookingStateViewModel_HiltModules.BindsModule.class,
          VerificationStepsViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  abstract public static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC. Installing ErrorsHandlerModule here makes its bindings visible to
   * every activity and to the fragments and views built below it. The ten activity injector
   * interfaces name the activities this component can inject, and the two builder entry points let
   * the fragment and view managers create FragmentC and ViewC.
   */
  @Subcomponent(
      modules = {
          ErrorsHandlerModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  abstract public static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, AccountActivity_GeneratedInjector, BookingDetailsActivity_GeneratedInjector, BookingFilterSettingsActivity_GeneratedInjector, ChooseTimeRangeModalActivity_GeneratedInjector, DriverLicenseVerificationInfoActivity_GeneratedInjector, FavoritesActivity_GeneratedInjector, MyOrganizationsActivity_GeneratedInjector, OrganizationOffersActivity_GeneratedInjector, StartBookingStateActivity_GeneratedInjector, VerificationStepsActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that holds state kept across configuration changes. It installs the
   * builder modules for both ActivityC and ViewModelC, which makes those two siblings, so a view
   * model is not tied to the activity instance that asked for it. It also carries the view-model
   * key modules, the lifecycle module and the SavedStateHandle module.
   */
  @Subcomponent(
      modules = {
          BookingFilterSettingsViewModel_HiltModules.KeyModule.class,
          BookingViewModel_HiltModules.KeyModule.class,
          DriverLicenseVerificationInfoViewModel_HiltModules.KeyModule.class,
          FavoritesViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MyOrganizationsViewModel_HiltModules.KeyModule.class,
          OrganizationOffersViewModel_HiltModules.KeyModule.class,
          StartBookingStateViewModel_HiltModules.KeyModule.class,
          VerificationStepsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  abstract public static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC with no modules or injectors, so services only see bindings from the root.
   */
  @Subcomponent
  @ServiceScoped
  abstract public static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  @Singleton
  abstract public static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, FleetbutlerApplication_GeneratedInjector {
  }

  /**
   * Listing a subcomponent in a module makes Dagger provide that child's Builder inside whichever
   * parent installs the module. Here the installing parent is FragmentC.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, next to the fragment builder module.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC, which keeps view models above
   * activities.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by the root SingletonC.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by the root SingletonC.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
