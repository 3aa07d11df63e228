// Stand-in for the Google Places SDK: a chosen place (name, address, position) that travels in Intents and Bundles.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {
    public enum Field { LAT_LNG, ADDRESS, NAME }

    private final String name;
    private final String address;
    private final LatLng latLng;

    /** Stand-in only: made by the autocomplete screen. */
    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }

    @Override public String toString() { return "Place{name=" + name + ", address=" + address + ", latLng=" + latLng + "}"; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeInt(latLng == null ? 0 : 1);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override public Place createFromParcel(Parcel in) {
            String name = in.readString(), address = in.readString();
            return new Place(name, address, in.readInt() == 0 ? null : new LatLng(in.readDouble(), in.readDouble()));
        }

        @Override public Place[] newArray(int size) { return new Place[size]; }
    };
}
