package com.callebex.sdk.database.service;

/** Holder of the service's last vehicle data storage; the rows are read and written through ActiveAndroid queries. */
public class LastVehicleSynthesisService {
}
