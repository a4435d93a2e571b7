/*
 * Caches the class finder's chosen branch, type and unique class name in memory, backed by a
 * private SharedPreferences file named "GroupEx". The constructor loads the stored values. The
 * setters change only the cached fields until save() writes them, and both save() and reset()
 * reload the cache after writing, so the fields and the file agree.
 */
package com.caldara.ymca.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Settings {

    private static final String BRANCH_ID = "BranchId";
    private static final String BRANCH_NAME = "BranchName";
    private static final String TYPE_ID = "TypeId";
    private static final String TYPE_NAME = "TypeName";
    private static final String UNIQUE_CLASS_NAME = "UniqueClassName";
    private Context context;
    private SharedPreferences settings;
    private int branchId;
    private int typeId;
    private String branchName;
    private String typeName;
    private String uniqueClassName;

    public Settings(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        settings = this.context.getSharedPreferences("GroupEx", Context.MODE_PRIVATE);
        loadFromSettings();
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getUniqueClassName() {
        return uniqueClassName;
    }

    public void setUniqueClassName(String uniqueClassName) {
        this.uniqueClassName = uniqueClassName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void save() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BRANCH_ID, branchId);
        editor.putString(BRANCH_NAME, branchName);
        editor.putInt(TYPE_ID, typeId);
        editor.putString(TYPE_NAME, typeName);
        editor.putString(UNIQUE_CLASS_NAME, uniqueClassName);
        commitChanges(editor);
    }

    /**
     * Writes the same 0 and "" that loadFromSettings uses as defaults, so after a reset the values
     * look the same as if nothing had ever been saved. The reload in commitChanges then brings the
     * cached fields back to these values.
     */
    public void reset() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BRANCH_ID, 0);
        editor.putString(BRANCH_NAME, "");
        editor.putInt(TYPE_ID, 0);
        editor.putString(TYPE_NAME, "");
        editor.putString(UNIQUE_CLASS_NAME, "");
        commitChanges(editor);
    }

    private void loadFromSettings() {
        // A missing key comes back as 0 or the empty string rather than null.
        branchId = settings.getInt(BRANCH_ID, 0);
        typeId = settings.getInt(TYPE_ID, 0);
        branchName = settings.getString(BRANCH_NAME, "");
        typeName = settings.getString(TYPE_NAME, "");
        uniqueClassName = settings.getString(UNIQUE_CLASS_NAME, "");
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void commitChanges(SharedPreferences.Editor editor) {
        // apply() only exists from API 9, so older devices write synchronously with commit().
        // @TargetApi lets the apply() branch pass lint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this reload already sees the new values on both branches.
        loadFromSettings();
    }

}
