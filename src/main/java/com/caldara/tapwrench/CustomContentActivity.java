/*
 * Shows one custom content page for the current module in a WebView. setup loads the HTML
 * template, finds the WebView and gives JsonActivity an API URL that asks for merged content.
 * parseResponse wraps the JSON object in a CustomContent, keeps it as the only element of contents
 * (which getCachedResults returns), and renders its body into the template. The four-argument
 * updateViewForDisplay returns the given view untouched, and the one-argument overload does the
 * rendering.
 */
package com.caldara.tapwrench;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.CustomContent;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomContentActivity extends JsonActivity<CustomContent> {
	
	private ModuleConfig config;
	private WebView webView;
	private ArrayList<CustomContent> contents;
	private CustomContent content;
	private String template;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set before setup, because setup looks up the WebView in this layout.
		setContentView(R.layout.custom_content);

		AppConfig.load(this);
		config = TapWrenchApplication.getInstance().getCurrentModule();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(config.title);
		
		// Runs after config is assigned, because the URL uses config.pagePartID.
		setup();
	}
	
	/**
	 * load the template, find the webview and configure the api url
	 */
	private void setup() 
	{
		contents = new ArrayList<CustomContent>();
		template = TextAssetUtil.getAssetContent("CustomContentTemplate.html", getAssets());
		webView = (WebView)findViewById(R.id.customWebview);
		String siteUrl = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		long pagePartId = config.pagePartID.intValue();
		String apiKey = AppConfig.getAPIKey();
		// With page part 7 the path becomes
		// "<site><base>/custom_content/7.json?api_key=<key>&merged=1".
		String url = String.format("%s%s/custom_content/%d.json?api_key=%s&merged=1", siteUrl, apiBase, pagePartId, apiKey);
        setUrl(url);
	}

	@Override
	protected void parseResponse(Object result) 
	{
        content = new CustomContent((JSONObject)result);
		if (content != null) {
			// Clearing before adding keeps contents to exactly the latest response, so the cached
			// results never grow.
			contents.clear();
			contents.add(content);
			updateViewForDisplay(content);
		}
	}

    @Override
    protected View updateViewForDisplay(CustomContent data, int position, View view, ViewGroup parent) {
        // Returns the view unchanged; this screen has no list rows to fill.
        return view;
    }

    protected void updateViewForDisplay(CustomContent content) {
		// merge the custom content with the template
        String html = String.format(template, new Object[] { content.getBody() });
		// display the view
    	webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "null");
    }

    @Override
	protected List<CustomContent> getCachedResults() {
    	Log.d("GET_CACHED_RESULTS", contents.toString());
    	return contents;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Up acts like the back button here rather than calling finish directly.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
