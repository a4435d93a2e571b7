/*
 * Abstract base for media entries that come from either the media archive or exhibits, sharing
 * name, description, dates, file key and remote URL. The JSON constructor picks the id key and
 * extra fields by Source, then reads the keys common to both. The Parcel constructor and
 * writeToParcel move every field, including the source by enum name, in one fixed order.
 * getUrlForFile is a static helper that turns a stored file name into something a viewer can open,
 * using the site address and id from AppConfig.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.caldara.tapwrench.util.AppConfig;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Media extends Model {

    public enum Source { UNKNOWN, MEDIA_ARCHIVE, EXHIBITS }

    /**
     * Decides which JSON keys the constructor reads, and is parcelled by its constant name.
     */
    protected Source source;
    protected String name;
    protected String detail;
    protected Date dateCreated;
    protected Date dateModified;
    protected String fileKey;
    protected String remoteUrl;

    public Media(JSONObject json, Source source) {
        super();
        setSource(source);

        try {
            // Only MEDIA_ARCHIVE reads a description, file key and remote URL; EXHIBITS reads only
            // its id, and UNKNOWN reads no id, leaving it at 0. A JSONException inside the switch
            // also skips the name and dates below.
            switch (source) {
                case MEDIA_ARCHIVE:
                    setId(json.getLong("MediaArchiveEntryId"));
                    setDetail(sanitize(json.getString("Description")));
                    setFileKey(sanitize(json.getString("FileKey")));
                    setRemoteUrl(sanitize(json.getString("FileRemoteURL")));
                    break;
                case EXHIBITS:
                    setId(json.getLong("ExhibitItemMediaId"));
                    break;
                default: break;
            }

            // Read for every source after the switch.
            setName(sanitize(json.getString("Name")));
            setDateCreated(convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH));
            setDateModified(convertStringToDate(json.getString("DateModified"), DateFormatType.DATE_TIME_SITEWRENCH));
        } catch (JSONException e) {}
    }

    public Media(Parcel in) {
        setId(in.readLong());
        // valueOf needs the exact constant name that writeToParcel wrote, and the remaining reads
        // must keep that method's field order.
        setSource(Source.valueOf(in.readString()));
        setName(in.readString());
        setDetail(in.readString());
        setDateCreated(readDate(in));
        setDateModified(readDate(in));
        setFileKey(in.readString());
        setRemoteUrl(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeLong(getId());
        out.writeString(getSource().toString());
        out.writeString(getName());
        out.writeString(getDetail());
        writeDate(out, getDateCreated());
        writeDate(out, getDateModified());
        out.writeString(getFileKey());
        out.writeString(getRemoteUrl());
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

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
        return "Media{" +
                "source=" + source +
                ", name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", fileKey='" + fileKey + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }

    /**
     * Returns fileName unchanged when it already contains "http" but no YouTube host.
     */
    public static String getUrlForFile(Context context, String fileName) {
        // Loads configuration on each call before reading the site URL and site id.
        AppConfig.load(context);
        String siteURL = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();

        // A name with no "http" anywhere is treated as relative; for example, "map.png" with site
        // URL S and site id 7 becomes "S/assets/7/map.png".
        if (fileName.indexOf("http") == -1) {
            // relative file names live in the site's asset folder
            fileName = String.format("%s/assets/%d/%s", siteURL, siteID, fileName);
        } else if (fileName.indexOf("youtube.com") != -1 || fileName.indexOf("youtu.be") != -1) {
            fileName = String.format("vnd.youtube:%s", Uri.parse(fileName).getPath().substring(1));
        }

        // Logs the final value at verbose level under the MEDIA_URL tag.
        Log.v("MEDIA_URL", fileName);

        return fileName;
    }
}
