package de.torralix.fleetbutler.activities

/**
 * Round edge modal shown while a Bluetooth connection to a vehicle is kept.
 */
abstract class RoundEdgeModalBluetoothConnectionAwareActivity : RoundEdgeModalActivity()
