/*
 * Supplies BookingFilterSettingsViewModel through Dagger's Factory interface. The view model needs
 * no dependencies, so create returns one shared factory, and get builds a new view model on each
 * call.
 */
package de.torralix.fleetbutler.viewmodels;

import dagger.internal.Factory;

public final class BookingFilterSettingsViewModel_Factory implements Factory<BookingFilterSettingsViewModel> {
  @Override
  public BookingFilterSettingsViewModel get() {
    return newInstance();
  }

  public static BookingFilterSettingsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BookingFilterSettingsViewModel newInstance() {
    return new BookingFilterSettingsViewModel();
  }

  /**
   * The holder class is initialised on first access, so the shared factory is created lazily and
   * only once.
   */
  private static final class InstanceHolder {
    private static final BookingFilterSettingsViewModel_Factory INSTANCE = new BookingFilterSettingsViewModel_Factory();
  }
}
