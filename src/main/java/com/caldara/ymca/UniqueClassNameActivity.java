/*
 * Lists the distinct class names offered at the stored branch and saves the chosen one as
 * ClassListActivity's name filter. The request URL takes the branch id from Settings, which
 * ClassListActivity has already filled before opening this screen. Each entry is parsed into a
 * ClassFinderClass, but only its trimmed name is shown. Choosing an entry saves its name, All
 * saves an empty name, and cancel changes nothing; each path returns a result to
 * ClassListActivity.
 */
package com.caldara.ymca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.JsonListActivity;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.ymca.models.ClassFinderClass;
import com.caldara.ymca.models.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UniqueClassNameActivity extends JsonListActivity<ClassFinderClass> {

    /**
     * Static, so all instances share it; parseResponse refills it and onListItemClick reads it by
     * position.
     */
    private static List<ClassFinderClass> nameItems = new ArrayList<ClassFinderClass>();
    private Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_names);
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("CLASSES");

        Context context = getApplicationContext();
        settings = new Settings(context);

        AppConfig.load(this);

        String apiURL = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase();
        String apiKey = AppConfig.getAPIKey();
        String unique_classes_url;

        // For branch id 12, the path ends in "/class_finder/branches/12/unique_classes.json".
        unique_classes_url = String.format("%s%s/class_finder/branches/%s/unique_classes.json?api_key=%s",
                apiURL, apiBase, settings.getBranchId(), apiKey);

        setUrl(unique_classes_url);
        loadData();
    }

    public void cancelButtonTapped(View v) {
        Intent i = new Intent(UniqueClassNameActivity.this, ClassListActivity.class);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    public void allButtonTapped(View v) {
        Intent i = new Intent(UniqueClassNameActivity.this, ClassListActivity.class);

        // An empty name makes ClassListActivity send an empty class_name and leave the name out of
        // its filter message.
        settings.setUniqueClassName("");
        settings.save();

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    protected List<ClassFinderClass> getCachedResults() {
        return nameItems;
    }

    @Override
    protected List<ClassFinderClass> parseResponse(Object responseData) {
        // If an element fails to parse, the catch ends the loop and keeps the names read before
        // it.
        nameItems.clear();
        try {

            JSONArray jArray = (JSONArray) responseData;
            for (int i = 0; i < jArray.length(); i++) {
                nameItems.add(new ClassFinderClass(jArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        return nameItems;
    }

    @Override
    protected View updateViewForDisplay(ClassFinderClass data, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.class_name_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.class_list_name);

        name.setText(data.getName().trim());

        return convertView;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ClassFinderClass selectedClass = nameItems.get(position);

        Intent intent = new Intent(UniqueClassNameActivity.this, ClassListActivity.class);

        // The untrimmed name is stored; ClassListActivity trims it before encoding and showing it.
        settings.setUniqueClassName(selectedClass.getName());
        settings.save();

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
