/*
 * Models a news article parsed from the site's JSON and passed between screens as a Parcel. The
 * JSON constructor reads the id, subject, body, short description and publish date in that order.
 * The Parcel constructor and writeToParcel carry the same five fields in the same sequence, and
 * the date goes through Model's readDate and writeDate.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticle extends Model {

    private String subject;
    private String body;
    private String shortDescription;
    /**
     * Stays null when parsing stops at an earlier key, so readers of getDatePublished must allow
     * for null.
     */
    private Date datePublished;

    /**
     * Parsing stops at the first missing or mistyped key, and later fields stay null.
     */
    public NewsArticle(JSONObject json) {
        try {
            this.id = json.getLong("NewsArticleId");
            this.subject = json.getString("Subject");
            this.body = json.getString("Body");
            this.shortDescription = json.getString("ShortDescription");
            // The date text is converted by Model's convertStringToDate using the
            // DATE_TIME_SITEWRENCH format type.
            this.datePublished = convertStringToDate(json.getString("DatePublished"), DateFormatType.DATE_TIME_SITEWRENCH);
        } catch (JSONException e) {}
    }

    /**
     * Read order must match writeToParcel.
     */
    public NewsArticle(Parcel in) {
        this.id = in.readLong();
        this.subject = in.readString();
        this.body = in.readString();
        this.shortDescription = in.readString();
        this.datePublished = readDate(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(subject);
        out.writeString(body);
        out.writeString(shortDescription);
        // The date is written last, through the same Model helper pair that the Parcel constructor
        // reads it back with.
        writeDate(out, datePublished);
    }

    /**
     * Android finds this static CREATOR to rebuild an article from a Parcel through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<NewsArticle> CREATOR = new Parcelable.Creator<NewsArticle>() {
        public NewsArticle createFromParcel(Parcel in) {
            return new NewsArticle(in);
        }

        public NewsArticle[] newArray(int size) {
            return new NewsArticle[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Date getDatePublished() {
        return datePublished;
    }
}
