/*
 * Holds one custom content item parsed from JSON: its id and HTML body. A missing or mistyped key
 * stops parsing and leaves the body null, and writeToParcel writes the id, then the body.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom content item; its "Content" is the HTML body.
 */
public class CustomContent extends Model {

    private String body;

    public CustomContent(JSONObject json) {
        try {
            this.id = json.getLong("CustomContentId");
            this.body = json.getString("Content");
        } catch (JSONException e) {}
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(body);
    }

    public String getBody() {
        return body;
    }
}
