/*
 * Holds a media channel together with its list of Series, parsed from a JSON array. Each element
 * of that array describes one series and carries a "Channel" object. The channel's own fields come
 * from the first element only, while every element becomes a Series. The Parcel form writes the
 * scalar fields first and then the series as a typed list, and the Parcel constructor reads them
 * back in that order.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends Model {

    private String name;
    private String subtitle;
    private String detail;
    private String imageFileKey;

    /**
     * Initialised here, so the list is non-null after every constructor, even when JSON parsing
     * fails on its first key.
     */
    private List<Series> series = new ArrayList<Series>();


    public Channel() {
    }

    public Channel(JSONArray series) {
        this();
        try {
            // An empty array makes getJSONObject(0) throw. The exception is caught, leaving id and
            // every string field unset and the series list empty.
            JSONObject obj = series.getJSONObject(0).getJSONObject("Channel");

            id = obj.getLong("MediaArchiveId");
            name = sanitize(obj.getString("Name"));
            subtitle = sanitize(obj.getString("Subtitle"));
            detail = sanitize(obj.getString("Description"));
            imageFileKey = sanitize(obj.getString("ImageFileKey"));

            // The loop starts at 0, so the first element is used both for the channel fields and
            // as a Series. A failure at element i keeps series 0 to i-1 and drops the rest.
            for (int i=0; i<series.length(); i++) {
                this.series.add(new Series(series.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            // do nothing
        }
    }


    public Channel(Parcel in) {
        this();
        this.id = in.readLong();
        this.name = in.readString();
        this.subtitle = in.readString();
        this.detail = in.readString();
        this.imageFileKey = in.readString();

        // readTypedList appends into the existing list. It must come after imageFileKey to match
        // the order in writeToParcel.
        in.readTypedList(series, Series.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        dest.writeString(this.detail);
        dest.writeString(this.imageFileKey);
        dest.writeTypedList(series);
    }

    public static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImageFileKey() {
        return imageFileKey;
    }

    public void setImageFileKey(String imageFileKey) {
        this.imageFileKey = imageFileKey;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list change this channel's
     * series.
     */
    public List<Series> getSeries() {
        return series;
    }


    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", detail='" + detail + '\'' +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", series=" + series +
                "} " + super.toString();
    }
}
