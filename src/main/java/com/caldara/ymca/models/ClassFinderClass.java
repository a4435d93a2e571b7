/*
 * Holds one scheduled group-exercise class, built either from a JSON object or from a Parcel so it
 * can be passed between Android components. The JSON constructor reads ids, times and text in one
 * guarded block and display strings and names in a second, so a missing key in the first still
 * lets the second run. writeToParcel and the Parcel constructor must list the fields in the same
 * order with matching calls, because a Parcel carries no field names. CREATOR is the hook Android
 * uses to rebuild instances.
 */
package com.caldara.ymca.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.Model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassFinderClass extends Model {

    /**
     * Boxed Long so a value the JSON parse never reached stays null; that is why these four go
     * through writeValue and readValue rather than writeLong and readLong.
     */
    private Long typeId;
    private Long instructorId;
    private Long branchId;
    private Long branchRoomId;
    private String name;
    private int intensity;
    private int choreography;
    private String description;
    private String whatToBring;
    private String specialInstructions;
    private int startTime;
    private int endTime;
    private Date classDate;
    private String dayOfWeek;
    private String displayStartTime;
    private String displayEndTime;
    private String displayClassDate;
    private String typeName;
    private String branchName;
    private String roomName;
    private String instructorName;

    public ClassFinderClass(JSONObject json) {
        // Each get call throws JSONException when its key is absent or cannot be converted, and
        // the catch ends the block at that point. Every later field in the block keeps its
        // default: null for the boxed ids, classDate and strings, and 0 for the ints. For example,
        // a missing "Intensity" leaves intensity and every field after it through dayOfWeek unset,
        // while the ids and name are filled.
        try {
            // id is the field inherited from Model, filled here from the class's own id key.
            this.id = json.getLong("ClassFinderClassId");
            this.typeId = json.getLong("ClassFinderTypeId");
            this.instructorId = json.getLong("ClassFinderInstructorId");
            this.branchId = json.getLong("ClassFinderBranchId");
            this.branchRoomId = json.getLong("ClassFinderBranchRoomId");
            this.name = sanitize(json.getString("Name"));
            this.intensity = json.getInt("Intensity");
            this.choreography = json.getInt("Choreography");
            this.description = sanitize(json.getString("Description"));
            this.whatToBring = sanitize(json.getString("WhatToBring"));
            this.specialInstructions = sanitize(json.getString("SpecialInstructions"));
            this.startTime = json.getInt("StartTime");
            this.endTime = json.getInt("EndTime");
            this.classDate = convertStringToDate(json.getString("ClassDate"), Model.DateFormatType.DATE_TIME_SITEWRENCH);
            this.dayOfWeek = sanitize(json.getString("DayOfWeek"));

            //may be null
        } catch (JSONException e) {
        }
        // A separate try, so these display fields are attempted even when the block above stopped
        // early. A failure here works the same way: with no "BranchName", branchName, roomName and
        // instructorName all stay null.
        try {
            this.displayStartTime = sanitize(json.getString("DisplayStartTime"));
            this.displayEndTime = sanitize(json.getString("DisplayEndTime"));
            this.displayClassDate = sanitize(json.getString("DisplayClassDate"));
            this.typeName = sanitize(json.getString("TypeName"));
            this.branchName = sanitize(json.getString("BranchName"));
            this.roomName = sanitize(json.getString("RoomName"));
            this.instructorName = sanitize(json.getString("InstructorName"));
        } catch (JSONException e) {
        }
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order. Adding a field means adding
     * it at the same position in both methods, or every later read lands on the wrong data.
     */
    public ClassFinderClass(Parcel in) {
        this.id = in.readLong();
        // readValue returns the boxed object, or null, as recorded by writeValue, which writes a
        // type tag before the value. The null class loader is enough for a Long.
        this.typeId = (Long) in.readValue(null);
        this.instructorId = (Long) in.readValue(null);
        this.branchId = (Long) in.readValue(null);
        this.branchRoomId = (Long) in.readValue(null);
        this.name = in.readString();
        this.intensity = in.readInt();
        this.choreography = in.readInt();
        this.description = in.readString();
        this.whatToBring = in.readString();
        this.specialInstructions = in.readString();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        // The date is carried as epoch milliseconds, or -1 for none.
        this.classDate = readDate(in);
        this.dayOfWeek = in.readString();

        // Reads the display fields in the same order as the matching block in writeToParcel.
        try {
            this.displayStartTime = in.readString();
            this.displayEndTime = in.readString();
            this.displayClassDate = in.readString();
            this.typeName = in.readString();
            this.branchName = in.readString();
            this.roomName = in.readString();
            this.instructorName = in.readString();
        } catch (Exception e) {
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Long ids and classDate may be null, as a JSON object that was only partly parsed
        // leaves them.
        out.writeLong(id);
        out.writeValue(typeId);
        out.writeValue(instructorId);
        out.writeValue(branchId);
        out.writeValue(branchRoomId);
        out.writeString(name);
        out.writeInt(intensity);
        out.writeInt(choreography);
        out.writeString(description);
        out.writeString(whatToBring);
        out.writeString(specialInstructions);
        out.writeInt(startTime);
        out.writeInt(endTime);
        // writeDate pairs with readDate in the Parcel constructor, in the same slot between
        // endTime and dayOfWeek.
        writeDate(out, classDate);
        out.writeString(dayOfWeek);

        try {
            out.writeString(displayStartTime);
            out.writeString(displayEndTime);
            out.writeString(displayClassDate);
            out.writeString(typeName);
            out.writeString(branchName);
            out.writeString(roomName);
            out.writeString(instructorName);
        } catch (Exception e) {
        }
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, and newArray supplies
     * typed arrays when a Parcel reads an array of these.
     */
    public static Parcelable.Creator<ClassFinderClass> CREATOR = new Parcelable.Creator<ClassFinderClass>() {
        public ClassFinderClass createFromParcel(Parcel in) {
            return new ClassFinderClass(in);
        }

        public ClassFinderClass[] newArray(int size) {
            return new ClassFinderClass[size];
        }
    };


    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(Long instructorId) {
        this.instructorId = instructorId;
    }

    public Long getBranchId() {
        return branchId;
    }

    public void setBranchId(Long branchId) {
        this.branchId = branchId;
    }

    public Long getBranchRoomId() {
        return branchRoomId;
    }

    public void setBranchRoomId(Long branchRoomId) {
        this.branchRoomId = branchRoomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getChoreography() {
        return choreography;
    }

    public void setChoreography(int choreography) {
        this.choreography = choreography;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWhatToBring() {
        return whatToBring;
    }

    public void setWhatToBring(String whatToBring) {
        this.whatToBring = whatToBring;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * instance.
     */
    public Date getClassDate() {
        return classDate;
    }

    public void setClassDate(Date classDate) {
        this.classDate = classDate;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDisplayStartTime() {
        return displayStartTime;
    }

    public void setDisplayStartTime(String displayStartTime) {
        this.displayStartTime = displayStartTime;
    }

    public String getDisplayEndTime() {
        return displayEndTime;
    }

    public void setDisplayEndTime(String displayEndTime) {
        this.displayEndTime = displayEndTime;
    }

    public String getDisplayClassDate() {
        return displayClassDate;
    }

    public void setDisplayClassDate(String displayClassDate) {
        this.displayClassDate = displayClassDate;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    @Override
    public String toString() {
        // Lists only the scheduling and descriptive fields; the ids and display strings are left
        // out, and Model's own toString is appended after the closing brace.
        return "ClassFinderClass{" +
                "name = '" + name + '\'' +
                ", intensity='" + intensity + '\'' +
                ", choreography ='" + choreography + '\'' +
                ", description = '" + description + '\'' +
                ", whatToBring = '" + whatToBring + '\'' +
                ", specialInstructions = '" + specialInstructions + '\'' +
                ", startTime = '" + startTime + '\'' +
                ", endTime = '" + endTime + '\'' +
                ", classDate = '" + classDate + '\'' +
                ", dayOfWeek = '" + dayOfWeek + '\'' +
                "} " + super.toString();
    }
}
