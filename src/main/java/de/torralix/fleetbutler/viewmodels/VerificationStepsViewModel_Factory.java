/*
 * Builds VerificationStepsViewModel from a DataRepository provider. create wraps the provider, and
 * each get asks the provider for a repository and passes it to newInstance, which runs the
 * constructor.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

import de.torralix.fleetbutler.data.DataRepository;

import javax.inject.Provider;

public final class VerificationStepsViewModel_Factory implements Factory<VerificationStepsViewModel> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public VerificationStepsViewModel_Factory(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public VerificationStepsViewModel get() {
    // The provider is asked again on every call, so each call yields a new view model.
    return newInstance(dataRepositoryProvider.get());
  }

  public static VerificationStepsViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new VerificationStepsViewModel_Factory(dataRepositoryProvider);
  }

  /**
   * Usable directly when a repository is already at hand, bypassing the provider.
   */
  public static VerificationStepsViewModel newInstance(DataRepository dataRepository) {
    return new VerificationStepsViewModel(dataRepository);
  }
}
