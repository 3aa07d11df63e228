/*
 * Shows the location permission slide through PermissionActivity.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.fragments.IntroPermissionFragment.EnumPermissionType

class LocationPermissionActivity : PermissionActivity(EnumPermissionType.LOCATION)
