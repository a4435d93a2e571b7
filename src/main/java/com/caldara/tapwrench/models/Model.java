/*
 * Shared base for the parcelable models. It holds the numeric id that equals and hashCode rely on.
 * It also gives subclasses date parsing and formatting, a -1 convention for null dates in parcels,
 * and sanitize for empty strings. Subclasses must supply writeToParcel, and describeContents
 * always reports 0.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Model implements Parcelable {
    /**
     * Each constant carries a SimpleDateFormat pattern; DATE_TIME_SITEWRENCH is the one the model
     * constructors use for server timestamps.
     */
    public enum DateFormatType {
        DATE_TIME("M d, yyyy 'at' h:mm a"),
        DATE_LONG("E, M d, yyyy"),
        DATE_MEDIUM("M d"),
        DATE_SHORT("MMM dd"),
        TIME("h:mm a"),
        DATE_TIME_SITEWRENCH("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        DATE_TIME_TWITTER_TWEETS("EEE MMM dd HH:mm:ss '+0000' yyyy"),
        DATE_TIME_TWITTER_MENTIONS("EEE, dd MMM yyyy HH:mm:ss '+0000'"),
        DATE_TIME_FACEBOOK("yyyy-MM-dd'T'HH:mm:ss+0000");

        public String format;
        DateFormatType(String format) {
            this.format = format;
        }
    }

    protected long id;
    /**
     * Built lazily per instance by getDateFormat and never parcelled, so an unparcelled object
     * builds its own on first use.
     */
    private Map<DateFormatType, SimpleDateFormat> dateFormats;

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // getDateFormat(DATE) - memoization function
    private SimpleDateFormat getDateFormat(DateFormatType format) {
        // The first call creates a formatter for every constant at once, all with Locale.US so
        // month and day names don't follow the device language.
        if (dateFormats == null) {
            dateFormats = new HashMap<>();

            for (DateFormatType formatType : DateFormatType.values())
                dateFormats.put(formatType, new SimpleDateFormat(formatType.format, Locale.US));
        }

        return dateFormats.get(format);
    }

    // convertStringToDate(String) - parses a string into a date using a standard format, null if it fails
    protected Date convertStringToDate(String date, DateFormatType format) {
        SimpleDateFormat dateFormat = getDateFormat(format);
        // Reached only when format is null, since every constant has an entry.
        if (dateFormat == null) return null;

        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    protected String convertDateToString(Date date, DateFormatType format) {
        SimpleDateFormat dateFormat = getDateFormat(format);
        if (dateFormat == null) return null;

        return dateFormat.format(date);
    }

    // A null date travels as -1, as ExhibitItemCollection writes it, and reads back as null.
    protected static void writeDate(Parcel out, Date date) {
        out.writeLong(date == null ? -1 : date.getTime());
    }

    protected static Date readDate(Parcel in) {
        long timestamp = in.readLong();
        return timestamp == -1 ? null : new Date(timestamp);
    }

    protected String sanitize(String s) {
        // Turns both null and "" into null, so callers test for one missing value instead of two.
        return (s == null || s.length() == 0) ? null : s;
    }

    @Override
    public abstract void writeToParcel(Parcel parcel, int i);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Objects match only when both the concrete class and the id agree, so an ExhibitItem and
        // a NewsFeed that both have id 5 are unequal.
        if (o == null || getClass() != o.getClass()) return false;

        Model model = (Model) o;

        return id == model.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int; for example, id 4294967297 XORs with its high half, 1,
        // to give 4294967296, which casts to int 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Model{" +
                "id=" + id +
                '}';
    }
}
