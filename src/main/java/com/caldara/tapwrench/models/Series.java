/*
 * Maps a media archive category onto a Series with its channel id, text fields, creation date,
 * image key and the Episode objects it contains. The JSON constructor reads fields in a fixed
 * order and stops at the first JSONException, so fields after a missing key stay null and the
 * episode list stays empty. writeToParcel and the Parcel constructor must mirror each other field
 * by field, because Parcel reads values back by position with no names.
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

public class Series extends Model {
    private Long channelId;
    private String name;
    private String detail;
    private String episodeDateRange;
    private Date dateCreated;
    private String imageFileKey;
    private List<Episode> episodes;

    public Series() {
        // Created here so every constructor, including the Parcel one, has a list to add or read
        // into.
        episodes = new ArrayList<Episode>();
    }

    public Series(JSONObject jsonSeries) {
        this();

        try {
            // The JSON category id becomes the inherited id, and the archive id becomes channelId.
            this.id = jsonSeries.getLong("MediaArchiveCategoryId");
            this.setChannelId(jsonSeries.getLong("MediaArchiveId"));
            this.name = sanitize(jsonSeries.getString("Name"));
            this.detail = sanitize(jsonSeries.getString("Description"));
            this.episodeDateRange = sanitize(jsonSeries.getString("EpisodesDateRange"));
            this.dateCreated = convertStringToDate(jsonSeries.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.imageFileKey = sanitize(jsonSeries.getString("Image"));

            // Episodes are read last. If any earlier key fails, the list stays empty even when the
            // array exists.
            JSONArray episodes = jsonSeries.getJSONArray("Episodes");
            for (int i=0; i < episodes.length(); i++) {
                this.episodes.add(new Episode(episodes.getJSONObject(i)));
            }
        } catch (JSONException e) {}
    }

    public Series(Parcel in) {
        this();
        // This order has to match writeToParcel exactly: id, channelId, name, detail, date range,
        // date, image key, episodes.
        this.id = in.readLong();
        this.setChannelId(in.readLong());
        this.name = in.readString();
        this.detail = in.readString();
        this.episodeDateRange = in.readString();
        // readDate has to stay paired with writeDate in writeToParcel, since both helpers decide
        // how a Date is laid out in the Parcel.
        this.dateCreated = readDate(in);
        this.imageFileKey = in.readString();
        in.readTypedList(this.episodes, Episode.CREATOR);
    }

    public static Parcelable.Creator<Series> CREATOR =
            new Parcelable.Creator<Series>() {
                public Series createFromParcel(Parcel in) {
                    return new Series(in);
                }
                public Series[] newArray(int size) {
                    return new Series[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        // writeLong takes a primitive long, so the Long channelId is unboxed here.
        out.writeLong(this.getChannelId());
        out.writeString(this.name);
        out.writeString(this.detail);
        out.writeString(this.episodeDateRange);
        writeDate(out, this.dateCreated);
        out.writeString(this.imageFileKey);
        out.writeTypedList(this.episodes);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getEpisodeDateRange() {
        return episodeDateRange;
    }

    public void setEpisodeDateRange(String episodeDateRange) {
        this.episodeDateRange = episodeDateRange;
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

    public List<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public String toString() {
        // The id and channelId are left out of this string; super.toString() is appended at the
        // end.
        return "Series{" +
                "name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", episodeDateRange='" + episodeDateRange + '\'' +
                ", dateCreated=" + dateCreated +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", episodes=" + episodes +
                "} " + super.toString();
    }
}
