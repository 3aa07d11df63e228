/*
 * Creates MyOrganizationsViewModel for Dagger from a Provider of DataRepository. get calls the
 * provider on each request and passes the result to newInstance. create builds a fresh factory
 * around the given provider.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

public final class MyOrganizationsViewModel_Factory implements Factory<MyOrganizationsViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public MyOrganizationsViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public MyOrganizationsViewModel get() {
    return newInstance(dataRepositoryProvider.get());
  }

  public static MyOrganizationsViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new MyOrganizationsViewModel_Factory(dataRepositoryProvider);
  }

  /**
   * Usable directly with an existing repository, with no provider involved.
   */
  public static MyOrganizationsViewModel newInstance(DataRepository dataRepository) {
    return new MyOrganizationsViewModel(dataRepository);
  }
}
