package com.callebex.sdk.database.service;

/** Holder of the service's vehicle synthesis storage; the rows are read and written through ActiveAndroid queries. */
public class VehicleSynthesisService {
}
