/*
 * Lists the classes at the chosen YMCA branch for one day, with optional filters for class name
 * and workout type. The branch, type and name are kept in Settings, which BranchesActivity,
 * TypesActivity and UniqueClassNameActivity write before they return. All three are started with
 * request code 1. onActivityResult reloads Settings and, on RESULT_OK, reruns setUpActivity, which
 * asks for a branch when none is stored. Otherwise it resets the day to today and calls
 * loadClasses to build the search URL and start the load. Tapping a class opens
 * ClassDetailActivity with that class as a parcel.
 */
package com.caldara.ymca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.JsonListActivity;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.ymca.models.ClassFinderClass;
import com.caldara.ymca.models.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ClassListActivity extends JsonListActivity<ClassFinderClass> {

    /**
     * Static, so all instances share it; parseResponse refills it and onListItemClick indexes it
     * by position.
     */
    private static List<ClassFinderClass> classItems = new ArrayList<ClassFinderClass>();
    private Date selectedDate;
    private SimpleDateFormat dateFormatForLabel;
    private SimpleDateFormat dateFormatForAPI;
    private Settings settings;
    private final int branchButtonId = 0;
    private ModuleConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module config gives the first title, which setUpActivity replaces with the branch
        // name once a branch is known.
        config = TapWrenchApplication.getInstance().getCurrentModule();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(config.title);

        Context context = getApplicationContext();
        settings = new Settings(context);

        setUpActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        // Rebuilt so that values saved by the picker that just finished are read; the request code
        // is not checked, so every picker is handled the same way.
        Context context = getApplicationContext();
        settings = new Settings(context);

        // Any OK result resets the day to today, because setUpActivity does that.
        if (resultCode == RESULT_OK) {
            setUpActivity();
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel with no branch stored means no branch was ever picked, so the home screen
            // is opened; this activity itself is not finished.
            if (settings.getBranchId() == 0) {
                // User canceled branch selection
                Intent intent = new Intent(ClassListActivity.this, YMCAHome.class);
                startActivity(intent);
            }
        }

    }

    private void setUpActivity() {
        // A branch id of 0 means no branch is chosen.
        if (settings.getBranchId() == 0) {
            // Prompt for Branch Selection
            Intent intent = new Intent(ClassListActivity.this, BranchesActivity.class);
            startActivityForResult(intent, 1);
        } else {
            setContentView(R.layout.classes);

            // Configure the action bar
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("YMCA " + settings.getBranchName());

            // Created here, before the first label and load that use them. The label pattern
            // spells out the full weekday and month names.
            dateFormatForLabel = new SimpleDateFormat("EEEEE MMMMM d, yyyy");
            dateFormatForAPI = new SimpleDateFormat("yyyy-MM-dd");

            selectedDate = new Date();

            setSelectedDateMsg();

            loadClasses();
        }
    }

    public void decreaseDateTapped(View v) {
        // A calendar day, which a daylight saving change makes 23 or 25 hours long. The time of
        // day carries over, but only the date part is sent.
        selectedDate = DateUtils.addDays(selectedDate, -1);
        setSelectedDateMsg();
        loadClasses();
    }

    /**
     * Moves forward one calendar day and keeps the time of day.
     */
    public void increaseDateTapped(View v) {
        selectedDate = DateUtils.addDays(selectedDate, 1);
        setSelectedDateMsg();
        loadClasses();
    }

    public void todayTapped(View v) {
        selectedDate = new Date();
        setSelectedDateMsg();
        loadClasses();
    }

    public void typeFilterTapped(View v) {
        Intent intent = new Intent(ClassListActivity.this, TypesActivity.class);
        startActivityForResult(intent, 1);
    }

    public void classNameFilterTapped(View v) {
        Intent intent = new Intent(ClassListActivity.this, UniqueClassNameActivity.class);
        startActivityForResult(intent, 1);
    }

    private void setSelectedDateMsg() {
        TextView tv = (TextView) findViewById(R.id.class_viewing_date);
        tv.setText(dateFormatForLabel.format(selectedDate));
    }

    /**
     * Builds the filter label from the stored filters. A name "Zumba" with type "Cardio" gives
     * "Viewing 'Zumba' and 'Cardio'", a type alone gives "Viewing 'Cardio'", and neither gives
     * "Viewing All Classes".
     */
    private void setFilterMsg() {
        String value = "";
        if (settings.getUniqueClassName().length() > 0) {
            value = String.format("Viewing '%s'", settings.getUniqueClassName().trim());
        }
        if (settings.getTypeName().length() > 0) {
            if (value != "") {
                value = String.format("%s and '%s'", value, settings.getTypeName().trim());
            } else {
                value = String.format("Viewing '%s'", settings.getTypeName().trim());
            }
        }
        if (value == "") {
            value = "Viewing All Classes";
        }
        TextView tv = (TextView) findViewById(R.id.class_filter_msg);
        tv.setText(value);
    }

    private void loadClasses() {
        // No request is made until a branch id above 0 is stored.
        if (settings.getBranchId() > 0) {
            AppConfig.load(this);

            String apiURL = AppConfig.getSiteURL();
            String apiBase = AppConfig.getAPIBase();
            String apiKey = AppConfig.getAPIKey();
            String classes_url;


            setFilterMsg();


            String value = settings.getUniqueClassName();
            value = value.trim();

            int typeId = settings.getTypeId();

            Log.i("GroupEx", String.format("BranchId: %d", settings.getBranchId()));
            Log.i("GroupEx", String.format("TypeId: %d", typeId));

            try {
                // URLEncoder turns spaces into "+", so "Power Yoga" becomes "Power+Yoga".
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {

            }

            // Emptied before the new request, so the old day's classes are dropped from the cached
            // list.
            classItems.clear();

            // A type id of 0 sends an empty type parameter, and for_date is selectedDate in
            // yyyy-MM-dd form. For example, branch 12, type 0 and name "Power Yoga" give
            // "...&branches=12&for_date=...&type=&class_name=Power+Yoga".
            classes_url = String.format("%s%s/class_finder/classes/search.json?api_key=%s&all=true&branches=%s&for_date=%s&type=%s&class_name=%s",
                    apiURL, apiBase, apiKey,
                    settings.getBranchId(),
                    dateFormatForAPI.format(selectedDate),
                    typeId != 0 ? typeId : "",
                    value);

            setUrl(classes_url);
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem branch_button = menu.add(Menu.NONE, branchButtonId,
                Menu.NONE, "Branch");
        branch_button.setIcon(R.drawable.branchbutton);
        branch_button.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int itemId = item.getItemId();
        // The Branch item reopens the picker with request code 1, so its result goes through
        // onActivityResult like the first pick.
        if (itemId == branchButtonId) {
            // Branch button was selected. Let the user choose a different YMCA branch.
            Intent intent = new Intent(ClassListActivity.this, BranchesActivity.class);
            startActivityForResult(intent, 1);
        } else if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected List<ClassFinderClass> getCachedResults() {
        return classItems;
    }

    @Override
    protected List<ClassFinderClass> parseResponse(Object responseData) {
        classItems.clear();
        try {

            JSONArray classes;
            JSONArray jArray = (JSONArray) responseData;
            // Expects an array whose first object holds a "classes" array. An empty response array
            // or a missing key throws JSONException and leaves the list empty, and a bad element
            // keeps only the classes added before it.
            classes = jArray.getJSONObject(0).getJSONArray("classes");
            for (int i = 0; i < classes.length(); i++) {
                classItems.add(new ClassFinderClass(classes.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        return classItems;
    }

    @Override
    protected View updateViewForDisplay(ClassFinderClass data, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.class_item, null);
        }

        TextView tv;

        tv = (TextView) convertView.findViewById(R.id.class_item_name);
        tv.setText(data.getName().trim());

        tv = (TextView) convertView.findViewById(R.id.class_item_start);
        tv.setText(data.getDisplayStartTime());

        tv = (TextView) convertView.findViewById(R.id.class_item_end);
        tv.setText(data.getDisplayEndTime());


        // A room "Studio A" gives " | Studio A", which trimming makes "| Studio A"; with no room
        // the text stays empty.
        String roomText = "";
        if (data.getRoomName() != null) {
            roomText = String.format(" | %s", data.getRoomName());
        }
        tv = (TextView) convertView.findViewById(R.id.class_item_room);
        tv.setText(roomText.trim());

        return convertView;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        ClassFinderClass selectedClass = classItems.get(position);

        Intent intent = new Intent(ClassListActivity.this, ClassDetailActivity.class);

        Bundle b = new Bundle();
        // The key must match the one ClassDetailActivity reads in onCreate.
        b.putParcelable("SelectedClass", selectedClass);
        intent.putExtras(b);

        startActivity(intent);
    }

}
