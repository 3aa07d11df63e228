/*
 * Builds DriverLicenseVerificationInfoViewModel for Dagger from a Provider of DataRepository. get
 * asks the provider on each call, so whether view models share a repository depends on how that
 * provider is scoped. Unlike the parameterless factories, create returns a new factory each time.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

public final class DriverLicenseVerificationInfoViewModel_Factory implements Factory<DriverLicenseVerificationInfoViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public DriverLicenseVerificationInfoViewModel_Factory(
      Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public DriverLicenseVerificationInfoViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static DriverLicenseVerificationInfoViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new DriverLicenseVerificationInfoViewModel_Factory(dataRepositoryProvider);
  }

  /**
   * Lets callers build the view model from a repository they already hold, bypassing the provider.
   */
  public static DriverLicenseVerificationInfoViewModel newInstance(
      DataRepository dataRepository) {
    return new DriverLicenseVerificationInfoViewModel(dataRepository);
  }
}
