package com.caldara.ymca.models;

import android.os.Parcel;

import com.caldara.tapwrench.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A YMCA branch of the class finder. Its id is the key that ClassFinderClass stores as branchId.
 */
public class ClassBranch extends Model {

    private String name;

    public ClassBranch(JSONObject json) {
        try {
            this.id = json.getLong("ClassFinderBranchId");
            this.name = sanitize(json.getString("Name"));
        } catch (JSONException e) {
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.name);
    }
}
