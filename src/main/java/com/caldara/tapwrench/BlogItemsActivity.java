/*
 * Lists the blog entries of the current module, fetched as JSON through JsonListActivity. onCreate
 * builds the API URL from AppConfig values and the module's page part ID, hands it to the base
 * class, and starts loading. parseResponse turns the "BlogEntries" array into BlogItems inside a
 * static list that is also returned by getCachedResults and indexed on row clicks. Each row shows
 * the month, day, title and a plain-text excerpt. Tapping a row opens BlogItemActivity with the
 * item and the module URL, and the refresh action reloads the data.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.BlogItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogItemsActivity extends JsonListActivity<BlogItem> {
	/**
	 * Static, so one list is shared by every instance and survives recreation of the activity;
	 * parseResponse refills it in place.
	 */
	private static List<BlogItem> blogItems = new ArrayList<BlogItem>();
	/**
	 * Menu item id for Refresh, value 0, compared in onOptionsItemSelected.
	 */
	private final int refreshButtonId = 0;
	private SimpleDateFormat dateFormatter;
	private ModuleConfig config;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		AppConfig.load(this);

		config = TapWrenchApplication.getInstance().getCurrentModule();

		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(config.title);
		
		// The "MMM-dd" pattern gives a short month and a two-digit day joined by a dash, which
		// updateViewForDisplay splits into its two labels.
		this.dateFormatter = new SimpleDateFormat("MMM-dd");

		String siteUrl = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		// The Number is cut to an int and widened to long for %d; with page part 42 the path
		// becomes "<site><base>/blogs/42.json?api_key=<key>".
		long pagePartId = config.pagePartID.intValue();
		String apiKey = AppConfig.getAPIKey();
		String url = String.format("%s%s/blogs/%d.json?api_key=%s", siteUrl, apiBase, pagePartId, apiKey);
		
		this.setUrl(url);
		this.loadData();
		
		setContentView(R.layout.blog_items);
	}
	
	@Override
	protected List<BlogItem> parseResponse(Object result) 
	{
		// The list is cleared before parsing, so a JSONException keeps the entries parsed before
		// the failing one and drops the rest.
		blogItems.clear();
		try {
			JSONObject json = (JSONObject)result;
			JSONArray items = json.getJSONArray("BlogEntries");
			for (int i = 0; i < items.length(); i++) {
				blogItems.add(new BlogItem(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// ignore errors
		}
		
		// return the list of BlogItem objects
		return blogItems;
	}
	
	@Override
	protected View updateViewForDisplay(BlogItem item, int position, View view, ViewGroup parent) 
	{
		if (view == null) {
			LayoutInflater inflator = this.getLayoutInflater();
			// A layout is inflated only when there is no recycled row view to reuse.
			view = inflator.inflate(R.layout.blog_items_list, null);
		}
		
		String dateString = this.dateFormatter.format(item.getDatePublished());
		String month = dateString.split("-")[0];
		// For the formatted text "Mar-07", index 0 is "Mar" and index 1 is "07".
		String day = dateString.split("-")[1];
		
		TextView monthText = (TextView)view.findViewById(R.id.blog_items_list_month);
		monthText.setText(month);

		TextView dateText = (TextView)view.findViewById(R.id.blog_items_list_day);
		dateText.setText(day);
		
		TextView titleText = (TextView)view.findViewById(R.id.blog_items_list_title);
		titleText.setText(item.getTitle());
		
		// Tags are removed, each run of line breaks becomes one space, the result is trimmed, and
		// entities are decoded: "<p>A &amp; B</p>\n<p>C</p>" becomes "A & B C".
		String detailsString = StringEscapeUtils.unescapeHtml4(item.getText().replaceAll("<[^>]+>","").replaceAll("[\\n\\r]+", " ").trim());
		TextView detailsText = (TextView)view.findViewById(R.id.blog_items_list_detail);
		detailsText.setText(detailsString);
		
		return view;
	}
	
	@Override
	protected List<BlogItem> getCachedResults() {
		return blogItems;
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		// The clicked position is used as an index into the shared static list.
		BlogItem blogItem = blogItems.get(position);
		Intent i = new Intent(this, BlogItemActivity.class);
		Bundle b = new Bundle();
		b.putParcelable(Parcels.BLOG_ITEM.toString(), blogItem);
		// The module URL travels with the item so the detail screen can build the link it shares.
		b.putString(Parcels.URL.toString(), config.getUrl());
		i.putExtras(b);
		startActivity(i);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		refreshButton.setIcon(R.drawable.refresh_default);
		refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == refreshButtonId) {
			// Refresh reloads through the base class with false, while onCreate uses the
			// no-argument loadData.
			this.loadData(false);
		} else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	
	public void onHomeButtonTapped(View v) {
		// Starts HomeDashboard as a new activity instead of finishing this one.
		Intent i = new Intent(this, HomeDashboard.class);
		startActivity(i);
	}
	
	public void onRefreshButtonTapped(View v) {
		this.loadData(false);
	}
	

}
