/*
 * Builds OrganizationOffersViewModel for Dagger from a Provider of DataRepository. Each get
 * obtains a repository from the provider, so whether instances are shared depends on the
 * provider's scope. create wraps a given provider in a new factory.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

public final class OrganizationOffersViewModel_Factory implements Factory<OrganizationOffersViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public OrganizationOffersViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public OrganizationOffersViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static OrganizationOffersViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new OrganizationOffersViewModel_Factory(dataRepositoryProvider);
  }

  /**
   * Constructs the view model directly from a repository, without going through the provider.
   */
  public static OrganizationOffersViewModel newInstance(DataRepository dataRepository) {
    return new OrganizationOffersViewModel(dataRepository);
  }
}
