package com.caldara.tapwrench.models;

import org.json.JSONObject;

/**
 * The audio of a media archive entry.
 */
public class AudioMedia extends Media {

    public AudioMedia(JSONObject json) {
        super(json, Source.MEDIA_ARCHIVE);
    }
}
