/*
 * Static helpers that read vehicle data from SDK models: sorted insurances, the documents to show,
 * the RFID cards in the car, and checks on vehicle type, exchange type and pricing. Insurances are
 * copied into ComparableInsurance through a JSON round trip so they can be sorted by kind. Null
 * input gives empty lists, null or false rather than an exception.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumExchangeType;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.models.RfidSlot;

public class CarHelper {

    /** An insurance that sorts by its kind: liability first, custom packages last. */
    public static class ComparableInsurance extends Insurance implements Comparable<ComparableInsurance> {

        @Override
        public int compareTo(@NonNull ComparableInsurance other) {
            // Order follows the declaration order of the kind enum; a missing kind sorts after all
            // others through MAX_VALUE, and two missing kinds compare equal.
            int order = kind != null ? kind.ordinal() : Integer.MAX_VALUE;
            int otherOrder = other.kind != null ? other.kind.ordinal() : Integer.MAX_VALUE;
            return Integer.compare(order, otherOrder);
        }

        /**
         * Builds the subclass from the JSON of a plain Insurance; null JSON or a parse error gives
         * null, which getSortedInsurancesList skips.
         */
        static ComparableInsurance fromInsuranceJSON(String json) {
            if (json == null) return null;
            try {
                return getObjectMapper().readValue(json, ComparableInsurance.class);
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Reads the object back as a single JSON string, so whatever writes the parcel must put
         * exactly that string at this position.
         */
        public static final Parcelable.Creator<ComparableInsurance> CREATOR = new Parcelable.Creator<ComparableInsurance>() {
            @Override
            public ComparableInsurance createFromParcel(Parcel in) {
                return fromInsuranceJSON(in.readString());
            }

            @Override
            public ComparableInsurance[] newArray(int size) {
                return new ComparableInsurance[size];
            }
        };
    }

    /** The insurances sorted by kind, or null when there are none. */
    @Nullable
    public static ArrayList<ComparableInsurance> getSortedInsurancesList(@Nullable List<Insurance> insurances) {
        // Null and empty input both return null, not an empty list.
        if (insurances == null || insurances.isEmpty()) return null;
        ArrayList<ComparableInsurance> sorted = new ArrayList<>();
        for (Insurance insurance : insurances) {
            // Each Insurance goes through JSON into a ComparableInsurance, because a plain
            // Insurance has no compareTo; ones that fail to parse are dropped, so the result can
            // be shorter than the input.
            ComparableInsurance comparable = ComparableInsurance.fromInsuranceJSON(insurance.toJSON());
            if (comparable != null) sorted.add(comparable);
        }
        // Collections.sort is stable, so insurances of the same kind keep their input order.
        Collections.sort(sorted);
        return sorted;
    }

    /** The legal documents followed by the documents of the insurances. */
    public static ArrayList<Attachment> getAttachmentsList(Context context, @Nullable List<Attachment> legalDocuments, @Nullable List<Insurance> insurances) {
        // Legal documents come first in their own order; insurances without an attachment add
        // nothing. The result is never null.
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (legalDocuments != null) attachments.addAll(legalDocuments);
        if (insurances != null) {
            for (Insurance insurance : insurances) {
                if (insurance.attachment != null) attachments.add(insurance.attachment);
            }
        }
        return attachments;
    }

    /** The cards in the car's card slots, empty slots left out. */
    public static List<RfidSlot> getAllCards(@Nullable Car car) {
        List<RfidSlot> cards = new ArrayList<>();
        if (car == null) return cards;
        // Only the car's two slots are read, slot 1 before slot 2; a slot counts when it has a
        // kind other than NO_CARD.
        for (RfidSlot slot : new RfidSlot[]{car.rfidSlot1, car.rfidSlot2}) {
            if (slot != null && slot.kind != null && slot.kind != EnumRfidSlotKind.NO_CARD) cards.add(slot);
        }
        return cards;
    }

    /** The cards to pay for fuel or charging with. */
    public static List<RfidSlot> getFuelCards(@Nullable Car car) {
        List<RfidSlot> cards = new ArrayList<>();
        for (RfidSlot slot : getAllCards(car)) {
            // Cards for fuel only, for charging only, or for both qualify; any other kind from
            // getAllCards is left out.
            if (slot.kind == EnumRfidSlotKind.FUEL_CARD || slot.kind == EnumRfidSlotKind.CHARGING_CARD
                    || slot.kind == EnumRfidSlotKind.FUEL_CHARGING_CARD) cards.add(slot);
        }
        return cards;
    }

    /** A car without a connected box: keys are handed over in person. */
    public static boolean isNoHardware(@Nullable Car car) {
        return car != null && car.exchangeType == EnumExchangeType.NO_HARDWARE;
    }

    /** True when the price does not depend on the distance driven, null without pricing. */
    @Nullable
    public static Boolean isFixedPricing(@Nullable Car car) {
        if (car == null || car.pricing == null) return null;
        // No per-km price, no cents, or 0 cents all mean fixed pricing; e.g. 25 cents per km gives
        // false.
        return car.pricing.toPayPerKm == null || car.pricing.toPayPerKm.cents == null || car.pricing.toPayPerKm.cents == 0;
    }

    /**
     * These type checks compare by identity, so a null type gives false for each of them.
     */
    public static boolean isCar(@Nullable EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.CAR;
    }

    public static boolean isBike(@Nullable EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.BIKE;
    }

    public static boolean isKickScooter(@Nullable EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.KICKSCOOTER;
    }

    public static boolean isScooter(@Nullable EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.SCOOTER;
    }

    public static boolean isElectricBike(@Nullable Car car) {
        // Needs both the bike type and electric fuel; a null car gives false.
        return car != null && isBike(car.vehicleType) && car.fuelType == EnumFuelType.ELECTRIC;
    }
}
