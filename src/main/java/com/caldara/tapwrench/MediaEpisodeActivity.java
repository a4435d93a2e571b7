/*
 * Shows one episode's details and banner, with audio and video buttons that are hidden when the
 * episode lacks that media. The banner is loaded by a FetchImageTask stored as the banner view's
 * tag; onPause cancels it and onResume reloads it. The audio button opens MediaAudioPlayerActivity
 * with this episode. The video button hands the episode's video URL to whatever app handles a view
 * intent.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ImageDimensions;

public class MediaEpisodeActivity extends SherlockActivity {

  private static String TAG = "MEDIA_EPISODE";

  private Episode episode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.media_episode);
    // MediaChannelActivity or MediaSeriesActivity sends the episode under SELECTED_MEDIA_EPISODE.
    episode = getIntent().getExtras().getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());

    ActionBar bar = getSupportActionBar();
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setTitle(episode.getName());

    ((TextView) findViewById(R.id.media_episode_title)).setText(episode.getName());
    ((TextView) findViewById(R.id.media_episode_speaker)).setText(episode.getSpeaker());
    ((TextView) findViewById(R.id.media_episode_date)).setText(episode.getDatePublishedFormatted());
    ((TextView) findViewById(R.id.media_episode_description)).setText(episode.getDetail());

    // Hide player buttons if episode does not have resources for them
    if (!episode.hasAudio()) {
      ImageButton btn = (ImageButton) findViewById(R.id.media_episode_audio_button);
      // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
      btn.setVisibility(View.GONE);
    }
    if (!episode.hasVideo()) {
      ImageButton btn = (ImageButton) findViewById(R.id.media_episode_video_button);
      btn.setVisibility(View.GONE);
    }

    // This needs the layout and the episode set above, since it reads both.
    loadBannerImage();
  }

  @Override
  public void onPause() {
    super.onPause();

    // This relies on loadBannerImage having put the task in the view's tag during onCreate.
    ImageView bannerImageView = (ImageView) findViewById(R.id.media_episode_banner);
    ((FetchImageTask) bannerImageView.getTag()).cancel(true);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The banner load that onPause cancelled starts again.
    if (((FetchImageTask) findViewById(R.id.media_episode_banner).getTag()).isCancelled()) {
      loadBannerImage();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  protected void loadBannerImage() {
    ImageView bannerImageView = (ImageView) findViewById(R.id.media_episode_banner);

    Context context = this.getApplicationContext();
    FetchImageTask bannerFetchTask = new FetchImageTask(bannerImageView, ImageDimensions.BANNER_SINGLE_RESOLUTION, context.getAssets());
    // The task is kept as the view's tag so onPause and onResume can find it.
    bannerImageView.setTag(bannerFetchTask);
    bannerFetchTask.execute(episode.getImageFileKey());
  }

  /**
   * Click handler for the audio button; opens the audio player for this episode.
   * @param view The tapped view.
   */
  public void playAudio(View view) {
    Intent intent = new Intent(this, MediaAudioPlayerActivity.class);
    Bundle bundle = new Bundle();
    // MediaAudioPlayerActivity reads the episode back under this same key.
    bundle.putParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString(), episode);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Click handler for the video button; opens the episode's video in a viewer.
   * @param view The tapped view.
   */
  public void playVideo(View view) {
    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
    if (episode.hasExternalVideo() && (episode.hasVimeoVideo() || episode.hasYoutubeVideo())) {
      videoIntent.setData(Uri.parse(episode.getVideoUrl(this)));
    }
    else {
      videoIntent.setDataAndType(Uri.parse(episode.getVideoUrl(this)), "video/*");
      videoIntent.putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), episode);
    }
    startActivity(videoIntent);
  }
}
