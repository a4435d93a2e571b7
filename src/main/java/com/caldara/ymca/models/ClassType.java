/*
 * A class category with an id and a name, built from JSON or restored from a Parcel whose write
 * and read order, id then name, must match.
 */
package com.caldara.ymca.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassType extends Model {

    private String name;

    /**
     * A missing "ClassFinderTypeId" throws before name is read, so both fields keep their
     * defaults; a missing "Name" leaves only name null.
     */
    public ClassType(JSONObject json) {
        try {
            this.id = json.getLong("ClassFinderTypeId");
            this.name = sanitize(json.getString("Name"));
        } catch (JSONException e) {
        }
    }

    public ClassType(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.name);
    }

    /**
     * Looked up by name when Android rebuilds a ClassType from a Parcel.
     */
    public static Parcelable.Creator<ClassType> CREATOR = new Parcelable.Creator<ClassType>() {
        public ClassType createFromParcel(Parcel in) {
            return new ClassType(in);
        }

        public ClassType[] newArray(int size) {
            return new ClassType[size];
        }
    };


    @Override
    public String toString() {
        return "ClassType{" +
                "name = '" + name + '\'' +
                "} " + super.toString();
    }
}
