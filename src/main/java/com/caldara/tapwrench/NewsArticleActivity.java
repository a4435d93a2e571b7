/*
 * Shows one article, passed in the launching Intent, as HTML in a WebView. The subject becomes a
 * heading, followed by the formatted date and the body, in which YouTube embeds are swapped for
 * "Open YouTube Video" link text; the result is dropped into an asset template. The action bar's
 * Share item opens a chooser with plain text naming the article, and Up closes the screen.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.text.SimpleDateFormat;

public class NewsArticleActivity extends SherlockActivity {
	private NewsArticle article;
	
	private final int shareButtonId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    article = getIntent().getExtras().getParcelable(Parcels.NEWS_ARTICLE.toString());
	    
	    setContentView(R.layout.news_article);
	    
	    // Full weekday and month names, day without padding and a four-digit year.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMMMM d, yyyy");
	    
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayHomeAsUpEnabled(true);
	    bar.setTitle(article.getSubject());
	    
	    // Generate HTML
	    String bodyText = StringUtil.replaceYouTubeEmbeds(article.getBody(), "Open YouTube Video");
	    String insertedHtml = String.format("<h1>%s</h1><p style='color:#999999'>%s</p><p>%s</p>", 
	    		article.getSubject(), dateFormat.format(article.getDatePublished()), bodyText);
	    // The template is used as a format string: it needs one %s where the article goes, and any
	    // other literal percent sign must be written %% or format throws.
	    String mergedHtml = String.format(TextAssetUtil.getAssetContent("NewsArticleTemplate.html", getAssets()), insertedHtml);
	    WebView webView = (WebView) findViewById(R.id.news_article_webview);
	    // The base URL gives relative links and images in the article a host to resolve against.
	    webView.loadDataWithBaseURL("http://customer-site.example", mergedHtml, "text/html", "UTF-8", null);
	}
	
	public void onHomeButtonTapped(View view)
	{
		// Starts the dashboard on top of this screen instead of finishing it.
		Intent intent = new Intent(this, HomeDashboard.class);
	    startActivity(intent);
	}
	
	/**
	 * Share Intent
	 */
	public void shareButtonTapped()
	{
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    
	    // Only the subject is shared, not a link or the body.
	    String shareText = String.format("You've gotta check this out: '%s'", article.getSubject());
	    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    
	    startActivity(Intent.createChooser(sendIntent, "Share with"));
	}
	
	/**
	 * Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem shareItem = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
		shareItem.setIcon(R.drawable.share_light);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
        case shareButtonId: shareButtonTapped(); break;
        case android.R.id.home: finish(); break;
	    }
	    return super.onOptionsItemSelected(item);
	}

}
