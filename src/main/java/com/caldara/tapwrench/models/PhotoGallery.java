/*
 * Holds a list of gallery images plus the inherited id, filled either from JSON (a settings object
 * and a separate photo array) or from a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order: id first, then the typed image list.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGallery  extends Model {
    private List<PhotoGalleryImage> photos;

	public PhotoGallery(){
        setPhotos(new ArrayList<PhotoGalleryImage>());
	}

    public PhotoGallery(JSONObject jsonSettings, JSONArray jsonPhotos) {
        this();
        try {
            // The id comes from the settings object, while the images come from the separate
            // array. A JSONException at any point ends parsing, so only the images read before the
            // bad element are kept.
            this.id = jsonSettings.getLong("PagePartId");
            for (int i = 0; i < jsonPhotos.length(); i++) {
                this.getPhotos().add(new PhotoGalleryImage(jsonPhotos.getJSONObject(i)));
            }
        } catch (JSONException je) {}
    }

    public PhotoGallery(Parcel in) {
        this();
        this.id = in.readLong();
        // Fills the list that this() already created, so photos is never null here.
        in.readTypedList(this.photos, PhotoGalleryImage.CREATOR);
    }

    public static Parcelable.Creator<PhotoGallery> CREATOR =
            new Parcelable.Creator<PhotoGallery>() {

                @Override
                public PhotoGallery createFromParcel(Parcel in) {
                    return new PhotoGallery(in);
                }

                @Override
                public PhotoGallery[] newArray(int size) {
                    return new PhotoGallery[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeTypedList(this.photos);
    }

    public void setPhotos(List<PhotoGalleryImage> photos) {
        this.photos = photos;
    }

    public List<PhotoGalleryImage> getPhotos() {
        return photos;
    }
}
