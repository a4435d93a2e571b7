/*
 * Lists the pages of the current module, taken either from the server's custom content feed when
 * the module's pagePartID is nonzero, or from the module's own page list when it is zero. The
 * static pages list and pagesId are shared by every instance and act as a cache for the last
 * module shown; loadData empties it when the module changes. A tapped page becomes the
 * application's current module and WebActivity is started.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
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
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.PagesListModuleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesListActivity extends JsonListActivity<ModuleConfig> {
	/**
	 * Static, so it outlives each activity instance; getCachedResults returns this same list.
	 */
	private static List<ModuleConfig> pages = new ArrayList<ModuleConfig>();
	/**
	 * The pagePartID whose pages the shared list holds.
	 */
	private static int pagesId;
	private PagesListModuleConfig config;
	
	private final int refreshButtonId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pages);
	    
	    // The current module must be a PagesListModuleConfig, or this cast throws.
	    config = (PagesListModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();
	    
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayHomeAsUpEnabled(true);
	    bar.setTitle(config.title);
	    
	    ImageView banner = (ImageView) findViewById(R.id.pages_banner);
	    updateBannerImage(config, banner);
	    
	    String serviceUrl = getServiceUrl();
	    setUrl(serviceUrl);
	    loadData();
	}
	
	private String getServiceUrl()
	{
		AppConfig.load(this);
	    String siteUrl = AppConfig.getSiteURL();
	    String apiBase = AppConfig.getAPIBase();
	    String apiKey = AppConfig.getAPIKey();
	    
	    long customContentId = config.pagePartID;
	    
	    // With site "S", base "/api", id 7 and key "K" this is
	    // "S/api/custom_content/7.json?api_key=K&merged=true".
	    String serviceUrl = String.format("%s%s/custom_content/%d.json?api_key=%s&merged=true", siteUrl, apiBase, customContentId, apiKey);
	    
	    Log.v("SERVICE_URL", serviceUrl);
	    
	    return serviceUrl;
	}
	
	@Override
	public void loadData()
	{
		// Switching modules drops the old list so another module's cached pages are never shown.
		if (config.pagePartID != pagesId) pages = new ArrayList<ModuleConfig>();
		// Recorded after the check above so the next call compares against this module.
		pagesId = config.pagePartID;
		if (config.pagePartID != 0) {
			super.loadData();
		} else {
			// A copy, so a later clear() leaves config.pages as it is.
			pages = new ArrayList<ModuleConfig>(config.pages);
		}
	}
	
	@Override
	public void loadData(boolean useCache)
	{
		// The config's own pages have nothing to fetch, so a refresh shows them again.
		if (config.pagePartID != 0) super.loadData(useCache);
		else loadData();
	}
	
	@Override
	protected List<ModuleConfig> parseResponse(Object response) {
		// Refills the shared list in place instead of replacing it.
		pages.clear();
		
		try {
			JSONObject data = (JSONObject) response;
			
			// A failed fetch shows a toast and returns the list, now empty.
			if (data == null) {
				Toast toast = Toast.makeText(this, "Sorry, we're having a problem retrieving pages. Please refresh to try again.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return pages;
			}
			
			// "Content" holds the array as a JSON string, so it is parsed a second time; a
			// "Content" of "[{...},{...}]" gives two pages.
			String rawData = data.getString("Content");
			JSONArray pagesData = new JSONArray(rawData);
			
			// Loop through pages
			for (int i=0; i < pagesData.length(); i++) {
				JSONObject json = pagesData.getJSONObject(i);
				ModuleConfig page = new ModuleConfig(json);
				pages.add(page);
			}
		} catch (JSONException e) {
			
		}
		
		// If a JSONException stops the loop, the pages added before it are kept and returned.
		return pages;
	}
	
	@Override
	protected View updateViewForDisplay(ModuleConfig data, int row, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.pages_list_item, null);
		}
		
		((TextView) view.findViewById(R.id.pages_list_item_title)).setText(data.title);
		((TextView) view.findViewById(R.id.pages_list_item_subtitle)).setText(data.description);
		return view;
	}
	
	@Override
	protected List<ModuleConfig> getCachedResults() {
        return pages;
	}
	
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
	    // This local hides the config field, which keeps pointing at the list's own module.
	    ModuleConfig config = pages.get(position);
	    
	    // The tapped page becomes the application's current module before WebActivity starts.
	    TapWrenchApplication.getInstance().setCurrentModule(config);
	    
		Intent intent = new Intent(this, WebActivity.class);
	    startActivity(intent);    
    }
	
	/**
	 * Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		refreshItem.setIcon(R.drawable.refresh_default);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
        case refreshButtonId: this.loadData(false); break;
        case android.R.id.home: finish(); break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
}
