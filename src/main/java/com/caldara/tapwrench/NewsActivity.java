/*
 * Lists the articles of the current module's news feed. onCreate builds the feed URL from
 * AppConfig and the module's pagePartID and hands it to the JsonListActivity base, which fetches
 * it, turns the response into rows through parseResponse and draws each row with
 * updateViewForDisplay. A tap opens NewsArticleActivity with that article in the Intent, and
 * Refresh reloads with the cache turned off.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.models.NewsFeed;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class NewsActivity extends JsonListActivity<NewsArticle> {
	/**
	 * This screen's own feed, so another news module never replaces it; getCachedResults and
	 * onListItemClick both read it.
	 */
	private NewsFeed newsFeed;
	private ModuleConfig config;
	private SimpleDateFormat dateFormatter;
	
	private final int refreshButtonId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.news);
	    
	    // Loaded first, since the getters read below rely on it.
	    AppConfig.load(this);
	    
	    // Gives month abbreviation and two-digit day joined by a dash, for example "Mar-05", which
	    // the row code splits apart.
	    dateFormatter = new SimpleDateFormat("MMM-dd");
	    
	    config = TapWrenchApplication.getInstance().getCurrentModule();
	    String siteUrl = AppConfig.getSiteURL();
	    String apiBase = AppConfig.getAPIBase();
	    long newsFeedId = config.pagePartID;
	    String apiKey = AppConfig.getAPIKey();
	    // With site "S", base "/api", id 42 and key "K" this is "S/api/news/42.json?api_key=K".
	    String serviceUrl = String.format("%s%s/news/%d.json?api_key=%s", siteUrl, apiBase, newsFeedId, apiKey);
	    
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayHomeAsUpEnabled(true);
	    bar.setTitle(config.title);
	    
	    // The URL must be set before loadData, which fetches it.
	    setUrl(serviceUrl);
	    loadData();
	}
	
	@Override
	protected List<NewsArticle> parseResponse(Object response) {
		JSONObject json = (JSONObject) response;
		// A failed fetch gives no response, and an empty feed is shown.
		newsFeed = json != null ? new NewsFeed(json) : new NewsFeed();
		return newsFeed.getArticles();
	}
	
	@Override
	protected View updateViewForDisplay(NewsArticle data, int row, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.news_list, null);
		}
		
		// "Mar-05" splits into "Mar" for the month label and "05" for the day label.
		String publishedDate = dateFormatter.format(data.getDatePublished());
		String monthPublished = publishedDate.split("-")[0];
		String dayPublished = publishedDate.split("-")[1];
		((TextView) view.findViewById(R.id.news_list_month)).setText(monthPublished);
		((TextView) view.findViewById(R.id.news_list_day)).setText(dayPublished);
		
		((TextView) view.findViewById(R.id.news_list_title)).setText(data.getSubject());
		
		// Strips tags, collapses line breaks into one space, trims, then decodes entities, so
		// "<p>A &amp; B\n</p>" becomes "A & B".
		String description = StringEscapeUtils.unescapeHtml4(data.getShortDescription().replaceAll("<[^>]+>", "").replaceAll("[\\n\\r]+", " ").trim());
		((TextView) view.findViewById(R.id.news_list_detail)).setText(description);
		return view;
	}
	
	@Override
	protected List<NewsArticle> getCachedResults() {
		// The base may ask for cached rows before any response has been parsed, so an empty feed
		// stands in.
		if (newsFeed == null) {
			newsFeed = new NewsFeed();
		}
        
        return newsFeed.getArticles();
	}
	
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
	    // The position indexes the same article list that parseResponse and getCachedResults hand
	    // to the list.
	    NewsArticle article = newsFeed.getArticles().get(position);
	    Intent intent = new Intent(this, NewsArticleActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putParcelable(Parcels.NEWS_ARTICLE.toString(), article);
	    intent.putExtras(bundle);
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
        // Passing false reloads with the cache turned off.
        case refreshButtonId: this.loadData(false); break;
        case android.R.id.home: finish(); break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	

}
