package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a gallery, known by the file key of its image asset.
 */
public class PhotoGalleryImage extends Model {

    private String fileKey;

    public PhotoGalleryImage(JSONObject json) {
        try {
            this.id = json.getLong("PhotoGalleryImageId");
            this.fileKey = sanitize(json.getString("FileKey"));
        } catch (JSONException e) {}
    }

    /**
     * The read order must match writeToParcel: id first, then the file key.
     */
    public PhotoGalleryImage(Parcel in) {
        this.id = in.readLong();
        this.fileKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(fileKey);
    }

    public static Parcelable.Creator<PhotoGalleryImage> CREATOR = new Parcelable.Creator<PhotoGalleryImage>() {
        public PhotoGalleryImage createFromParcel(Parcel in) {
            return new PhotoGalleryImage(in);
        }

        public PhotoGalleryImage[] newArray(int size) {
            return new PhotoGalleryImage[size];
        }
    };

    public String getFileKey() {
        return fileKey;
    }
}
