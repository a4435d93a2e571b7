/*
 * Holds one exhibit item with its name, description, creation date, position and attached media,
 * built either from a server JSON object or from an Android Parcel. The JSON constructor reads
 * fixed keys and builds one ExhibitMedia per element of the "Media" array. The Parcel constructor
 * reads fields back in exactly the order writeToParcel writes them, and restores media through
 * ExhibitMedia.CREATOR. Dates travel through Model's readDate and writeDate, so a missing date
 * comes back as null.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitItem extends Model {

    private String name;
    private String detail;
    private Date dateCreated;
    private Position position;
    /**
     * Created with the object so both constructors can append to it; getMedia hands out this same
     * list.
     */
    private List<ExhibitMedia> media = new ArrayList<>();

    public ExhibitItem() {}

    public ExhibitItem(JSONObject json) {
        this();

        // Keys are read in order and a JSONException abandons the rest, so a missing "Description"
        // leaves the date, position and media unset while id and name keep their values. Empty
        // strings become null through sanitize.
        try {
            setId(json.getLong("LocatorMapLocationId"));
            setName(sanitize(json.getString("Name")));
            setDetail(sanitize(json.getString("Description")));
            setDateCreated(convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH));
            setPosition(PositionUtil.parsePosition(json));

            JSONArray exhibitMedia = json.getJSONArray("Media");
            for (int i = 0; i < exhibitMedia.length(); i++)
                media.add(new ExhibitMedia(exhibitMedia.getJSONObject(i)));
        } catch (JSONException e) {}
    }

    public ExhibitItem(Parcel in) {
        this();

        setId(in.readLong());
        setName(in.readString());
        setDetail(in.readString());
        setDateCreated(readDate(in));

        // The four position values come in the order writeToParcel writes them: x, y, latitude,
        // longitude.
        Position p = new Position();
        p.setX(in.readInt());
        p.setY(in.readInt());
        p.setLatitude(in.readDouble());
        p.setLongitude(in.readDouble());
        setPosition(p);

        // Appends to the list that field initialization already created, so readTypedList fills it
        // in place.
        in.readTypedList(media, ExhibitMedia.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeString(getName());
        out.writeString(getDetail());
        writeDate(out, getDateCreated());
        // Position is flattened into four primitives rather than written as one object, which is
        // why the Parcel constructor builds a fresh Position from them.
        out.writeInt(getPosition().getX());
        out.writeInt(getPosition().getY());
        out.writeDouble(getPosition().getLatitude());
        out.writeDouble(getPosition().getLongitude());
        out.writeTypedList(getMedia());
    }

    public static Parcelable.Creator<ExhibitItem> CREATOR = new Parcelable.Creator<ExhibitItem>() {
        public ExhibitItem createFromParcel(Parcel parcel) {
            return new ExhibitItem(parcel);
        }

        @Override
        public ExhibitItem[] newArray(int i) {
            return new ExhibitItem[i];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public List<ExhibitMedia> getMedia() {
        return media;
    }

    @Override
    public String toString() {
        return "ExhibitItem{" +
                "name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", dateCreated=" + dateCreated +
                ", position=" + position +
                ", media=" + media +
                "} " + super.toString();
    }
}
