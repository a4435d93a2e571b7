/*
 * Describes a map with its name, pixel width and height, center position, image metadata and a
 * list of locations, built from JSON or from a Parcel. Both constructors run the no-argument one
 * first, so the locations list and a zeroed center exist before anything is read. In the parcel,
 * metadata is optional and framed by a 1 or 0 flag, while locations go through
 * GeographicMapLocation.CREATOR. The Parcel constructor must consume values in the same order and
 * count as writeToParcel produces them.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeographicMap extends Model {

    private String name;
    private int width;
    private int height;
    private Position center;
    private GeographicMapMetadata metadata;
    private List<GeographicMapLocation> locations;

    /**
     * The list is created here so that the JSON and Parcel constructors can both add to
     * getLocations(). The center starts at zero, as for JSON that stops before it.
     */
    public GeographicMap() {
        locations = new ArrayList<>();
        center = new Position();
    }

    public GeographicMap(JSONObject json) {
        this();

        // Fields are filled in key order and a JSONException ends parsing there, so a missing
        // "Image" object leaves metadata null and the locations list empty while id, name, size
        // and center keep what was read.
        try {
            setId(json.getLong("LocatorMapModuleId"));
            setName(json.getString("Name"));
            setWidth(json.getInt("MapWidth"));
            setHeight(json.getInt("MapHeight"));
            // Replaces the zeroed center from the no-argument constructor with the one parsed from
            // the same JSON object.
            setCenter(PositionUtil.parsePosition(json));
            setMetadata(new GeographicMapMetadata(json.getJSONObject("Image")));

            JSONArray locations = json.getJSONArray("Locations");
            for (int i = 0; i < locations.length(); i++)
                getLocations().add(new GeographicMapLocation(locations.getJSONObject(i)));
        } catch (JSONException e) {}
    }

    public GeographicMap(Parcel in) {
        this();

        setId(in.readLong());
        setName(in.readString());
        setWidth(in.readInt());
        setHeight(in.readInt());

        // Java evaluates constructor arguments left to right, so the reads happen as x, y,
        // latitude, longitude, the order writeToParcel writes them in.
        Position p = new Position(in.readInt(), in.readInt(), in.readDouble(), in.readDouble());
        setCenter(p);

        // Metadata reads its fields straight from the same parcel in mid-stream. It must consume
        // exactly what metadata.writeToParcel writes just before the locations list, after a 1
        // that says the map has metadata.
        if (in.readInt() == 1) metadata = new GeographicMapMetadata(in);

        in.readTypedList(getLocations(), GeographicMapLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeString(getName());
        out.writeInt(getWidth());
        out.writeInt(getHeight());
        out.writeInt(getCenter().getX());
        out.writeInt(getCenter().getY());
        out.writeDouble(getCenter().getLatitude());
        out.writeDouble(getCenter().getLongitude());
        // The flag lets the reader tell an absent metadata object from one whose fields follow;
        // for example, 0 here means the next value in the stream already belongs to the locations
        // list.
        out.writeInt(metadata != null ? 1 : 0);
        if (metadata != null) metadata.writeToParcel(out, flags);
        out.writeTypedList(getLocations());
    }

    public static Parcelable.Creator<GeographicMap> CREATOR = new Parcelable.Creator<GeographicMap>() {
        public GeographicMap createFromParcel(Parcel parcel) {
            return new GeographicMap(parcel);
        }

        @Override
        public GeographicMap[] newArray(int i) {
            return new GeographicMap[i];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Position getCenter() {
        return center;
    }

    public void setCenter(Position center) {
        this.center = center;
    }

    public GeographicMapMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(GeographicMapMetadata metadata) {
        this.metadata = metadata;
    }

    public List<GeographicMapLocation> getLocations() {
        return locations;
    }

    /**
     * Replaces the list rather than copying into it, so later calls to getLocations and
     * writeToParcel see the caller's list.
     */
    public void setLocations(List<GeographicMapLocation> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "GeographicMap{" +
                "name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", center=" + center +
                ", metadata=" + metadata +
                ", locations=" + getLocations() +
                "} " + super.toString();
    }
}
