package de.torralix.fleetbutler.activities

/**
 * Base of the screens that talk to the one vehicle of a booking through its connection helper
 * (held and listened to by [BluetoothConnectionAwareActivity]).
 */
abstract class FleetButlerSingleVehicleConnectionActivity : BluetoothConnectionAwareActivity()
