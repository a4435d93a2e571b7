package com.caldara.tapwrench;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

/**
 * Shows the current module's page. A relative URL is taken on the site.
 */
public class WebActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		// getUrl reads the site URL for relative addresses.
		AppConfig.load(this);
		ModuleConfig config = TapWrenchApplication.getInstance().getCurrentModule();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(config.title);

		WebView webView = (WebView) findViewById(R.id.web_webview);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(config.getUrl());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
