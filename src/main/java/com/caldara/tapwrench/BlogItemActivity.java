/*
 * Shows one blog post in a WebView, using the BlogItem and blog URL that the listing passes as
 * intent extras. YouTube embeds in the post text are replaced with link text. The title heading, a
 * grey date line and the text are then wrapped in HTML and substituted into the
 * BlogItemTemplate.html asset with String.format. A Share action sends plain text naming the post
 * and a URL built from the blog URL.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.BlogItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

public class BlogItemActivity extends SherlockActivity {
	/**
	 * Menu item id for Share, checked in onOptionsItemSelected; its value is 1 and it differs from
	 * android.R.id.home.
	 */
	private static int shareButtonId = 1;
	private BlogItem blogItem;
	private String blogUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// retrieve passed in parameter
		blogItem = getIntent().getExtras().getParcelable(Parcels.BLOG_ITEM.toString());
		blogUrl = getIntent().getStringExtra(Parcels.URL.toString());
		setContentView(R.layout.blog_item);

		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(blogItem.getTitle());
		
		// build up the HTML
        String blogText = blogItem.getText();
		blogText = StringUtil.replaceYouTubeEmbeds(blogText, "Open YouTube Video");
		// The title, date and text go in as raw HTML with no escaping, so markup in them is
		// rendered.
		String sourceHtml = String.format("<h1>%s</h1><p style='color:#999999'>%s</p><p>%s</p>", blogItem.getTitle(), blogItem.getDisplayDate(), blogText);
		String htmlAsset = TextAssetUtil.getAssetContent("BlogItemTemplate.html", getAssets());
		// The asset is used as a format string, so it needs one %s for the content, and any
		// literal percent sign in it must be written %%.
		String finalHtml = String.format(htmlAsset, sourceHtml);
		
		// setup web view
		WebView webView = (WebView)findViewById(R.id.blog_item_webview);
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		// With LOAD_NO_CACHE the WebView fetches resources from the network instead of using its
		// cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The site URL is the base, so relative links and image paths in the post resolve against
		// the site.
		webView.loadDataWithBaseURL(AppConfig.getSiteURL(), finalHtml, "text/html", "UTF-8", null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem shareButton = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
		shareButton.setIcon(R.drawable.share_default);
		shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == shareButtonId) {
			onShareButtonTapped();
		} else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onShareButtonTapped() {
		Log.v("SLUG", blogItem.getSlug());
		AppConfig.load(this);
		// The share link is built from the module URL that was passed in the intent, not from the
		// post alone.
		String entryUrl = blogItem.getUrlForPost(blogUrl);
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("You've gotta check this blog post, '%s' at %s", blogItem.getTitle(), entryUrl));
        // createChooser shows the app picker each time rather than reusing a remembered default.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
        
	}

}
