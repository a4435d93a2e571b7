/*
 * Holds one media file attached to an exhibit item: its type, name, created and modified dates,
 * file key and remote URL. It is built from JSON inside ExhibitItem's JSON constructor. When an
 * ExhibitItem is unparcelled it is rebuilt through CREATOR, so its parcel layout sits inside
 * ExhibitItem's. Unlike the other models here it has no no-argument constructor.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitMedia extends Model {

    /**
     * Parcelled by constant name, so renaming a constant makes valueOf throw on any parcel written
     * with the old name.
     */
    public enum MediaType { PHOTO, VIDEO, AUDIO }

    protected String name;
    protected Date dateCreated;
    protected Date dateModified;
    protected String fileKey;
    protected String remoteUrl;

    private MediaType mediaType;

    public ExhibitMedia(JSONObject json) {
        // A JSONException skips every later key, so a missing "DateModified" leaves the file key
        // and remote URL null; if "MediaType" itself is missing, mediaType stays null too.
        try {
            setId(json.getLong("ExhibitItemMediaId"));

            // The number maps as 0 to PHOTO, 1 to VIDEO and any other value, such as 2 or -1, to
            // AUDIO.
            int mediaType = json.getInt("MediaType");
            setMediaType(mediaType == 0 ? MediaType.PHOTO : (mediaType == 1 ? MediaType.VIDEO : MediaType.AUDIO));

            setName(sanitize(json.getString("Name")));
            setDateCreated(convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH));
            setDateModified(convertStringToDate(json.getString("DateModified"), DateFormatType.DATE_TIME_SITEWRENCH));
            setFileKey(sanitize(json.getString("FileKey")));
            setRemoteUrl(sanitize(json.getString("FileRemoteURL")));
        } catch (JSONException e) {}
    }

    public ExhibitMedia(Parcel in) {
        setId(in.readLong());
        // valueOf needs the exact constant name that writeToParcel wrote with toString.
        setMediaType(MediaType.valueOf(in.readString()));
        setName(in.readString());
        setDateCreated(readDate(in));
        setDateModified(readDate(in));
        setFileKey(in.readString());
        setRemoteUrl(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        // Calls toString on the media type, so a type must be set before the object is parcelled.
        out.writeString(getMediaType().toString());
        out.writeString(getName());
        writeDate(out, getDateCreated());
        writeDate(out, getDateModified());
        out.writeString(getFileKey());
        out.writeString(getRemoteUrl());
    }

    public static Parcelable.Creator<ExhibitMedia> CREATOR = new Parcelable.Creator<ExhibitMedia>() {
        public ExhibitMedia createFromParcel(Parcel parcel) {
            return new ExhibitMedia(parcel);
        }

        @Override
        public ExhibitMedia[] newArray(int i) {
            return new ExhibitMedia[i];
        }
    };

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String toString() {
        return "ExhibitMedia{" +
                "name='" + name + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", fileKey='" + fileKey + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }
}
