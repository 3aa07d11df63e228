/*
 * Constant ids for the data binding variables. _all at 0 stands for every variable at once.
 */
package de.torralix.fleetbutler;

/**
 * Ids of the data binding variables, as DataBinderMapperImpl names them.
 */
public class BR {
  public static final int _all = 0;

  public static final int itemViewModel = 1;

  public static final int viewModel = 2;
}
