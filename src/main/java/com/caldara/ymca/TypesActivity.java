/*
 * Shows the workout types from the class finder types endpoint and stores the user's choice as
 * ClassListActivity's type filter. Picking a type saves its id and name to Settings, and the All
 * button saves id 0 with an empty name. Cancel leaves Settings unchanged. Each path finishes with
 * a result code that ClassListActivity acts on. typeItems is static and filled by parseResponse,
 * and taps are looked up in it by position.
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
import com.caldara.ymca.models.ClassType;
import com.caldara.ymca.models.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TypesActivity extends JsonListActivity<ClassType> {

    private static List<ClassType> typeItems = new ArrayList<ClassType>();
    private Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_types);
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("TYPE OF WORKOUT");

        Context context = getApplicationContext();
        settings = new Settings(context);

        AppConfig.load(this);

        String apiURL = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase();
        String apiKey = AppConfig.getAPIKey();
        String types_url;

        types_url = String.format("%s%s/class_finder/types.json?api_key=%s",
                apiURL, apiBase, apiKey);

        setUrl(types_url);
        loadData();
    }

    public void cancelButtonTapped(View v) {
        Intent i = new Intent(TypesActivity.this, ClassListActivity.class);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    public void allButtonTapped(View v) {
        Intent i = new Intent(TypesActivity.this, ClassListActivity.class);

        // Id 0 makes ClassListActivity send an empty type parameter, and an empty name drops the
        // type from its filter message.
        settings.setTypeId(0);
        settings.setTypeName("");
        settings.save();

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    protected List<ClassType> getCachedResults() {
        return typeItems;
    }

    @Override
    protected List<ClassType> parseResponse(Object responseData) {
        // A JSONException ends parsing and keeps the types read before it.
        typeItems.clear();
        try {

            JSONArray jArray = (JSONArray) responseData;
            for (int i = 0; i < jArray.length(); i++) {
                typeItems.add(new ClassType(jArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        return typeItems;
    }

    @Override
    protected View updateViewForDisplay(ClassType data, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.class_type_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.type_list_name);

        name.setText(data.getName());

        return convertView;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes typeItems, so this relies on the displayed list keeping its order.
        ClassType type = typeItems.get(position);

        Intent intent = new Intent(TypesActivity.this, ClassListActivity.class);

        // Cast to int before storing; ClassListActivity compares the stored id with 0 to decide
        // whether a type filter applies.
        settings.setTypeId((int) type.getId());
        settings.setTypeName(type.getName());
        settings.save();

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
