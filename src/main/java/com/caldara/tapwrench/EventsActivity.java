/*
 * Shows one calendar's events as a list, with a date header row before each new day. onCreate
 * builds the feed URL from AppConfig and the module's calendar id, then calls loadData. The
 * response comes back through parseResponse, which applies the category filter and inserts
 * EventSection markers, and updateViewForDisplay draws each row. The settings button opens
 * EventsSettingsActivity, and its result sets eventCategoryFilter and selectedDate before the URL
 * is rebuilt and reloaded. The date filter shapes the URL and the category filter is applied while
 * parsing, so both must be set before loadData is called.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.EventsModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends JsonListActivity<Event> {

    /**
     * Static, so every instance shares it. parseResponse returns it and getCachedResults returns
     * it. onListItemClick indexes it by the clicked position, which relies on the rows following
     * this list's order, headers included.
     */
    private static List<Event> events = new ArrayList<Event>();

    /**
     * Item ids that onCreateOptionsMenu assigns and onOptionsItemSelected matches against.
     */
    private final int refreshButtonId = 0, settingsButtonId = 1;

    /**
     * Null means every category is shown. It is set only from a settings result.
     */
    private EventCategory eventCategoryFilter;
    /**
     * When selectedDate is null, the feed uses the module's day range. lastDate holds the
     * midnight-truncated day of the most recent header that parseResponse added.
     */
    private Date selectedDate, lastDate;

    /**
     * A reused Calendar, used only by parseResponse to truncate start times.
     */
    private Calendar calendar;

    private EventsModuleConfig config;

    /**
     * updateViewForDisplay splits longDateFormat output on spaces. For example, "Tuesday, March 4,
     * 2014 7:30 PM" gives tokens 0-3 for the date, 4 for the time and 5 for AM/PM.
     */
    private SimpleDateFormat longDateFormat, shortDateFormat;


    @Override
    public void onCreate(Bundle savedInstanceState){

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.events);

        calendar = Calendar.getInstance();

        // The module config supplies the title, the calendar id (pagePartID) and the default
        // number of days to fetch.
        config = (EventsModuleConfig) (TapWrenchApplication.getInstance().getCurrentModule());

        longDateFormat = new SimpleDateFormat("EEEEE, MMMMM d, yyyy h:mm a");
        shortDateFormat = new SimpleDateFormat("MMMMM d, yyyy");
        
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(config.title);

        // Load banner.
        ImageView bannerView = (ImageView)this.findViewById(R.id.events_banner);
        this.updateBannerImage(config, bannerView);

        // The URL must be set before loadData, which fetches from it.
        this.setUrl(this.getServiceUrl());
        this.loadData(false);
                
    }

    /**
     * Only a RESULT_OK reply to the settings request is handled. A missing key clears its filter,
     * because settings leaves out "All events" and an unset date. The message reads, for example,
     * "Showing Music events on March 4, 2014" or "Showing all events".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        
        if (requestCode == EventsSettingsActivity.REQUEST_CODE_EVENTS_SETTINGS && resultCode == RESULT_OK) {

            StringBuilder eventsFilterMessage = new StringBuilder();
            eventsFilterMessage.append("Showing ");

            Bundle bundle = data.getExtras();

            // Get the selected event category.
            if (bundle.containsKey(Parcels.SELECTED_EVENT_CATEGORY.toString())) {
                
                eventCategoryFilter = bundle.getParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString());
                eventsFilterMessage.append(eventCategoryFilter.getName())
                    .append(" events");
            
            } else {

                eventCategoryFilter = null;
                eventsFilterMessage.append("all events");

            }

            // Get the selected date.
            if (bundle.containsKey(Parcels.SELECTED_EVENT_DATE.toString())) {

                selectedDate = new Date(bundle.getLong(Parcels.SELECTED_EVENT_DATE.toString()));
                eventsFilterMessage.append(" on ")
                    .append(shortDateFormat.format(selectedDate));

            } else {

                selectedDate = null;

            }

            TextView filterView = (TextView) findViewById(R.id.events_filter);
            filterView.setText(eventsFilterMessage.toString());

            // The URL is rebuilt because selectedDate may have changed. The category filter takes
            // effect in parseResponse during this reload.
            this.setUrl(this.getServiceUrl());
            this.loadData(false);

        }

    }

    /**
     * With no date, the URL ends in "&days=N". With a date it sends a one-day window, for example
     * March 31, 2014 gives start=20140331 and end=20140401. The add() call rolls the month over,
     * and MONTH is shifted by one because Calendar months start at zero.
     */
    private String getServiceUrl() {

        // Loads the config before the getters below read it.
        AppConfig.load(this);

        String siteUrl = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase();
        String apiKey = AppConfig.getAPIKey();
        // intValue() values are widened to long to match the %d placeholders.
        long calendarID = config.pagePartID.intValue();
        long numOfDays = config.numOfDays.intValue();

        String serviceUrl = String.format("%s%s/calendars/%d/events.json?api_key=%s", siteUrl, apiBase, calendarID, apiKey);

        Log.v("SERVICE_URL", serviceUrl);

        if (selectedDate == null) {
       
            serviceUrl += "&days=" + numOfDays;

        } else {

            // A fresh local Calendar, so the field's state is left untouched.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);

            String startDate = String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            calendar.add(Calendar.DAY_OF_MONTH, 1);

            String endDate = String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            serviceUrl += "&start=" + startDate + "&end=" + endDate;

        }

        return serviceUrl;

    }
      
    /**
        Deserialize event data.
    **/
    protected List<Event> parseResponse(Object response) {

        Event event;
        
        // Cleared up front, so a null response returns an empty list rather than the previous one,
        // and the first event of the new list always opens a header.
        events.clear();
        lastDate = null;

        try {

            // The feed's top level is expected to be a JSON array.
            JSONArray eventData = (JSONArray) response;

            // Handle failed request to events feed.
            if (eventData == null) {
                // On a null response the user sees a toast and gets the empty list cleared above.
                Toast toast = Toast.makeText(this, "Sorry, we're having a problem retrieving events. Please refresh to try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return events;
            }


            // A header is added whenever an event's day differs from the previous kept event's
            // day. Days are grouped only as far as the feed's order keeps them together.
            for (int index = 0; index < eventData.length(); index++) {

                JSONObject json = eventData.getJSONObject(index);

                event = new Event(json);

                // Skip events without start datetimes.
                // Skip events without the corresponding category.
                if (event.getStartDateTime() == null || (eventCategoryFilter != null && !event.getCategories().contains(eventCategoryFilter)))
                    continue;
                
                // Truncate the time portion of the datetime on this event.
                calendar.setTime(event.getStartDateTime());
                // Setting HOUR to 0 with AM_PM set to AM gives midnight on the 12-hour fields. For
                // example, 7:30 PM becomes 12:00 AM the same day.
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.AM_PM, Calendar.AM);
                Date truncatedDate = calendar.getTime();

                // Add a new section if the truncated date is different from the previous event's date.
                if (lastDate == null || !truncatedDate.equals(lastDate)) {
                            
                    lastDate = truncatedDate;

                    // The header is built from the same JSON, so it is a full Event whose start
                    // time is replaced with the truncated day. That is the only value its row
                    // shows.
                    EventSection section = new EventSection(json);
                    section.setStartDateTime(lastDate);

                    // Add section.
                    events.add(section);

                }
                
                events.add(event);

            }

        } catch (JSONException e) {

        }

        // A JSONException stops the loop, and the events parsed up to that point are returned.
        return events;

    }

    /**
        Display list table rows.
    **/
    protected View updateViewForDisplay(Event event, int position, View convertView, ViewGroup parent) {
        
        // Sections and events use different layouts. A recycled view is reused only when its root
        // id matches the layout needed.
        View view = null;

        // Extract date/time information.
        String[] dateComponents = longDateFormat.format(event.getStartDateTime()).split(" ");
                
        // Section.
        if (event instanceof EventSection) {

            if (convertView != null && convertView.getId() == R.id.section_layout)
                view = convertView;
            else
                view = getLayoutInflater().inflate(R.layout.section, null);

            // Tokens 0-3 give the header text, for example "Tuesday, March 4, 2014".
            String sectionTitle = dateComponents[0] + " " + dateComponents[1] + " " + dateComponents[2] + " " + dateComponents[3];
            TextView label = (TextView) view.findViewById(R.id.section_label);
            label.setText(sectionTitle);
        
        // Event.
        } else {

            if (convertView != null && convertView.getId() == R.id.events_list_layout)
                view = convertView;
            else
                view = getLayoutInflater().inflate(R.layout.events_list, null);

            // Date time.
            String timeComponent = dateComponents[4];
            // For example, "7:30" splits into 7 and 30. A minute of "00" is dropped, so 7:00 PM
            // shows as "7 PM" and 7:30 PM shows as "7:30 PM".
            String[] timeParts = timeComponent.split(":");
            String hourMinute = timeParts[0];
            String amPM = dateComponents[5];

            String startTime = hourMinute + (timeParts[1].equals("00") ? "" : ":" + timeParts[1]) + " " + amPM;
            TextView timeLabel = (TextView) view.findViewById(R.id.events_list_time);
            timeLabel.setText(startTime);

            // Subject.
            TextView title = (TextView) view.findViewById(R.id.events_list_title);
            title.setText(event.getSubject());

            // Detail.
            String detail = event.getLocationText() != null ? event.getLocationText().replaceAll("<[^>]*>","").trim() : null;

            // Set in every case, so a recycled row never keeps another event's location.
            TextView detailLabel = (TextView) view.findViewById(R.id.events_list_detail);
            detailLabel.setText(detail != null ? detail : "");
            
        }

        return view;

    }
    
    protected List<Event> getCachedResults() {
        return events;        
    }

    /**
     * Header rows ignore taps. An event is passed to the detail screen as a Parcelable.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
               
        Event event = events.get(position);
        
        // List section selected.
        if (event instanceof EventSection)
                return;

        Intent intent = new Intent(this, EventDetailActivity.class);

        Bundle b = new Bundle();
        b.putParcelable(Parcels.EVENT.toString(), event);
        intent.putExtras(b);

        startActivity(intent);

    }

    /**
        Action bar.
    **/
    public boolean onCreateOptionsMenu(Menu menu) {
		
        MenuItem item;
            
        // Always display refresh.
        item = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        item.setIcon(R.drawable.refresh_default);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Always display settings.
        item = menu.add(Menu.NONE, settingsButtonId, Menu.NONE, "Settings");
        item.setIcon(R.drawable.settings_default);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh reloads with the current URL, so the filters stay in force. Every branch still
        // calls super.
        int id = item.getItemId();

        // Refresh
        if (id == refreshButtonId) {
            loadData(false);
        
        // Settings
        } else if (id == settingsButtonId) {
            settingsButtonTapped();
        
        // Up
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    
    }
        
    /**
     * Opens settings preloaded with the current filters. Its result comes back to onActivityResult
     * under REQUEST_CODE_EVENTS_SETTINGS.
     */
    public void settingsButtonTapped() {
               
        Intent intent = new Intent(this, EventsSettingsActivity.class);
        
        Bundle b = new Bundle();
        // The config lets settings build the categories URL. A filter key is added only when that
        // filter is set, and settings reads a missing key as no filter.
        b.putParcelable(Parcels.APP_MODULE.toString(), config);

        if (eventCategoryFilter != null)
            b.putParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString(), eventCategoryFilter);
                    
        if (selectedDate != null)
            b.putLong(Parcels.SELECTED_EVENT_DATE.toString(), selectedDate.getTime());

        // Settings appends " Settings" to this title for its action bar.
        b.putString("title", config.title);

        intent.putExtras(b);
        
        startActivityForResult(intent, EventsSettingsActivity.REQUEST_CODE_EVENTS_SETTINGS);
        
    }

    /**
     * A marker type whose instanceof checks tell header rows apart from events, both in
     * updateViewForDisplay and in onListItemClick.
     */
    private static class EventSection extends Event {

        public EventSection(JSONObject json) {
            super(json);
        }

        public EventSection(Parcel parcel) {
            super(parcel);
        }

    }

    
}
