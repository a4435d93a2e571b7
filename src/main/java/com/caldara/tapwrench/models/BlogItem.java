/*
 * Holds one blog post, built either from a JSON object with fixed keys or from a Parcel, and
 * written back to a Parcel in the same field order. Dates go through the Model helpers:
 * convertStringToDate parses the JSON text, and writeDate/readDate carry the date in parcels.
 * getUrlForPost builds a post link from a site URL and the slug.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogItem extends Model {

    private String title;
    private String text;
    private String displayDate;
    private Date datePublished;
    private String slug;

    /**
     * Write order must match BlogItem(Parcel) exactly, since a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(displayDate);
        writeDate(dest, datePublished);
        dest.writeString(slug);
    }

    public BlogItem(JSONObject obj) {
        try {
            // Keys are read in this order, and a JSONException stops at the first missing or
            // mistyped key. Fields read before it keep their values and later ones stay null. A
            // missing "Body", for example, leaves id and title set but text, displayDate,
            // datePublished and slug null.
            this.id = obj.getLong("BlogEntryId");
            this.title = obj.getString("Title");
            this.text = obj.getString("Body");
            this.displayDate = obj.getString("DisplayDate");
            this.datePublished = convertStringToDate(obj.getString("DatePublished"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.slug = obj.getString("Slug");
        }
        catch (JSONException e) {
            // do nothing
        }
    }

    public BlogItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.text = in.readString();
        this.displayDate = in.readString();
        // The date round-trips as milliseconds since the epoch, or -1 for none.
        this.datePublished = readDate(in);
        this.slug = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field to rebuild a BlogItem from
     * a Parcel.
     */
    public static Parcelable.Creator<BlogItem> CREATOR = new Parcelable.Creator<BlogItem>() {
        public BlogItem createFromParcel(Parcel in) {
            return new BlogItem(in);
        }

        public BlogItem[] newArray(int size) {
            return new BlogItem[size];
        }
    };


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getUrlForPost(String siteUrl) {
        // A siteUrl S and slug "hello" give "S/posts/hello". A trailing slash on siteUrl produces
        // a double slash, and a null slug is printed as the text "null".
        return String.format("%s/posts/%s", siteUrl, getSlug());
    }

    @Override
    public String toString() {
        return "BlogItem{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", datePublished=" + datePublished +
                "} " + super.toString();
    }
}
