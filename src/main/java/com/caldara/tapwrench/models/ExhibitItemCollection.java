/*
 * Groups exhibit items under one named collection with an image key and an active flag, and moves
 * the whole tree between JSON, Parcel and objects. The JSON constructor builds each nested item
 * with the ExhibitItem JSON constructor. The Parcel pair nests each item's own parcel layout
 * through ExhibitItem.CREATOR, so a change to ExhibitItem's layout changes this stream too.
 * Reading must mirror writeToParcel field for field.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Represents a Collection (or Category) of individual Exhibit Items.
*/
public class ExhibitItemCollection extends Model {

    private String name;
    private String detail;
    private Date dateCreated;
    private String imageFileKey;
    private boolean isActive;

    /**
     * Created with the object so both constructors can fill it; getItems returns this live list.
     */
    private List<ExhibitItem> items = new ArrayList<>();

    public ExhibitItemCollection() {}

    public ExhibitItemCollection(JSONObject json) {
        this();

        // A JSONException stops at the first missing or mistyped key and leaves later fields at
        // their defaults; for example, an absent "ImageFileKey" means isActive stays false and
        // items stays empty.
        try {
            setId(json.getLong("ExhibitCollectionId"));
            setName(sanitize(json.getString("Name")));
            setDetail(sanitize(json.getString("Description")));
            setDateCreated(convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH));
            setImageFileKey(sanitize(json.getString("ImageFileKey")));
            // The flag arrives as a number: 1 gives true and any other value, including 2, gives
            // false.
            setActive(json.getLong("IsActive") == 1);

            JSONArray exhibitItems = json.getJSONArray("Items");
            for (int i = 0; i < exhibitItems.length(); i++)
                items.add(new ExhibitItem(exhibitItems.getJSONObject(i)));
        } catch (JSONException e) {}
    }

    public ExhibitItemCollection(Parcel in) {
        this();

        setId(in.readLong());
        setName(in.readString());
        setDetail(in.readString());

        // -1 marks a missing creation date
        long timestamp = in.readLong();
        // This inline pair uses the same long that Model.writeDate and readDate use, so the layout
        // matches the other models' date fields.
        setDateCreated(timestamp == -1 ? null : new Date(timestamp));

        setImageFileKey(in.readString());
        // Booleans go through the parcel as an int, 1 for true and 0 for false, matching
        // writeToParcel below.
        setActive(in.readInt() == 1);
        // Reads as many items as writeTypedList recorded and appends them to the list set up at
        // field initialization.
        in.readTypedList(items, ExhibitItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeString(getName());
        out.writeString(getDetail());
        out.writeLong(dateCreated == null ? -1 : getDateCreated().getTime());
        out.writeString(getImageFileKey());
        out.writeInt(isActive() ? 1 : 0);
        out.writeTypedList(getItems());
    }

    public static Parcelable.Creator<ExhibitItemCollection> CREATOR = new Parcelable.Creator<ExhibitItemCollection>() {
        public ExhibitItemCollection createFromParcel(Parcel parcel) {
            return new ExhibitItemCollection(parcel);
        }

        @Override
        public ExhibitItemCollection[] newArray(int i) {
            return new ExhibitItemCollection[i];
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

    public String getImageFileKey() {
        return imageFileKey;
    }

    public void setImageFileKey(String imageFileKey) {
        this.imageFileKey = imageFileKey;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public List<ExhibitItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ExhibitItemCollection{" +
                "name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", dateCreated=" + dateCreated +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", isActive=" + isActive +
                ", items=" + items +
                "} " + super.toString();
    }
}
