package com.caldara.tapwrench.models;

import org.json.JSONObject;

/**
 * The video of a media archive entry.
 */
public class VideoMedia extends Media {

    public VideoMedia(JSONObject json) {
        super(json, Source.MEDIA_ARCHIVE);
    }
}
