/*
 * Shows one event passed as a parcelable extra: its title, a date line, a start-to-end time range,
 * the location, and an HTML description built from EventTemplate.html. The Map action shows a
 * progress dialog and runs LocationLookupTask. That task resolves the location text to a Position
 * with the current EventsModuleConfig's mapLocationStates, then either shows an error alert or
 * opens a geo: intent. onDestroy cancels the task and dismisses the dialog. The Share action sends
 * a one-line plain-text summary.
 */
package com.caldara.tapwrench;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.Position;
import com.caldara.tapwrench.util.EventsModuleConfig;
import com.caldara.tapwrench.util.PositionUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class EventDetailActivity extends SherlockActivity {
	/**
	 * Menu item ids 0 and 1 tell Map and Share apart in onOptionsItemSelected.
	 */
	private static int mapButtonId = 0;
	private static int shareButtonId = 1;
	/**
	 * Used only for share text, giving an abbreviated month, a two-digit day and a time such as "@
	 * 7:30 PM".
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd '@' h:mm a");
	private ProgressDialog progressDialog;
	private LocationLookupTask lookupTask;
	private Event event;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// retrieve passed in parameter
		this.event = this.getIntent().getExtras().getParcelable(Parcels.EVENT.toString());
		setContentView(R.layout.event_detail);

		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("MMMMM d, yyyy h:mm a");  
		String startDate = dateOnlyFormat.format(event.getStartDateTime());
		String endDate = dateOnlyFormat.format(event.getEndDateTime());
		// Splitting on spaces gives five tokens: month name, day with a comma, year, clock time
		// and AM/PM marker.
		String[] startArray = startDate.split(" ");
		String[] endArray = endDate.split(" ");
		
		String date = String.format("%s %s %s", startArray[0], startArray[1], startArray[2]);
		// The date line shows only the start's date; for a 7:30 PM start and a 9:00 PM end the
		// time line is "7:30 PM - 9:00 PM".
		String time = String.format("%s %s - %s %s", startArray[3], startArray[4], endArray[3], endArray[4]);
		
		// use the event description loaded from the Event Template file
		String eventHtmlTemplate = TextAssetUtil.getAssetContent("EventTemplate.html", getAssets());
		// The template needs one %s; a missing detail is replaced by a grey placeholder so the
		// page is never blank.
		String htmlDescription = String.format(
				eventHtmlTemplate,
				event.getDetail() != null ? event.getDetail() : "<span style=\"color: #666;\">No description available.</span>"
			);

		// setup action bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(event.getSubject());
		
		// event title
		TextView titleText = (TextView)findViewById(R.id.event_detail_title);
		titleText.setText(event.getSubject());
		
		// event date and time
		TextView dateText = (TextView)findViewById(R.id.event_detail_date);
		dateText.setText(date);
		TextView timeText = (TextView)findViewById(R.id.event_detail_time);
		timeText.setText(time);
		
		// location text
		TextView locationText = (TextView)findViewById(R.id.event_detail_location);
		locationText.setText(event.getLocationText() != null ? event.getLocationText() : "No location available.");
		
		// description with html
		WebView descriptionText = (WebView)findViewById(R.id.event_detail_webview);
		descriptionText.loadDataWithBaseURL("http://www.eventsite.example/", htmlDescription, "text/html", "UTF-8", null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A lookup still running has no screen left to show its result on.
		if (lookupTask != null) lookupTask.cancel(true);
		// A dialog left showing after its activity is destroyed leaks its window, so it is
		// dismissed here.
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mapButton = menu.add(Menu.NONE, mapButtonId, Menu.NONE, "Map");
		mapButton.setIcon(R.drawable.map_default);
		mapButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		MenuItem shareButton = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
		shareButton.setIcon(R.drawable.share_default);
		shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == mapButtonId) {
			this.mapButtonTapped();
		} else if (itemId == shareButtonId) {
			this.shareButtonTapped();
		} else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void shareButtonTapped() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The " at ..." suffix is added only when the location text is non-null and non-empty.
        String location = event.getLocationText() != null && event.getLocationText().length() > 0 ? " at " + event.getLocationText() : "";
        String text = String.format("%s (%s)%s", event.getSubject(), dateFormat.format(event.getStartDateTime()), location);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, "Share with"));
	}
	
	public void mapButtonTapped() {
		// The dialog is indeterminate and cannot be cancelled; onPostExecute dismisses it on both
		// outcomes.
		this.progressDialog = ProgressDialog.show(this, null, "Determining location...", true);
        lookupTask = new LocationLookupTask(this, this.getAssets());
        lookupTask.execute((Void)null);
    }
    
    /**
     * A non-static inner class, so it reads the enclosing activity's event and progressDialog
     * directly.
     */
    private class LocationLookupTask extends AsyncTask<Void, Void, Position> {
		private Context context;
		private AssetManager assetManager;
		
        public LocationLookupTask(Context context, AssetManager assetManager) {
			this.context = context;
			this.assetManager = assetManager;
		}
        
		@Override
        protected Position doInBackground(Void... location) {
			// Runs on a background thread, and the cast throws unless the current module is an
			// EventsModuleConfig.
			EventsModuleConfig config = (EventsModuleConfig)TapWrenchApplication.getInstance().getCurrentModule();
			List<String> mapLocationStates = config.mapLocationStates;
			
          try {
				return PositionUtil.getPositionForLocation(event.getLocationText(), mapLocationStates);
			} catch (JSONException e) {
				return null;
			}
        }

        @Override
        protected void onPostExecute(final Position position) {
        	if (position == null) {
        		progressDialog.dismiss();
        		// display error dialog to user
    			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    			builder.setMessage("Unable to determine location")
    			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			           @Override
    			           public void onClick(DialogInterface dialog, int id) {
    			              dialog.dismiss();
    			           }
    			       });
    			AlertDialog alert = builder.create();
    			alert.show();
        		
    		} else {
    			progressDialog.dismiss();
	        	// hand off to a maps app
	        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f (%s)", position.getLatitude(), position.getLongitude(), Uri.encode(event.getSubject()))));
        		startActivity(intent);
        	}
        }
    }

	
	
}
