/*
 * Builds a calendar category from the site's JSON or from a parcel, and writes it back to a parcel
 * so screens can pass it in a Bundle; the parcel holds the id and then the name, and the Parcel
 * constructor reads them in that same order.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar category. Equality is Model's, class and id, so a category filter matches an event's
 * category by id.
 */
public class EventCategory extends Model {

    private String name;

    public EventCategory() {}

    public EventCategory(JSONObject json) {
        // A missing key is swallowed: without EventCategoryId neither field is set, while without
        // Name the id is kept and the name stays null.
        try {
            this.id = json.getLong("EventCategoryId");
            this.name = sanitize(json.getString("Name"));
        } catch (JSONException e) {}
    }

    public EventCategory(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
    }

    /**
     * Rebuilds categories from a parcel through the Parcel constructor.
     */
    public static Parcelable.Creator<EventCategory> CREATOR = new Parcelable.Creator<EventCategory>() {
        public EventCategory createFromParcel(Parcel in) {
            return new EventCategory(in);
        }

        public EventCategory[] newArray(int size) {
            return new EventCategory[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
