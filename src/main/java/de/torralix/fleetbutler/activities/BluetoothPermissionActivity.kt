/*
 * The permission screen with its permission type fixed to Bluetooth.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.fragments.IntroPermissionFragment.EnumPermissionType

class BluetoothPermissionActivity : PermissionActivity(EnumPermissionType.BLUETOOTH)
