/*
 * Lists the episodes of one series passed in by MediaChannelActivity and opens an episode's detail
 * screen when a row is tapped. The inner adapter reads the outer activity's episodes list for
 * counts, items and IDs, and keeps the series only as the thumbnail fallback. Each row starts a
 * FetchImageTask for its thumbnail, and the tasks are tracked in imageFetchTasks. A recycled row's
 * previous task is cancelled and removed, and onPause cancels all that remain.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.Series;

import java.util.ArrayList;
import java.util.List;

public class MediaSeriesActivity extends SherlockListActivity {

  private Series series;
  private List<Episode> episodes;
  private SeriesListAdapter adapter;

  private ArrayList<FetchImageTask> imageFetchTasks;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.media_series);
    series = getIntent().getExtras().getParcelable(Parcels.SELECTED_MEDIA_SERIES.toString());
    // The adapter and onListItemClick both index this list, so row positions match episodes one
    // for one.
    episodes = series.getEpisodes();
    imageFetchTasks = new ArrayList<FetchImageTask>();

    ActionBar bar = getSupportActionBar();
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setTitle(series.getName());

    adapter = new SeriesListAdapter(this, series);
    setListAdapter(adapter);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Cancel all running image-fetch tasks
    for (FetchImageTask task : imageFetchTasks) {
      task.cancel(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    Episode selectedEpisode = MediaSeriesActivity.this.episodes.get(position);
    Intent intent = new Intent(this, MediaEpisodeActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(), selectedEpisode);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  public class SeriesListAdapter extends BaseAdapter {
    private Context context;
    /**
     * This field is used only for the thumbnail fallback in getView.
     */
    private Series series;

    public SeriesListAdapter(Context context, Series series) {
      this.context = context;
      this.series = series;
    }

    @Override
    public int getCount() {
      return episodes.size();
    }

    @Override
    public Object getItem(int postition) {
      return episodes.get(postition);
    }

    @Override
    public long getItemId(int position) {
      // Row IDs are the episodes' own IDs rather than their positions.
      return episodes.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
      final Episode episode = episodes.get(position);
      boolean createView = (view == null);

      // Only a recycled media list item is reused; any other view is replaced by a new inflate.
      if (view == null || view.getId() != R.id.media_list_item_layout) {
        view = MediaSeriesActivity.this.getLayoutInflater().inflate(R.layout.media_list_item, null);
      }

      // Set the text for the media list item
      TextView title = (TextView) view.findViewById(R.id.media_list_item_title);
      title.setText(episode.getName());

      TextView detail = (TextView) view.findViewById(R.id.media_list_item_detail);
      detail.setText(episode.getDatePublishedFormatted());

      // Set the thumbnail image
      ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.media_list_item_thumbnail);
      Context context = MediaSeriesActivity.this.getApplicationContext();
      FetchImageTask thumbnailFetchTask = new FetchImageTask(thumbnailImageView, ImageDimensions.THUMBNAIL, context.getAssets());
      // A recycled row's previous thumbnail task is cancelled and dropped from the list before the
      // new task is tagged on.
      if (!createView) {
        ((AsyncTask) view.getTag()).cancel(true);
        imageFetchTasks.remove(view.getTag());
      }
      view.setTag(thumbnailFetchTask);
      // Tasks are kept so onPause can cancel them; a recycled row's task leaves the list.
      imageFetchTasks.add(thumbnailFetchTask);
      // An episode without its own image key shows the series image instead.
      String imageFileKey = episode.getImageFileKey() == null ? series.getImageFileKey() : episode.getImageFileKey();
      thumbnailFetchTask.execute(imageFileKey);

      return view;
    }
  }
}
