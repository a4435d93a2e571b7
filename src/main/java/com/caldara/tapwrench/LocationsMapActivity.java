/*
 * Shows the current module's locations as markers on a map and tracks the user's position for the
 * "User Location" action. onCreate reads the module config, builds the map in loadMapView, starts
 * location updates and calls loadData, which either fetches a JSON feed through JsonLoader and
 * FetchDataTask or uses the locations held in the config itself. Both paths fill the static
 * locations list, and updateMapWithLocations then redraws the markers from it. A broadcast
 * receiver shows or hides a progress dialog on the fetch WORKING and COMPLETE broadcasts. The
 * receiver and location updates are set up on create or resume and released on pause.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.caldara.tapwrench.models.GeographicMap;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.LocationsMapOverlay;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.LocationsMapModuleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsMapActivity extends SherlockMapActivity {

	// *********************************************************
	// ** VARIABLES
	// *********************************************************


	/** PROPERTIES **/
	protected String url;
	
	private MapView map;
	private MapController mapController;
	private GeoUpdateListener geoUpdateListener;
	private LocationManager locationManager;
	
	/**
	 * Static, so the last fix outlives this activity; it stays null until GeoUpdateListener gets a
	 * fix, and until then zoomToLocationTapped does nothing.
	 */
	private static GeoPoint currentLocation;
	private static GeographicMap geoMap;
	private LocationsMapModuleConfig config;
	/**
	 * Static, so a recreated activity for the same map finds its markers already loaded and
	 * JsonLoader can skip the fetch; getCachedResults, parseResponse and updateMapWithLocations
	 * all work on this one list.
	 */
	private static List<GeographicMapLocation> locations = new ArrayList<GeographicMapLocation>();
	/**
	 * Page part id of the map whose markers the locations list now holds; it starts at 0.
	 */
	private static int locationsMapId;

	/** RECEIVERS **/
	private BroadcastReceiver receiver;

	/** LOADER **/
	private JsonLoader dataLoader;  

	/** DIALOG **/
	private static Boolean isLoading = false;
	private ProgressDialog progressDialog;

	/**
	 * Item ids given to the action bar items and compared in onOptionsItemSelected; they must
	 * differ from each other and from android.R.id.home.
	 */
	private final int userLocationButtonId = 0;
	private final int refreshButtonId = 1;

	
	// *********************************************************
	// ** LIFE CYCLE
	// *********************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: dataLoader and config must be set before loadMapView, because it
		// reads config.zoomLevel and config.pagePartID and ends by calling loadData.
		super.onCreate(savedInstanceState);

		// Inflate the locations layout
		setContentView(R.layout.locations);

		// Create our data loader
		dataLoader = new JsonLoader(this);

		// Get the module configuration for this map module
		config = (LocationsMapModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();

		// Set the title bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(config.title);

		// Prepare broadcast receiver to receive working/complete
		// messages from fetch tasks
		createReceiver();

		// Load the map view
		loadMapView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		// Stop listening for location updates
		if (locationManager != null && geoUpdateListener != null) {
			// Location updates are removed here and requested again in onResume, so the listener
			// only runs while the activity is in the foreground.
			locationManager.removeUpdates(geoUpdateListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released both; on the first resume onCreate has just set them up.
		if (receiver == null) {
			createReceiver();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, geoUpdateListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, geoUpdateListener);
		}
	}


	// *********************************************************
	// ** MAP METHODS
	// *********************************************************

	protected boolean isRouteDisplayed()
    {
        // MapActivity subclasses must answer this; false says no route is drawn.
        return false;
    }
    

	// *********************************************************
	// ** MENU
	// *********************************************************

	// Load the actionbar with this module's actions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.add(Menu.NONE, userLocationButtonId, Menu.NONE, "User Location");
		item.setIcon(R.drawable.location_arrow_light);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		item = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		item.setIcon(R.drawable.refresh_default);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}


	// Handle the menu item presses
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Now see who was pressed
		int itemId = item.getItemId();

		if (itemId == refreshButtonId) {
			loadData(false);
		} else if (itemId == userLocationButtonId) {
			zoomToLocationTapped();
		} else if (itemId == android.R.id.home) {
			finish();
		}

		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}


	// *********************************************
	// *** MAP
	// *********************************************

	protected void loadMapView() {

		AppConfig.load(this);
		// The map view is built in code with the key from AppConfig rather than inflated, then
		// added to the layout's container below.
		map = new MapView(this, AppConfig.getMapKey(this));
		map.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		map.setClickable(true);
		map.setBuiltInZoomControls(true);
		map.setSatellite(false);

		ViewGroup layout = (ViewGroup) findViewById(R.id.locations_layout);
		layout.addView(map);

		mapController = map.getController();
		mapController.setZoom(config.zoomLevel);

		// Load the location manager to track user movement
		geoUpdateListener = new GeoUpdateListener();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, geoUpdateListener);
		// Minimum time 0 and distance 0 ask both providers for updates as often as they produce
		// them.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, geoUpdateListener);

		// Set the data URL
		setUrl(getServiceUrl());

		// Load the map data
		loadData();
	}

	private String getServiceUrl() {
		String urlString;

		AppConfig.load(this);
		String baseUrl = AppConfig.getSiteURL();
		String apiKey = AppConfig.getAPIKey();
		// Example: pagePartID 42 gives ".../swx/api/v2/maps/42.json?api_key=..." after the site
		// URL.
		long pagePartId = config.pagePartID.intValue();

		urlString = String.format("%s/swx/api/v2/maps/%d.json?api_key=%s", baseUrl, pagePartId, apiKey);
		// Log the URL without the API key
		Log.v("SERVICE_URL", String.format("%s/swx/api/v2/maps/%d.json", baseUrl, pagePartId));

		return urlString;
	}


    public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * Trace: first call with pagePartID 42 finds locationsMapId 0, swaps in a new empty list and
	 * records 42; dataLoader.loadData(true) then fetches because the list is empty. A later call
	 * for map 42 keeps the list, so the cached markers are drawn without a fetch.
	 */
	public void loadData() {
		// Switching maps drops the old list so another module's cached markers are never shown.
		if (config.pagePartID.intValue() != locationsMapId) locations = new ArrayList<GeographicMapLocation>();
		locationsMapId = config.pagePartID.intValue();
		if (config.pagePartID.intValue() != 0) {
			dataLoader.loadData(true);
		} else {
			// A copy, so a later clear() in JsonLoader or parseResponse leaves the config's own
			// list as it is.
			locations = new ArrayList<GeographicMapLocation>(config.locations);
			geoMap = new GeographicMap();
			geoMap.setLocations(locations);
			geoMap.setCenter(AppConfig.getMapCenterPoint());
			updateMapWithLocations(this);
		}
	}

	public void loadData(boolean useCache) {
		// The config's own locations have nothing to fetch, so a refresh shows them again.
		if (config.pagePartID.intValue() == 0) loadData();
		else dataLoader.loadData(useCache);
	}
	
	protected List<GeographicMapLocation> getCachedResults() {
		return locations;
	}
	
	protected void parseResponse(Object object) {

		// The list is emptied first, so on a null response the map ends up with no markers once
		// handleResponse redraws it.
		locations.clear();
		JSONObject response = (JSONObject) object;

		if (response == null) {
			Toast toast = Toast.makeText(this, "Sorry, we're having a problem retrieving locations. Please refresh to try again.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

        // The map model is built from the whole response, but its center is then replaced with the
        // app-wide center point.
        geoMap = new GeographicMap(response);
        geoMap.setCenter(AppConfig.getMapCenterPoint());
		
		try {
			
			// A JSONException ends the loop; locations added before the failing entry stay in the
			// list and are still drawn.
			JSONArray locationData = response.getJSONArray("Locations");
			JSONObject locData;
			
			for (int i = 0; i < locationData.length(); ++i) {
				locData = locationData.getJSONObject(i);
                locations.add(new GeographicMapLocation(locData));
			}
		} catch (JSONException e) {
		}
		
	}

    
    protected void updateMapWithLocations(Context context) {
		List<Overlay> mapOverlays = map.getOverlays();
		// Clearing first makes each call replace the markers instead of stacking a second overlay
		// on top.
		mapOverlays.clear();

		Drawable drawable = context.getResources().getDrawable(R.drawable.marker);
		LocationsMapOverlay itemizedoverlay = new LocationsMapOverlay(drawable, context);

		// Reads the static list directly, the same list getCachedResults returns.
		for (GeographicMapLocation location : LocationsMapActivity.locations) {
			OverlayItem overlayitem = new OverlayItem(location.getPosition().toGeoPoint(), location.getName(), location.getFullAddress());
			itemizedoverlay.addOverlay(overlayitem);
		}
		
		mapOverlays.add(itemizedoverlay);
		map.postInvalidate();
		// Only center on the first marker when there is one
		if (!LocationsMapActivity.locations.isEmpty()) {
			// Centers on the first marker rather than on geoMap's center point.
			mapController.animateTo(itemizedoverlay.getItem(0).getPoint());
		}
    }
    
    
	// *********************************************************
	// ** BROADCAST RECEIVERS
	// *********************************************************

	// Broadcast receiver for the fetch tasks
	private void createReceiver() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context r_context, Intent r_intent) {				
				if (r_intent.getAction().equals(FetchTask.STATE.WORKING.toString())) {
					// isLoading is static, so it records the fetch state for every instance of
					// this activity.
					isLoading = true;
					showProgressDialog();
				} else if (r_intent.getAction().equals(FetchTask.STATE.COMPLETE.toString()))  {
					isLoading = false;
					dismissProgressDialog();
				}
			}
		};

		// Register the receiver for both fetch states
		IntentFilter filter = new IntentFilter();
		filter.addAction(FetchTask.STATE.WORKING.toString());
		filter.addAction(FetchTask.STATE.COMPLETE.toString());
		registerReceiver(receiver, filter);

	}


	// *********************************************************
	// ** HELPERS
	// *********************************************************

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	private void showProgressDialog() {
		// Any earlier dialog is dismissed first so only one is ever referenced; the dialog is
		// indeterminate and can be cancelled by the user.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
	}

	public void zoomToLocationTapped() {
		if (currentLocation != null) {
			mapController.animateTo(currentLocation);
		}
	}


	// *********************************************************
	// ** EMBEDDED CLASSES
	// *********************************************************

	public class GeoUpdateListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Degrees become integer microdegrees as GeoPoint expects, for example 37.422 becomes
			// 37422000.
			int lat = (int) (location.getLatitude() * 1E6);
			int lng = (int) (location.getLongitude() * 1E6);
			
			
			currentLocation = new GeoPoint(lat, lng);
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	}

	
	// This class is responsible for loading the Json map data
	// and place icons on the map based on their geolocation
	public class JsonLoader implements FetchDataHandler {
		private Context context;

		public JsonLoader(Context context) {
			this.context = context;
		}

		/**
		 * A fetch happens when the cache is bypassed or empty; otherwise the map is redrawn from
		 * the cached list with no network call.
		 */
		public void loadData(boolean useCache) {
			if (!useCache || getCachedResults().size() == 0) {
				getCachedResults().clear();
				// The result arrives later in handleResponse, which parses into the list and then
				// redraws the markers.
				new FetchDataTask(context, this).execute(url);
			} else {
				updateMapWithLocations(context);
			}
		}

		public void handleResponse(Object data) {
			parseResponse(data);
			updateMapWithLocations(context);
		}

		public Object getItem(int position) {
			return getCachedResults().get(position);
		}

	}

}
