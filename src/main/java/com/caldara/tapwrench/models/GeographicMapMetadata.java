package com.caldara.tapwrench.models;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image of a locator map: its file key and pixel size. GeographicMap carries it inside its own
 * parcel, so the Parcel constructor reads exactly what writeToParcel writes.
 */
public class GeographicMapMetadata extends Model {

    private String fileKey;
    private int width;
    private int height;

    public GeographicMapMetadata(JSONObject json) {
        try {
            this.fileKey = sanitize(json.getString("FileKey"));
            this.width = json.getInt("Width");
            this.height = json.getInt("Height");
        } catch (JSONException e) {}
    }

    public GeographicMapMetadata(Parcel in) {
        this.fileKey = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileKey);
        out.writeInt(width);
        out.writeInt(height);
    }
}
