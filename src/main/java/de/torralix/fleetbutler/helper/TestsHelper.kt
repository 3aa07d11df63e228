/*
 * Loads JSON fixtures from a Context's assets and either turns them into SDK or Graphiti model
 * objects or returns the raw text. getModelObjectFromJsonFile reads an asset into one string and
 * then chooses a fromJSON factory from the caller's reified type. Generic wrappers are matched by
 * raw type plus first type argument, and plain models by exact class. setSelectedTeamFeatures
 * instead writes state: it installs a minimal team into the Api singleton so that code reading the
 * selected team sees a chosen sharing schema. Both readers use the same line loop and return null
 * on IOException.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiCarFeature
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.models.GraphitiValidationError
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.GraphitiVehicleCategory
import de.torralix.fleetbutler.models.UserStatus
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse
import de.torralix.fleetbutler_sdk.models.BookingsResponse
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolSettings
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse
import de.torralix.fleetbutler_sdk.models.CarsResponse
import de.torralix.fleetbutler_sdk.models.ChargingStation
import de.torralix.fleetbutler_sdk.models.ChargingStationResponse
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.CouponsResponse
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema
import de.torralix.fleetbutler_sdk.models.Family
import de.torralix.fleetbutler_sdk.models.FeatureSet
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.PricingResponse
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse
import de.torralix.fleetbutler_sdk.models.Tariff
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User
import de.torralix.fleetbutler_sdk.models.ValidationError
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.ParameterizedType
import kotlin.jvm.JvmStatic

class TestsHelper {
    companion object {
        /**
         * Returns a parsed T, or null in four cases: the asset cannot be opened or read, a generic
         * wrapper has no type argument, T's raw type is neither a listed wrapper nor a listed
         * model class, or a wrapper's type argument matches none of its listed payloads. Because
         * the function is inline with a reified T, it sees the caller's full static type, e.g.
         * GraphitiGenericArrayResponse<GraphitiTeam>. Only IOException is caught, so an exception
         * from a cast or a fromJSON call reaches the caller.
         */
        @JvmStatic
        inline fun <reified T : Any> getModelObjectFromJsonFile(context: Context, jsonFileName: String): T? {
            // Stays null unless one branch below matches, so an unlisted type gives null rather
            // than an error.
            var result: T? = null

            try {
                val json: String
                val sb = StringBuilder()
                // The name is a path relative to the assets folder; a missing file throws
                // IOException, which the catch at the end turns into null.
                val `is` = context.getAssets().open(jsonFileName)
                val reader = BufferedReader(InputStreamReader(`is`, "UTF-8"))

                // readLine strips line terminators and the loop does not add them back, so a
                // three-line file becomes one string with no newlines. JSON tolerates this because
                // raw newlines may only appear as whitespace between tokens.
                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                }

                reader.close()
                json = sb.toString()

                // Anonymous subclass so the reified type argument is visible at runtime
                val typeReference = object : TypeReference<T>() {}
                // For a plain model such as Car this is a Class; for a wrapper such as
                // GraphitiGenericResponse<Coupon> it is a ParameterizedType that carries its type
                // arguments.
                val reflectedType = typeReference.type

                if (reflectedType is ParameterizedType) {
                    // Only the first type argument is examined, since both wrapper types here take
                    // exactly one; an empty argument list returns null straight away.
                    val typeArgment = reflectedType.actualTypeArguments.firstOrNull() ?: return null
                    // The raw type is the wrapper class without its argument, e.g.
                    // GraphitiGenericArrayResponse for
                    // GraphitiGenericArrayResponse<GraphitiParking>.
                    val rawType = reflectedType.rawType as Class<*>

                    // Classes are matched by comparing fully qualified name strings. Each branch
                    // builds its own TypeReference, so fromJSON gets the complete generic type
                    // instead of an erased one and can build the payload objects.
                    if (rawType.name == GraphitiGenericResponse::class.qualifiedName) {
                        // This cast only works when the argument is a plain class. A nested
                        // generic or wildcard argument makes it throw ClassCastException, which is
                        // not caught here.
                        val typeArgumentClass = typeArgment as Class<Any>
                        // The single-object wrapper supports three payload types: UserStatus,
                        // Coupon and GraphitiDiscoveryPoi. Any other payload leaves result null.
                        if (typeArgumentClass.name == UserStatus::class.qualifiedName) {
                            result = GraphitiGenericResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericResponse<UserStatus>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == Coupon::class.qualifiedName) {
                            result = GraphitiGenericResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericResponse<Coupon>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiDiscoveryPoi::class.qualifiedName) {
                            result = GraphitiGenericResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericResponse<GraphitiDiscoveryPoi>>() {}
                            ) as T
                        }
                    } else if (rawType.name == GraphitiGenericArrayResponse::class.qualifiedName) {
                        // The array wrapper uses the same name matching and supports ten element
                        // types. GraphitiDiscoveryPoi appears in both wrappers, so whether it is
                        // parsed as one object or as a list depends only on which wrapper the
                        // caller asks for.
                        val typeArgumentClass = typeArgment as Class<Any>
                        if (typeArgumentClass.name == GraphitiVehicle::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiVehicle>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiBooking::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiBooking>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiParking::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiParking>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiTeam::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiTeam>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiVehicleCategory::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiVehicleCategory>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiCarFeature::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiCarFeature>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiDiscoveryPoi::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiPenalty::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiPenalty>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiOrganization::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiOrganization>>() {}
                            ) as T
                        } else if (typeArgumentClass.name == GraphitiOrganizationTeam::class.qualifiedName) {
                            result = GraphitiGenericArrayResponse.fromJSON(
                                json,
                                object : TypeReference<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>() {}
                            ) as T
                        }
                    }
                } else {
                    // Non-generic path: T::class is compared for exact equality, so a subclass of
                    // a listed model does not match and falls through to null. Each matching model
                    // is parsed by its own fromJSON on the joined string.
                    if (T::class == Car::class) {
                        result = Car.fromJSON(json) as T
                    } else if (T::class == Booking::class) {
                        result = Booking.fromJSON(json) as T
                    } else if (T::class == PayinSourceResponse::class) {
                        result = PayinSourceResponse.fromJSON(json) as T
                    } else if (T::class == GraphitiVehicle::class) {
                        result = GraphitiVehicle.fromJSON(json) as T
                    } else if (T::class == AppUserNotificationResponse::class) {
                        result = AppUserNotificationResponse.fromJSON(json) as T
                    } else if (T::class == UserStatus::class) {
                        result = UserStatus.fromJSON(json) as T
                    } else if (T::class == GraphitiVehicle::class) {
                        result = GraphitiVehicle.fromJSON(json) as T
                    } else if (T::class == CarsResponse::class) {
                        result = CarsResponse.fromJSON(json) as T
                    } else if (T::class == Tariff::class) {
                        result = Tariff.fromJSON(json) as T
                    } else if (T::class == Pricing::class) {
                        result = Pricing.fromJSON(json) as T
                    } else if (T::class == User::class) {
                        result = User.fromJSON(json) as T
                    } else if (T::class == PricingResponse::class) {
                        result = PricingResponse.fromJSON(json) as T
                    } else if (T::class == CouponsResponse::class) {
                        result = CouponsResponse.fromJSON(json) as T
                    } else if (T::class == ValidationError::class) {
                        result = ValidationError.fromJSON(json) as T
                    } else if (T::class == GraphitiValidationError::class) {
                        result = GraphitiValidationError.fromJSON(json) as T
                    } else if (T::class == BuyableCouponsResponse::class) {
                        result = BuyableCouponsResponse.fromJSON(json) as T
                    } else if (T::class == Coupon::class) {
                        result = Coupon.fromJSON(json) as T
                    } else if (T::class == Team::class) {
                        result = Team.fromJSON(json) as T
                    } else if (T::class == CarpoolSettings::class) {
                        result = CarpoolSettings.fromJSON(json) as T
                    } else if (T::class == CarpoolsResponse::class) {
                        result = CarpoolsResponse.fromJSON(json) as T
                    } else if (T::class == Carpool::class) {
                        result = Carpool.fromJSON(json) as T
                    } else if (T::class == CarpoolUser::class) {
                        result = CarpoolUser.fromJSON(json) as T
                    } else if (T::class == Family::class) {
                        result = Family.fromJSON(json) as T
                    } else if (T::class == GraphitiParking::class) {
                        result = GraphitiParking.fromJSON(json) as T
                    } else if (T::class == BookableExtra::class) {
                        result = BookableExtra.fromJSON(json) as T
                    } else if (T::class == BookingActionExecutionResponse::class) {
                        result = BookingActionExecutionResponse.fromJSON(json) as T
                    } else if (T::class == NewPayinSourceResponse::class) {
                        result = NewPayinSourceResponse.fromJSON(json) as T
                    } else if (T::class == GraphitiTeam::class) {
                        result = GraphitiTeam.fromJSON(json) as T
                    } else if (T::class == AvailabilitySlotsResponse::class) {
                        result = AvailabilitySlotsResponse.fromJSON(json) as T
                    } else if (T::class == SearchTeamsResponse::class) {
                        result = SearchTeamsResponse.fromJSON(json) as T
                    } else if (T::class == DamageProtocol::class) {
                        result = DamageProtocol.fromJSON(json) as T
                    } else if (T::class == ChargingStationResponse::class) {
                        result = ChargingStationResponse.fromJSON(json) as T
                    } else if (T::class == ChargingStation::class) {
                        result = ChargingStation.fromJSON(json) as T
                    } else if (T::class == Damage::class) {
                        result = Damage.fromJSON(json) as T
                    } else if (T::class == GraphitiVehicleCategory::class) {
                        result = GraphitiVehicleCategory.fromJSON(json) as T
                    } else if (T::class == GraphitiCarFeature::class) {
                        result = GraphitiCarFeature.fromJSON(json) as T
                    } else if (T::class == BookingsResponse::class) {
                        result = BookingsResponse.fromJSON(json) as T
                    } else if (T::class == Link::class) {
                        result = Link.fromJSON(json) as T
                    } else if (T::class == GraphitiOrganization::class) {
                        result = GraphitiOrganization.fromJSON(json) as T
                    } else if (T::class == GraphitiOrganizationTeam::class) {
                        result = GraphitiOrganizationTeam.fromJSON(json) as T
                    }
                }
                // Returns here even when result is still null. The trailing return null is reached
                // only after an IOException.
                return result
            } catch (ex: IOException) {
                // The failure is only printed as a stack trace, so callers cannot tell an
                // unreadable file from an unsupported type; both give null.
                ex.printStackTrace()
            }

            return null
        }

        /**
         * Replaces the Api singleton's selected team with a fresh Team whose only populated field
         * is a FeatureSet. This lets tests drive code that branches on the sharing schema or on
         * whether remote unlock needs client proximity. Every other Team and FeatureSet field
         * keeps its constructor default. The flag defaults to false and is nullable, so passing
         * null stores null in the feature set unchanged.
         */
        @JvmStatic
        fun setSelectedTeamFeatures(
            context: Context,
            scheme: EnumSharingSchema,
            requiresClientProximityForRemoteUnlock: Boolean? = false
        ) {
            val selectedTeam = Team()
            val features = FeatureSet()
            // Both feature values are set before the set is attached to the team, so the team is
            // complete when it is handed over.
            features.sharingSchema = scheme
            features.requiresClientProximityForRemoteUnlock = requiresClientProximityForRemoteUnlock
            selectedTeam.features = features

            // This must run before the code under test reads the selected team from
            // Api.getInstance(), because this call is what installs it. Calling it again replaces
            // the earlier team, so each test can set its own schema.
            Api.getInstance().setSelectedTeam(context, selectedTeam)
        }

        /**
         * Uses the same read loop as getModelObjectFromJsonFile but returns the joined text
         * unparsed, for tests that pass JSON to a parser or a mocked response themselves. Line
         * breaks are dropped here too, so a pretty-printed fixture comes back as a single line.
         * Returns null when the asset cannot be opened or read.
         */
        @JvmStatic
        fun getStringFromJsonFile(context: Context, jsonFileName: String): String? {
            try {
                val json: String
                val sb = StringBuilder()
                val `is` = context.getAssets().open(jsonFileName)
                val reader = BufferedReader(InputStreamReader(`is`, "UTF-8"))

                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                }

                reader.close()
                json = sb.toString()

                return json
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // Reached only through the catch block, after the stack trace has been printed.
            return null
        }
    }
}
