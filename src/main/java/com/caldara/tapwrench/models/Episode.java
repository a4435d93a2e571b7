/*
 * Represents one media archive entry, built from JSON or a Parcel. It holds text fields, image,
 * audio and video file keys, and a publish date. Audio and video URLs are resolved through
 * Media.getUrlForFile from the stored keys. The video key is checked by substring to tell
 * external, Vimeo or YouTube links apart. getVimeoContent fills an HTML template asset with the
 * Vimeo id taken from that key.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Episode extends Model {

    private String name;
    private String subtitle;
    private String detail;
    private String mediaReferences;
    private String speaker;
    private String imageFileKey;
    private String videoFileKey;
    private String audioFileKey;

    private Date datePublished;

    /**
     * audio and video are neither read from JSON nor written to the Parcel, so after unparceling
     * they are null even if they were set before.
     */
    private AudioMedia audio;
    private VideoMedia video;

    public Episode(JSONObject object) {
        try {
            // Parsing stops at the first missing or mistyped key, and every field after it stays
            // null. A missing "AudioFileKey", for example, leaves both the audio and video keys
            // null, so hasAudio and hasVideo return false.
            this.id = object.getLong("MediaArchiveEntryId");
            this.name = sanitize(object.getString("Name"));
            this.subtitle = sanitize(object.getString("Subtitle"));
            this.detail = sanitize(object.getString("Description"));
            this.mediaReferences = sanitize(object.getString("MediaReferences"));
            this.speaker = sanitize(object.getString("Speaker"));
            this.imageFileKey = sanitize(object.getString("ItemImageFileKey"));
            this.datePublished = convertStringToDate(object.getString("DisplayDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.setAudioFileKey(sanitize(object.getString("AudioFileKey")));
            this.videoFileKey = sanitize(object.getString("VideoFileKey"));
        }
        catch (JSONException e) {
            // do nothing
        }
    }


    public Episode(Parcel in) {
        id = in.readLong();
        name = in.readString();
        subtitle = in.readString();
        detail = in.readString();
        mediaReferences = in.readString();
        speaker = in.readString();
        imageFileKey = in.readString();
        // The order of audio key, video key and then date must stay the same as in writeToParcel,
        // because a Parcel is read purely by position.
        setAudioFileKey(in.readString());
        videoFileKey = in.readString();
        datePublished = readDate(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(subtitle);
        dest.writeString(detail);
        dest.writeString(mediaReferences);
        dest.writeString(speaker);
        dest.writeString(imageFileKey);
        dest.writeString(getAudioFileKey());
        dest.writeString(videoFileKey);
        writeDate(dest, datePublished);
    }

    public static Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getDetail() { return detail; }

    public void setDetail(String detail) { this.detail = detail; }

    public String getMediaReferences() { return mediaReferences; }

    public void setMediaReferences(String mediaReferences) { this.mediaReferences = mediaReferences; }

    public String getSpeaker() { return speaker; }

    public void setSpeaker(String speaker) { this.speaker = speaker; }

    public String getImageFileKey() { return imageFileKey; }

    public void setImageFileKey(String imageFileKey) { this.imageFileKey = imageFileKey; }

    public Date getDatePublished() { return datePublished; }

    public String getDatePublishedFormatted() {
        // Gives the full weekday name, the full month name, the day without a leading zero and a
        // four-digit year, in the default locale. datePublished must be non-null for format to
        // succeed.
        SimpleDateFormat ft = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        return ft.format(this.datePublished);
    }

    public void setDatePublished(Date datePublished) { this.datePublished = datePublished; }

    public  void setAudioFileKey(String audioFileKey) { this.audioFileKey = audioFileKey; }

    public String getAudioFileKey() { return audioFileKey; }

    public AudioMedia getAudio() { return audio; }

    public void setAudio(AudioMedia audio) { this.audio = audio; }

    public String getAudioUrl(Context context) { return Media.getUrlForFile(context, getAudioFileKey()); }

    public Boolean hasAudio() {
        // Only null is checked, so an empty key still counts as having audio.
        return (audioFileKey != null) ? true : false;
    }

    public  void setVideoFileKey(String videoFileKey) { this.videoFileKey = videoFileKey; }

    public String getVideoFileKey() { return videoFileKey; }

    public String getVideoUrl(Context context) { return Media.getUrlForFile(context, getVideoFileKey()); }

    public VideoMedia getVideo() { return video; }

    public void setVideo(VideoMedia video) { this.video = video; }

    public Boolean hasVideo() {
        return (videoFileKey != null) ? true : false;
    }

    public Boolean hasExternalVideo() {
        // Matches "http" anywhere in the key, so "https" links count too. It calls indexOf on the
        // key, so it requires a non-null video key, as hasVideo reports.
        return (getVideoFileKey().indexOf("http") != -1) ? true : false;
    }


    public Boolean hasVimeoVideo() {
        return (getVideoFileKey().indexOf("vimeo.com") != -1) ? true : false;
    }

    public String getVimeoContent(AssetManager assetManager) {
        String html = "";
        // Try-with-resources closes the asset stream whether the read succeeds or throws.
        try (InputStream in = assetManager.open("vimeo.html")) {
            String url = getVideoFileKey();
            // The id is the text after the last slash: a key ending in "vimeo.com/12345" gives
            // "12345". A key with no slash gives the whole key, and a trailing slash gives an
            // empty id.
            String id = url.substring(url.lastIndexOf("/") + 1);
            Log.v("VIMEO", id);
            String str = IOUtils.toString(in, "UTF-8");
            // The template is used as a format string with its %s replaced by the id, so any
            // literal percent sign in the asset must be written as %%.
            html = String.format(str, id);
        } catch (IOException e) {
            // On an IOException the method falls through and returns the empty string.
            e.printStackTrace();
        }
        return html;
    }


    public Boolean hasYoutubeVideo() {
        // Either host name matches, and like the other checks it needs a non-null video key.
        return (getVideoFileKey().indexOf("youtube.com") != -1 || getVideoFileKey().indexOf("youtu.be") != -1) ? true : false;
    }

    @Override
    public String toString() {
        return "Episode{" +
                "name='" + name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", detail='" + detail + '\'' +
                ", mediaReferences='" + mediaReferences + '\'' +
                ", speaker='" + speaker + '\'' +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", datePublished=" + datePublished +
                ", audio=" + audio +
                ", video=" + video +
                "} " + super.toString();
    }
}
