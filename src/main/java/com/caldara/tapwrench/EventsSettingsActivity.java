/*
 * Lets the user choose a category and a date to filter events, then returns the choices to
 * EventsActivity. onCreate reads the module and any current filters from the extras, then fetches
 * the calendar's categories with FetchDataTask behind a progress dialog. handleResponse fills the
 * spinner with a made-up "All events" entry followed by the fetched categories, preselecting the
 * current one. The radio buttons and a date picker set selectedDate, and onDoneButtonTapped packs
 * the choices into the result intent.
 */
package com.caldara.tapwrench;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsSettingsActivity extends SherlockActivity implements FetchDataHandler {
	
	private List<EventCategory> categories;
		
	private SimpleDateFormat dateFormat;
	private Date selectedDate;
	private EventCategory selectedCategory;
        
        private ModuleConfig config;

	/**
	 * Marks the made-up "All events" entry. onDoneButtonTapped leaves it out of the result, so the
	 * caller sees no category filter.
	 */
	public static final int ALL_CATEGORIES_ID = -1;

	/**
	 * EventsActivity uses this request code both to start this screen and to recognise its reply.
	 */
	public static final int REQUEST_CODE_EVENTS_SETTINGS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
                
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.events_settings);       

        // The extras are expected to hold the module under APP_MODULE and a "title" string.
        Bundle b = this.getIntent().getExtras();

        // Get module and any currently selected filters.
        config = b.getParcelable(Parcels.APP_MODULE.toString());
        
        if (b.containsKey(Parcels.SELECTED_EVENT_CATEGORY.toString()))
        	selectedCategory = b.getParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString());

        if (b.containsKey(Parcels.SELECTED_EVENT_DATE.toString()))
        	selectedDate = new Date(b.getLong(Parcels.SELECTED_EVENT_DATE.toString()));

        dateFormat = new SimpleDateFormat("EEEEE, MMMMM d, yyyy");

        // Load event categories for calendar.
    	AppConfig.load(this);

		String siteUrl = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		long calendarID = config.pagePartID.intValue();
                String apiKey = AppConfig.getAPIKey();
		String url = String.format("%s%s/calendars/%d/categories.json?api_key=%s", siteUrl, apiBase, calendarID, apiKey);

		// action bar.
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(b.getString("title") + " Settings");
                
                // Load categories.
                ProgressDialog progressDialog = ProgressDialog.show(this, null, "Loading...", true);
                // This activity is the handler. FetchDataTask calls handleResponse and then
                // dismisses the dialog, both on the main thread.
                new FetchDataTask(this, progressDialog).execute(url);
                
	}
    
    public void handleResponse(Object response) {
        
        // The list is rebuilt on each response, with index 0 always holding "All events".
        categories = new ArrayList<EventCategory>();
            
        EventCategory all = new EventCategory();
        all.setId((long) ALL_CATEGORIES_ID);
        all.setName("All events");
        categories.add(all);

        JSONArray data = (JSONArray) response;
        
        // An entry that fails to parse is skipped, and the rest are still added.
        for (int i = 0; i < data.length(); i++) {
            try {
                categories.add(new EventCategory(data.getJSONObject(i)));
            } catch (JSONException e) { }
        }

        int selectedCategoryIndex = 0;
        
        String[] categoryNames = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            
            // Matching uses EventCategory.equals. With no match, index 0 ("All events") stays
            // selected.
            if (selectedCategory != null && categories.get(i).equals(selectedCategory))
                selectedCategoryIndex = i;
            
            categoryNames[i] = categories.get(i).getName();
        
        }

        // Setup category spinner and select any saved categories.

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        
        Spinner categorySpinner = (Spinner)findViewById(R.id.event_category_spinner);
	    categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setSelection(selectedCategoryIndex);

	    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	           
	    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    		// pos maps straight into categories, because categoryNames was built in the same
	    		// order.
	    		selectedCategory = categories.get(pos);
	    	}

	        public void onNothingSelected(AdapterView<?> parent) { }

	    });

        // Select and set date if appropriate.
        if (selectedDate != null) {
            RadioButton showSelectedDateEventsRadioButton = (RadioButton)findViewById(R.id.show_selected_date_events_radio_button);
            showSelectedDateEventsRadioButton.setChecked(true);
            
            TextView label = (TextView)findViewById(R.id.selected_date_label);
            label.setText(dateFormat.format(selectedDate));
		}

	}

	/**
	 * With no date, the result has no date key and EventsActivity falls back to its day range.
	 */
	public void onShowAllEventsRadioButtonTapped(View view) {

        selectedDate = null;

	}

    /**
     * The picker always opens on today, not on a previously chosen date.
     */
    public void onShowSelectedDateEventsRadioButtonTapped(View view) {
        
	    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		    
		    // DatePicker months start at zero, matching Calendar.MONTH. The time of day stays as
		    // now, but EventsActivity's URL uses only the year, month and day.
		    public void onDateSet(DatePicker view, int year, int month, int day) {
		        Calendar calendar = Calendar.getInstance();
		        calendar.set(Calendar.YEAR, year);
		        calendar.set(Calendar.MONTH, month);
		        calendar.set(Calendar.DAY_OF_MONTH, day);

		        selectedDate = calendar.getTime();
		        
		        TextView label = (TextView)findViewById(R.id.selected_date_label);
		        label.setText(dateFormat.format(selectedDate));
		    }

	    };

	    // today's date
	    Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH);
	    int day = calendar.get(Calendar.DAY_OF_MONTH);

	    // date picker dialog.
	    new DatePickerDialog(EventsSettingsActivity.this, dateSetListener, year, month, day).show();

	}

    /**
     * When neither choice is set, the intent carries no extras. The result is always RESULT_OK, so
     * the caller reloads in every case.
     */
    public void onDoneButtonTapped(View view) {

        Intent intent = new Intent(this, EventsActivity.class);

        if (selectedCategory != null || selectedDate != null) {

	        Bundle b = new Bundle();
	    
	        if (selectedCategory != null && selectedCategory.getId() != ALL_CATEGORIES_ID)
                b.putParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString(), selectedCategory);
	    
	        if (selectedDate != null) {
	    	    b.putLong(Parcels.SELECTED_EVENT_DATE.toString(), selectedDate.getTime());
	        }

	        intent.putExtras(b);

        }

	    // Notify parent activity that it needs to refresh its content.
	    setResult(RESULT_OK, intent);

	    finish();

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     
        int id = item.getItemId();   
            
        // Going up finishes without setResult, so the caller gets RESULT_CANCELED and keeps its
        // filters.
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
            
    }

}
