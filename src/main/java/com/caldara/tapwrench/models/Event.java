/*
 * Represents a calendar event with a subject, location, start and end times, an optional
 * recurrence rule and a list of categories. It is parsed from JSON and parceled in a fixed field
 * order. Equality and hashing use super's result plus the id and start time. Two entries with the
 * same id but different starts are therefore distinct.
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

public class Event extends Model {

    private String subject;
    private String detail;
    private String locationText;
    private Date startDateTime;
    private Date endDateTime;
    private String recurrenceRule;

    private List<EventCategory> categories;

    public Event(JSONObject object) {
        try {
            this.id = object.getLong("EventModuleId");
            subject = sanitize(object.getString("Subject"));
            detail = sanitize(object.getString("Description"));
            locationText = sanitize(object.getString("Location"));
            startDateTime = convertStringToDate(object.getString("StartDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            endDateTime = convertStringToDate(object.getString("EndDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            // Like the keys above, a missing "RecurrenceRule" throws, so the category list is
            // never built and categories stays null.
            recurrenceRule = sanitize(object.getString("RecurrenceRule"));

            categories = new ArrayList<EventCategory>();
            JSONArray array = object.getJSONArray("Categories");
            for (int i=0; i<array.length(); i++) {
                // A failure partway through the array keeps the categories parsed so far.
                categories.add(new EventCategory(array.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * Read order must match writeToParcel.
     */
    public Event(Parcel in) {
        id = in.readLong();
        subject = in.readString();
        detail = in.readString();
        locationText = in.readString();
        startDateTime = readDate(in);
        endDateTime = readDate(in);
        recurrenceRule = in.readString();
        // readTypedList fills a list it is given, so a fresh one is created first.
        categories = new ArrayList<EventCategory>();
        in.readTypedList(categories, EventCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(subject);
        dest.writeString(detail);
        dest.writeString(locationText);
        writeDate(dest, startDateTime);
        writeDate(dest, endDateTime);
        dest.writeString(recurrenceRule);
        dest.writeTypedList(categories);
    }

    public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    /**
     * True for any non-null rule, including an empty string.
     */
    public boolean isRecurring() {
        return recurrenceRule != null;
    }

    public List<EventCategory> getCategories() {
        return categories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Super's equality must also hold, on top of the id and start checks below.
        if (!super.equals(o)) return false;

        Event event = (Event) o;

        if (id != event.id) return false;
        // Two null start times count as equal. The same id with different starts is unequal.
        if (startDateTime != null ? !startDateTime.equals(event.startDateTime) : event.startDateTime != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into 32 bits by XORing its high and low halves: an id of 1 gives 1,
        // and so does an id of 2^32 + 0.
        result = 31 * result + (int) (id ^ (id >>> 32));
        // Uses the same fields as equals, so equal events always hash alike.
        result = 31 * result + (startDateTime != null ? startDateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "subject='" + subject + '\'' +
                ", detail='" + detail + '\'' +
                ", locationText='" + locationText + '\'' +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", recurrenceRule='" + recurrenceRule + '\'' +
                ", categories=" + categories +
                "} " + super.toString();
    }
}
