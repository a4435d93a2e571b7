/*
 * Models one location of a locator map, built from JSON or restored from a Parcel, and formats its
 * postal address for display. The Parcel constructor and writeToParcel must agree field for field.
 * The position is written as four primitives rather than as a parcelable object. getFullAddress
 * uses the private join helper to combine only the non-empty address parts.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.util.PositionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location of a locator map: a name, a postal address and a position.
 */
public class GeographicMapLocation extends Model {

    private String name;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private Position position;

    public GeographicMapLocation() {}

    /**
     * The position is read first; after it, parsing stops at the first missing or mistyped key and
     * later fields stay null.
     */
    public GeographicMapLocation(JSONObject json) {
        try {
            // If the id is missing, getLong throws before anything else is set, so the position
            // and every text field stay null.
            setId(json.getLong("LocatorMapLocationId"));
            setPosition(PositionUtil.parsePosition(json));
            setName(sanitize(json.getString("Name")));
            setAddress(sanitize(json.getString("Address")));
            setCity(sanitize(json.getString("City")));
            setState(sanitize(json.getString("State")));
            setZipCode(sanitize(json.getString("Zipcode")));
        } catch (JSONException e) {}
    }

    /**
     * Reads must follow the order writeToParcel writes; the position travels flattened as x, y,
     * latitude, longitude.
     */
    public GeographicMapLocation(Parcel in) {
        setId(in.readLong());
        setName(in.readString());
        setAddress(in.readString());
        setCity(in.readString());
        setState(in.readString());
        setZipCode(in.readString());
        // Java evaluates arguments left to right, which keeps these four reads in the x, y,
        // latitude, longitude order that writeToParcel writes.
        setPosition(new Position(in.readInt(), in.readInt(), in.readDouble(), in.readDouble()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeString(getName());
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zipCode);
        out.writeInt(getPosition().getX());
        out.writeInt(getPosition().getY());
        out.writeDouble(getPosition().getLatitude());
        out.writeDouble(getPosition().getLongitude());
    }

    /**
     * Android finds this static CREATOR to rebuild a location from a Parcel through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<GeographicMapLocation> CREATOR = new Parcelable.Creator<GeographicMapLocation>() {
        public GeographicMapLocation createFromParcel(Parcel parcel) {
            return new GeographicMapLocation(parcel);
        }

        @Override
        public GeographicMapLocation[] newArray(int i) {
            return new GeographicMapLocation[i];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * "Address, City, State Zipcode", leaving out the parts that are empty.
     */
    public String getFullAddress() {
        // For example, "40 S 7th St", "Minneapolis", "MN" and "55402" first give "MN 55402" and
        // then "40 S 7th St, Minneapolis, MN 55402". With a null city and an empty zip code, the
        // result is "40 S 7th St, MN".
        return join(", ", address, city, join(" ", state, zipCode));
    }

    private static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, and a separator goes only between kept parts, so
            // there is never a leading or doubled separator. If every part is empty, the result is
            // "".
            if (part != null && part.length() > 0) {
                if (joined.length() > 0) joined.append(separator);
                joined.append(part);
            }
        }
        return joined.toString();
    }
}
