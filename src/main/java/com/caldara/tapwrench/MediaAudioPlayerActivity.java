/*
 * Shows one episode's details and drives playback through MediaAudioPlayerService, whose static
 * flags (isPlaying, isPaused, isCancelled) and static episode this screen reads and sets directly.
 * Playback starts by handing the episode to the service and starting it under a loading dialog.
 * The service's Playing, Stopped and BufferUpdated broadcasts then dismiss the dialog, flip the
 * play/pause buttons, and show, hide or fill the seek bar. A Handler loop refreshes the seek bar
 * once a second while the service plays; its queue is cleared when the user pauses and when the
 * screen is destroyed.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldara.tapwrench.models.Episode;

public class MediaAudioPlayerActivity extends Activity {

  private static String TAG = "MEDIA_AUDIO_PLAYER";

  /**
   * Static, so it holds the last episode opened on any instance of this screen. startAudio hands
   * it to the service, and onCreate and onRestart compare it with the service's episode.
   */
  private static Episode episode;
  private BroadcastReceiver receiver;

  private SeekBar progressBar;

  private ProgressDialog progressDialog;

  private Handler handler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.media_audio_player);
    // The episode arrives as a parcelable under SELECTED_MEDIA_EPISODE, as
    // MediaEpisodeActivity.playAudio sends it.
    episode = getIntent().getExtras().getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());

    ((TextView) findViewById(R.id.media_episode_title)).setText(episode.getName());
    ((TextView) findViewById(R.id.media_episode_speaker)).setText(episode.getSpeaker());
    ((TextView) findViewById(R.id.media_episode_date)).setText(episode.getDatePublishedFormatted());
    ((TextView) findViewById(R.id.media_episode_description)).setText(episode.getDetail());

    progressBar = (SeekBar) findViewById(R.id.media_player_seekbar);

    handler = new Handler();
    // The receiver is registered before startAudio can start the service, so the Playing broadcast
    // reaches this screen.
    startReceiver();

    // When the same episode is already playing, startAudio is not called and brings no Playing
    // broadcast, so the buttons and seek bar are set up here. When a different episode is playing,
    // neither branch runs and this episode does not start.
    if (MediaAudioPlayerService.isPlaying && MediaAudioPlayerService.getEpisode().equals(episode)) {
      togglePlayPauseButtons();
      initPlayProgressUpdate();
    }
    else if (!MediaAudioPlayerService.isPlaying) {
      // Nothing is playing, so this episode starts at once; startAudio ignores its view argument.
      startAudio(null);
    }

    Log.v(TAG, "Player opened ..");
    Log.v(TAG, String.format("Current playing: %s", Boolean.toString(MediaAudioPlayerService.isPlaying)));
    Log.v(TAG, String.format("Was cancelled: %s", Boolean.toString(MediaAudioPlayerService.isCancelled)));
  }

  @Override
  public void onPause() {
    super.onPause();

    if (receiver != null) {
      unregisterReceiver(receiver);
      receiver = null;
    }

    // Leaving the screen while paused stops the service, while an episode that is playing keeps
    // playing.
    if (MediaAudioPlayerService.isPaused) {
      stopAudio();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A pause with no stop comes back here without onRestart.
    if (receiver == null) {
      startReceiver();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The progress updater reposts itself while audio plays, which outlives this screen.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onRestart() {
    super.onRestart();

    Log.v(TAG, "Player restarted ..");
    Log.v(TAG, String.format("Current playing: %s", Boolean.toString(MediaAudioPlayerService.isPlaying)));
    Log.v(TAG, String.format("Was cancelled: %s", Boolean.toString(MediaAudioPlayerService.isCancelled)));

    if (receiver == null) {
      startReceiver();
    }

    // Unlike onCreate, this path does not restart the once-a-second progress updater. The buttons
    // are flipped only where they don't already show the service's state.
    if (MediaAudioPlayerService.isPlaying && MediaAudioPlayerService.getEpisode().equals(episode)) {
      if (findViewById(R.id.media_play_button).getVisibility() == View.VISIBLE) togglePlayPauseButtons();
    }
    else if (!MediaAudioPlayerService.isPlaying) {
      if (findViewById(R.id.media_pause_button).getVisibility() == View.VISIBLE) togglePlayPauseButtons();
      startAudio(null);
    }
  }

  /*
   * Play/Pause functions
   */

  public void startAudio(View view) {
    synchronized (this) {
      // The Playing broadcast later dismisses this dialog; cancelling it marks the service
      // cancelled and stops it.
      showProgressDialog();

      // Set before startService so the episode is in place when the service starts.
      MediaAudioPlayerService.setEpisode(episode);

      Intent service = new Intent(this, MediaAudioPlayerService.class);
      startService(service);
    }
  }

  public void startVideo(String videoFile) {

  }

  public void pauseAudio(View view) {
    MediaAudioPlayerService.pauseAudio();
    // Clearing the Handler queue drops the pending one-second tick, which freezes the seek bar at
    // its current value.
    handler.removeCallbacksAndMessages(null);
    this.togglePlayPauseButtons();

    // While paused, the play button resumes rather than restarts; resumeAudio points it back at
    // startAudio.
    Button playBtn = (Button) findViewById(R.id.media_play_button);
    playBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resumeAudio(view);
      }
    });
  }

  public void resumeAudio(View view) {
    MediaAudioPlayerService.resumeAudio();
    // Restarts the tick loop that pauseAudio stopped; the loop continues only while the service
    // reports isPlaying.
    startPlayProgressUpdater();
    this.togglePlayPauseButtons();

    Button playBtn = (Button) findViewById(R.id.media_play_button);
    playBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startAudio(view);
      }
    });
  }

  public void stopAudio() {
    Intent service = new Intent(this, MediaAudioPlayerService.class);
    stopService(service);
  }

  public void stop() {

  }

  /*
   * Broadcast receivers
   */

  protected void startReceiver() {
    // This is registered in onCreate, onRestart and onResume and unregistered in onPause, so no
    // state broadcast is handled while the screen is paused.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Playing dismisses the dialog, swaps play for pause and shows the seek bar. Stopped swaps
        // the buttons back and hides it. BufferUpdated only moves the secondary progress.
        if (intent.getAction().equals(MediaAudioPlayerService.State.Playing.toString())) {
          dismissProgressDialog();
          togglePlayPauseButtons();
          initPlayProgressUpdate();
        }
        else if (intent.getAction().equals(MediaAudioPlayerService.State.Stopped.toString())) {
          togglePlayPauseButtons();
          stopPlayProgressUpdater();
        }
        else if (intent.getAction().equals(MediaAudioPlayerService.State.BufferUpdated.toString())) {
          updatePlayProgressSecondary();
        }
      }
    };

    IntentFilter filter = new IntentFilter();
    filter.addAction(MediaAudioPlayerService.State.Playing.toString());
    filter.addAction(MediaAudioPlayerService.State.Stopped.toString());
    filter.addAction(MediaAudioPlayerService.State.BufferUpdated.toString());

    registerReceiver(receiver, filter);
  }

  /*
   * Progress related functions
   */

  public void initPlayProgressUpdate() {
    progressBar.setVisibility(View.VISIBLE);
    // The seek bar works in percent from getPercentPlayed, and onStopTrackingTouch turns a percent
    // back into milliseconds by dividing the duration by 100.
    progressBar.setMax(99);
    startPlayProgressUpdater();

    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing implemented here
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing implemented here
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int durationInMilliseconds = MediaAudioPlayerService.getDuration();
        // Integer math: for a 185000 ms track at progress 40, 185000 / 100 = 1850, times 40 =
        // 74000 ms. Dividing first drops up to 99 ms of the duration.
        int playPositionInMillisecconds = (durationInMilliseconds / 100) * progressBar.getProgress();

        // Move to position in track
        if (MediaAudioPlayerService.isPaused) {
          resumeAudio(null);
        }
        MediaAudioPlayerService.setCurrentPosition(playPositionInMillisecconds);
      }
    });
  }

  public void startPlayProgressUpdater() {
    // This reposts itself every second while isPlaying is true. pauseAudio removes the pending
    // tick and resumeAudio starts the loop again.
    progressBar.setProgress(MediaAudioPlayerService.getPercentPlayed());

    // When isPlaying is false, this setProgress is the last one and no further tick is posted.
    if (MediaAudioPlayerService.isPlaying) {
      Runnable notification = new Runnable() {
        public void run() { startPlayProgressUpdater(); }
      };

      handler.postDelayed(notification, 1000);
    }
  }

  public void stopPlayProgressUpdater() {
    progressBar.setVisibility(View.INVISIBLE);
    // The bar is hidden with max 0; initPlayProgressUpdate sets max 99 again when playback next
    // starts.
    progressBar.setMax(0);
  }

  protected void togglePlayPauseButtons() {
    Button playBtn = (Button) findViewById(R.id.media_play_button);
    Button pauseBtn = (Button) findViewById(R.id.media_pause_button);
    // The buttons flip only on the play button's current visibility, so two calls in a row cancel
    // out. Callers must call this only when the buttons don't yet match the new state.
    if (playBtn.getVisibility() == View.VISIBLE) {
      playBtn.setVisibility(View.INVISIBLE);
      pauseBtn.setVisibility(View.VISIBLE);
    }
    else {
      playBtn.setVisibility(View.VISIBLE);
      pauseBtn.setVisibility(View.INVISIBLE);
    }
  }

  protected void updatePlayProgressSecondary() {
    // At 100 the secondary bar is not updated and keeps its last value below 100.
    if (MediaAudioPlayerService.percentBuffered < 100) {
      Log.v(TAG, String.format("%d%% buffered", MediaAudioPlayerService.percentBuffered));

      progressBar.setSecondaryProgress(MediaAudioPlayerService.percentBuffered);
    }
  }

  /*
   * Progress dialog functions
   */

  protected void showProgressDialog() {
    // The dialog is indeterminate and cancelable, so Back closes it and fires the cancel listener
    // below.
    progressDialog = ProgressDialog.show(this, null, "Loading ...", true, true);

    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        // The cancellation is flagged on the service before the service is stopped.
        MediaAudioPlayerService.isCancelled = true;
        stopAudio();
      }
    });
  }

  protected void dismissProgressDialog() {
    // The field is nulled after dismissal, so a later Playing broadcast does nothing here.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
}
