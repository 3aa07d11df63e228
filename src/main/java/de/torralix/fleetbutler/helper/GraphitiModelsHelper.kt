/*
 * Copies the fields of the app-side vehicle and booking models onto newly built SDK Car and
 * Booking objects. The booking conversion reuses the vehicle conversion for its nested vehicle. No
 * state is kept, each call builds fresh objects, and the input is never written to.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.Team

/** Converts the Graphiti models of the free-floating screens into the SDK models other screens take. */
class GraphitiModelsHelper {

    companion object {

        @JvmStatic
        fun getSdkCarFromGraphitiVehicle(vehicle: GraphitiVehicle): Car = Car().apply {
            // A vehicle id that is not a whole number, e.g. "abc" or "12.5", becomes a null car id
            // instead of failing; "42" becomes 42.
            id = vehicle.id?.toIntOrNull()
            label = vehicle.label
            license = vehicle.license
            vehicleType = vehicle.vehicleType
            fuelType = vehicle.fuelType
            // The SDK car carries the fuel level in percent as the cents of its fuel value.
            fuel = vehicle.fuelLevel?.let { level -> Currency().apply { cents = level.toInt() } }
            hasFuelChargeCard = vehicle.hasFuelChargeCard
            available = vehicle.available
            image = vehicle.image
            location = vehicle.location
            pricing = vehicle.pricing
            carFeatures = vehicle.carFeatures
            legalDocuments = vehicle.legalDocuments
            vehicleUsageInstructionsUrl = vehicle.vehicleUsageInstructionsUrl
            // Insurances come from the vehicle's provisioning; a vehicle without provisioning
            // leaves them null.
            insurances = vehicle.carProvisioning?.insurances
        }

        @JvmStatic
        fun getSdkBookingFromGraphitiBooking(graphitiBooking: GraphitiBooking): Booking = Booking().apply {
            id = graphitiBooking.id
            // The booking's own team id wins; without it the id of the nested team is used.
            teamId = graphitiBooking.teamId ?: graphitiBooking.team?.id
            // The SDK team receives only id, name and image.
            team = graphitiBooking.team?.let { graphitiTeam ->
                Team().apply {
                    id = graphitiTeam.id
                    name = graphitiTeam.name
                    image = graphitiTeam.image
                }
            }
            // A booking without a vehicle gets a null car.
            car = graphitiBooking.vehicle?.let { getSdkCarFromGraphitiVehicle(it) }
            deviceData = graphitiBooking.deviceData
            state = graphitiBooking.state
            carState = graphitiBooking.carState
            // Real-time pricing, when present, takes the place of the planned pricing.
            pricing = graphitiBooking.realTimePricing ?: graphitiBooking.pricing
            from = graphitiBooking.from
            until = graphitiBooking.until
            startedAtOrFrom = graphitiBooking.startedAtOrFrom
            endedAt = graphitiBooking.endedAt
            returnRequirements = graphitiBooking.returnRequirements
            incompleteDriversLogCount = graphitiBooking.incompleteDriversLogCount
        }
    }
}
