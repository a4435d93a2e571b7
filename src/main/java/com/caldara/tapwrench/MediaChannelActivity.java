/*
 * Lists the series of the current module's media channel, fetched as JSON from the site's API.
 * Tapping a row opens either a single episode or a series list. The series list and channel ID are
 * static and serve as a cache across instances until the configured channel changes. getServiceUrl
 * sets the request URL and resets that cache before loadData runs, and parseResponse fills the
 * list. Each row view starts a FetchImageTask for its thumbnail and keeps it in imageFetchTasks so
 * onPause can cancel it.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.caldara.tapwrench.models.Channel;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.Series;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.MediaArchiveModuleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaChannelActivity extends JsonListActivity<Series> {

  private static String TAG = "MEDIA_CHANNEL";

  /**
   * parseResponse, getCachedResults, the row views and clicks all share this list. parseResponse
   * clears and refills this same object rather than replacing it.
   */
  private static List<Series> series = new ArrayList<Series>();
  private static long channelId;

  private MediaArchiveModuleConfig config;
  private Channel channel;

  private ArrayList<FetchImageTask> imageFetchTasks;

  private final int refreshButtonId = 0;

  /*
   * Activity overrides
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Configuration
    config = (MediaArchiveModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();
    imageFetchTasks = new ArrayList<>();

    // Data
    this.setUrl(getServiceUrl());
    // This runs after setUrl, because getServiceUrl both builds the URL and drops cached series
    // from another channel.
    loadData();

    setContentView(R.layout.media_channel);

    ActionBar bar = getSupportActionBar();
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setTitle(config.title);

    ImageView banner = (ImageView) findViewById(R.id.media_channel_banner);
    updateBannerImage(config, banner);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Cancel all running image-fetch tasks
    for (FetchImageTask task : imageFetchTasks) {
      task.cancel(true);
    }
  }

  /*
   * JSON list implementation functions
   */

  private String getServiceUrl() {
    AppConfig.load(this);
    String siteUrl = AppConfig.getSiteURL();
    String apiBase = AppConfig.getAPIBase();
    String apiKey = AppConfig.getAPIKey();

    long cId = config.channelID;
    // A different channel ID replaces the cached list, so getCachedResults does not return the
    // previous channel's series; the same ID keeps the cache.
    if (cId != channelId) {
      series = new ArrayList<>();
    }
    channelId = cId;
    long archiveId = config.pagePartID;

    // Results are asked for newest first (sort=desc) for the configured archive and channel.
    String serviceUrl = String.format("%s%s/media_archives/%d/channels/%d/series.json?api_key=%s&sort=desc", siteUrl, apiBase, archiveId, cId, apiKey);
    Log.v("SERVICE_URL", serviceUrl);

    return serviceUrl;
  }

  @Override
  protected List<Series> parseResponse(Object response) {
    series.clear();
    try {
      JSONArray data = (JSONArray) response;
      // A null response shows a toast and returns the list, which has just been cleared.
      if (data == null) {
        Toast toast = Toast.makeText(this, "Sorry, we're having a problem retrieving media. Please refresh to try again.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return series;
      }
      channel = new Channel(data);
      for (int i = 0; i < data.length(); i++) {
        JSONObject seriesData = data.getJSONObject(i);
        Series s = new Series(seriesData);
        // Series without episodes are dropped, so row positions index this filtered list, and
        // onListItemClick relies on that.
        if (s.getEpisodes().size() > 0) {
          series.add(s);
        }
      }
    } catch (JSONException e) {}
    return series;
  }

  @Override
  protected View updateViewForDisplay(Series data, int row, View view, ViewGroup viewGroup) {
    // The name and date range come from the static list at this row, while the thumbnail key comes
    // from the data argument.
    final Series series = MediaChannelActivity.series.get(row);

    // Can we reuse the view?
    final boolean createView = (view == null);

    // A recycled row is reused only if it has this layout; anything else is replaced by a fresh
    // inflate.
    if (view == null || view.getId() != R.id.media_list_item_layout) {
      view = this.getLayoutInflater().inflate(R.layout.media_list_item, null);
    }

    // Set the text for the media list item
    TextView title = (TextView) view.findViewById(R.id.media_list_item_title);
    title.setText(series.getName());

    TextView detail = (TextView) view.findViewById(R.id.media_list_item_detail);
    detail.setText(series.getEpisodeDateRange());

    // Set the thumbnail image, or placeholder image if not loaded yet
    final ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.media_list_item_thumbnail);
    thumbnailImageView.setImageResource(R.drawable.list_thumbnail_placeholder);

    Context context = this.getApplicationContext();
    FetchImageTask thumbnailFetchTask = new FetchImageTask(thumbnailImageView, ImageDimensions.THUMBNAIL, context.getAssets());
    // A recycled row still carries the task started for its previous position; that task is
    // cancelled and dropped from the list before the new one takes its place.
    if (!createView) {
      ((AsyncTask) view.getTag()).cancel(true);
      imageFetchTasks.remove(view.getTag());
    }
    view.setTag(thumbnailFetchTask);
    // Tasks are kept so onPause can cancel them; a recycled row's task leaves the list.
    imageFetchTasks.add(thumbnailFetchTask);
    thumbnailFetchTask.execute(data.getImageFileKey());

    return view;
  }

  @Override
  protected List<Series> getCachedResults() {
    return series;
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    Series selectedSeries =     MediaChannelActivity.series.get(position);
    Intent intent;
    // A series with exactly one episode skips the series list and opens that episode directly.
    if (selectedSeries.getEpisodes().size() == 1) {
      Episode selectedEpisode = selectedSeries.getEpisodes().get(0);
      intent = new Intent(this, MediaEpisodeActivity.class);
      Bundle bundle = new Bundle();
      bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(), selectedEpisode);
      intent.putExtras(bundle);
    }
    else {
      intent = new Intent(this, MediaSeriesActivity.class);
      Bundle bundle = new Bundle();
      bundle.putParcelable(Parcels.SELECTED_MEDIA_SERIES.toString(), selectedSeries);
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }

  /*
   * Menu functions
   */

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item takes ID 0 (refreshButtonId), which onOptionsItemSelected matches to refresh.
    MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
    refreshButton.setIcon(R.drawable.refresh);
    refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == refreshButtonId) {
      loadData(false);  // Don't use cached results
    }
    else if (itemId == android.R.id.home) {
      // Up navigation only finishes this screen.
      finish();
    }

    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Click handler for the refresh button.
   * @param view The tapped view.
   */
  public void onRefreshButtonTapped(View view) {
    loadData(false); // Don't use cached results
  }
}
