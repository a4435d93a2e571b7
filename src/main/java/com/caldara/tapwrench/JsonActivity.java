package com.caldara.tapwrench;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldara.tapwrench.models.Model;

import java.util.List;

// *********************************************************
// ** ACTIVITY CLASS
// *********************************************************

public abstract class JsonActivity<T extends Model> extends FetchActivity {

	// *********************************************************
	// ** VARIABLES
	// *********************************************************

	/** PROPERTIES **/
	protected static String TAG = "JSON_ITEM";
	/**
	 * This must be set through setUrl before the first load, because it is what FetchDataTask
	 * fetches.
	 */
	protected String url;


	// This is the adapter that loads and holds the results
	protected JsonAdapter adapter; 


	// *********************************************************
	// ** LIFE CYCLE
	// *********************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Instantiate Json adapter
		adapter = new JsonAdapter(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume forces a refetch: the cache is cleared and FetchDataTask runs again.
		loadData(false);
	}


	// *********************************************************
	// ** DATA LOADING METHODS
	// *********************************************************

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Fetches only when the cache is empty.
	 */
	public void loadData() {
		adapter.loadData(true);
	}

	public void loadData(boolean useCache) {
		adapter.loadData(useCache);
	}


	// *********************************************************
	// ** DATA PARSING / DISPLAY METHODS - SUBCLASS MUST OVERRIDE
	// *********************************************************

	// This call is overridden by subclasses to return the cached results
	protected abstract List<T> getCachedResults();

	// This method is overridden by subclasses to handle parsing of the Json
	protected abstract void parseResponse(Object object);

	/**
	 * Builds or refills the row view for one cached item.
	 */
	protected abstract View updateViewForDisplay(T item, int position, View convertView, ViewGroup parent);


	// *********************************************************
	// ** ADAPTER CLASS
	// *********************************************************

	// This class is responsible for loading the Json data
	// and then parsing the JSON and configuring the views
	public class JsonAdapter extends BaseAdapter implements FetchDataHandler {
		private Context context;

		public JsonAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// A null list counts as empty here, but the other methods assume the list is not null.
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

		public void loadData(boolean useCache) {

			// The cache is cleared before fetching, so the view shows nothing until the response
			// is parsed.
			if (!useCache || getCachedResults().size() == 0) {
				getCachedResults().clear();
				notifyDataSetChanged();
				new FetchDataTask(context, this).execute(url);
			}
		}

		@Override
		public void handleResponse(Object object) {
			// Results reach the view only through the list returned by getCachedResults, so
			// parseResponse must fill that list.
			parseResponse(object);
			// After parsing, the view re-reads the count and rows.
			this.notifyDataSetChanged();
		}

	}

}
