package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.List;

/**
 * A list screen whose rows come from JSON fetched from url, with a loading dialog driven by the
 * fetch-state broadcasts.
 */
public abstract class JsonListActivity<T extends Model> extends SherlockListActivity {

	// *********************************************************
	// ** VARIABLES
	// *********************************************************

	/** PROPERTIES **/
	private static String TAG = "JSON_LIST";
	protected String url;

	/** RECEIVERS **/
	private BroadcastReceiver receiver;

	/** ADAPTER **/
	private JsonListAdapter adapter;  

	/** DIALOG **/
	private static Boolean isLoading = false;
	private ProgressDialog progressDialog;


	// *********************************************************
	// ** LIFE CYCLE
	// *********************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instantiate JSON list adapter and tell it to the activity
		adapter = new JsonListAdapter(this);
		setListAdapter(adapter);

		// isLoading is static, so an instance recreated while a fetch is running shows the dialog
		// again.
		if (isLoading) showProgressDialog();

		// Prepare broadcast receiver to receive working/complete
		// messages from fetch tasks
		createReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, no fetch-state broadcasts are received, so isLoading keeps whatever value
		// it last had.
		dismissProgressDialog();
		if (receiver != null) { 
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onResume() {
		// onCreate already registered a receiver, so the null check avoids registering it twice on
		// the first resume.
		super.onResume();
		// Need to recreate the broadcast receiver
		if (receiver == null) createReceiver();
	}


	// *********************************************************
	// ** DATA LOADING METHODS
	// *********************************************************

	public void setUrl(String url) {
		this.url = url;
	}

	public void loadData() {
		adapter.loadData(true);
	}

	public void loadData(boolean useCache) {
		adapter.loadData(useCache);
	}


	// *********************************************************
	// ** BROADCAST RECEIVERS
	// *********************************************************

	// Broadcast receiver for the fetch tasks
	private void createReceiver() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context r_context, Intent r_intent) {				
				// Actions are matched against the names of the FetchTask.STATE values; any other
				// action is ignored.
				if (r_intent.getAction().equals(FetchTask.STATE.WORKING.toString())) {
					Log.v(TAG, "Working ...");
					isLoading = true;
					showProgressDialog();
				} else if (r_intent.getAction().equals(FetchTask.STATE.COMPLETE.toString()))  {
					Log.v(TAG, "Complete ...");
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
		// Any previous dialog is dismissed first, so only one is ever shown.
		if (progressDialog != null) progressDialog.dismiss();
		// No title; the dialog is indeterminate and can be cancelled with back.
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
	}

	protected void updateBannerImage(ModuleConfig config, ImageView banner) {
		// The banner is hidden when the name is empty or names no drawable; getIdentifier returns
		// 0 when nothing matches.
		if (!"".equals(config.getBanner())) {
			int imageId = getResources().getIdentifier(config.getBanner(), "drawable", getPackageName());
			if (imageId > 0) {
				banner.setImageResource(imageId);
			} else {
				banner.setVisibility(View.GONE);
			}
		} else {
			banner.setVisibility(View.GONE);
		}
	}

	
	// *********************************************************
	// ** DATA PARSING / DISPLAY METHODS - SUBCLASS MUST OVERRIDE
	// *********************************************************

	// This call is overridden by subclasses to return the cached results
	protected abstract List<T> getCachedResults();

	// This method is overridden by subclasses to handle parsing of the Json
	protected abstract List<T> parseResponse(Object object);

	// This method is overridden by subclasses to control how the results view is configured
	protected abstract View updateViewForDisplay(T item, int position, View convertView, ViewGroup parent);


	// *********************************************************
	// ** ADAPTER CLASS
	// *********************************************************

	// This class is responsible for loading the Json data
	// and then parsing the JSON and configuring the views
	public class JsonListAdapter extends BaseAdapter implements FetchDataHandler {
		private Context context;

		public JsonListAdapter(Context context) {
			this.context = context;
		}

		public void loadData(boolean useCache) {

			// A fetch happens only when forced or when the cache is empty; clearing first leaves
			// the list empty until handleResponse runs.
			if (!useCache || getCachedResults().size() == 0) {
				getCachedResults().clear();
				notifyDataSetChanged();
				new FetchDataTask(context, this).execute(url);
			}
		}

		public void handleResponse(Object data) {
			parseResponse(data);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as empty here, but getItem, getItemId and getView assume it is
			// not null.
			return (getCachedResults() == null) ? 0 : getCachedResults().size();
		}

		public Object getItem(int position) {
			return getCachedResults().get(position);
		}

		public long getItemId(int position) {
			return (getCachedResults().get(position)).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			T item = getCachedResults().get(position);

			return updateViewForDisplay(item, position, convertView, parent);
		}

	}
}
