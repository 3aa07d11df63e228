/*
 * Converts a car-search parameter builder into a HashMap and back again, so it can travel as a
 * Serializable intent extra. Export stores only the values that are set, under their request
 * parameter names. Import sets only the keys that are present and casts each one to the type
 * export wrote. A round trip therefore gives a builder with the same fields set and the rest left
 * at their defaults.
 */
package de.torralix.fleetbutler.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.torralix.fleetbutler_sdk.Api;

/**
 * Turns SDK parameter builders into serializable maps (keyed by their request parameter names)
 * and back, so they can travel in an intent.
 */
public class SdkParamsBuilderHelper {

    public static HashMap<String, Object> exportParamsForGetCarBuilder(Api.ParamsForGetCarBuilder builder) {
        if (builder == null) return null;
        HashMap<String, Object> params = new HashMap<>();
        put(params, "auto_apply_coupon", builder.getAutoApplyCoupon());
        // The ids are copied into an ArrayList, a Serializable type, whatever List implementation
        // the builder holds.
        put(params, "bookable_extra_ids", builder.getBookableExtraIds() != null ? new ArrayList<>(builder.getBookableExtraIds()) : null);
        put(params, "coupon_code", builder.getCouponCode());
        put(params, "from", builder.getFrom());
        put(params, "include_next_available_slot", builder.getIncludeNextAvailableSlot());
        put(params, "include_unavailable_cars", builder.getIncludeUnavailableCars());
        put(params, "is_private", builder.getIsPrivate());
        put(params, "planned_distance", builder.getPlannedDistance());
        put(params, "until", builder.getUntil());
        return params;
    }

    @SuppressWarnings("unchecked")
    public static Api.ParamsForGetCarBuilder importParamsForGetCarBuilder(Map<String, Object> params) {
        if (params == null) return null;
        Api.ParamsForGetCarBuilder builder = new Api.ParamsForGetCarBuilder();
        // Each key is checked for null first, so an absent value leaves that builder field
        // untouched instead of clearing it.
        if (params.get("auto_apply_coupon") != null) builder.setAutoApplyCoupon((Boolean) params.get("auto_apply_coupon"));
        if (params.get("bookable_extra_ids") != null) builder.setBookableExtraIds((List<Integer>) params.get("bookable_extra_ids"));
        if (params.get("coupon_code") != null) builder.setCouponCode((String) params.get("coupon_code"));
        if (params.get("from") != null) builder.setFrom((Calendar) params.get("from"));
        if (params.get("include_next_available_slot") != null) builder.setIncludeNextAvailableSlot((Boolean) params.get("include_next_available_slot"));
        if (params.get("include_unavailable_cars") != null) builder.setIncludeUnavailableCars((Boolean) params.get("include_unavailable_cars"));
        if (params.get("is_private") != null) builder.setIsPrivate((Boolean) params.get("is_private"));
        if (params.get("planned_distance") != null) builder.setPlannedDistance((Float) params.get("planned_distance"));
        if (params.get("until") != null) builder.setUntil((Calendar) params.get("until"));
        return builder;
    }

    /**
     * Leaving null values out of the map is what lets import treat an absent key as "not set". For
     * example, a builder with only coupon_code "ABC" exports a map with a single entry.
     */
    private static void put(HashMap<String, Object> params, String key, Object value) {
        if (value != null) params.put(key, value);
    }
}
