package com.caldara.tapwrench;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.caldara.tapwrench.models.Episode;

import java.io.IOException;

/**
 * Streams the audio of the episode set with setEpisode. Its state is kept in static flags, and
 * every change is announced by a broadcast whose action is a State name.
 */
public class MediaAudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

  private static String TAG = "MEDIA_AUDIO_PLAYER_SERVICE";

  public enum State { Playing, Stopped, BufferUpdated }

  public static boolean isPlaying = false;
  public static boolean isPaused = false;
  /**
   * Set by the player screen when the user cancels loading; a player prepared after that stops
   * instead of starting.
   */
  public static boolean isCancelled = false;
  public static int percentBuffered = 0;

  private static Episode episode;
  private static MediaPlayer player;

  public static void setEpisode(Episode selectedEpisode) {
    episode = selectedEpisode;
  }

  public static Episode getEpisode() {
    return episode;
  }

  public static void pauseAudio() {
    if (player != null && isPlaying) {
      player.pause();
      isPlaying = false;
      isPaused = true;
    }
  }

  public static void resumeAudio() {
    if (player != null && isPaused) {
      player.start();
      isPaused = false;
      isPlaying = true;
    }
  }

  /**
   * In milliseconds; 0 while nothing is prepared.
   */
  public static int getDuration() {
    return (isPlaying || isPaused) ? player.getDuration() : 0;
  }

  public static void setCurrentPosition(int milliseconds) {
    if (isPlaying || isPaused) {
      player.seekTo(milliseconds);
    }
  }

  /**
   * From 0 to 100, the share of the duration played so far.
   */
  public static int getPercentPlayed() {
    int duration = getDuration();
    return duration > 0 ? (int) (100L * player.getCurrentPosition() / duration) : 0;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    releasePlayer();
    player = new MediaPlayer();
    player.setOnPreparedListener(this);
    player.setOnBufferingUpdateListener(this);
    player.setOnCompletionListener(this);
    try {
      player.setDataSource(episode.getAudioUrl(this));
      player.prepareAsync();
    } catch (IOException e) {
      Log.e(TAG, "Unable to play " + episode.getAudioFileKey() + ": " + e.getMessage());
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    if (isCancelled) {
      stopSelf();
      return;
    }
    mediaPlayer.start();
    isPlaying = true;
    isPaused = false;
    sendBroadcast(new Intent(State.Playing.toString()));
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    percentBuffered = percent;
    sendBroadcast(new Intent(State.BufferUpdated.toString()));
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // onDestroy announces the stop.
    stopSelf();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only a started session has buttons to flip back.
    boolean wasStarted = isPlaying || isPaused;
    releasePlayer();
    isPlaying = false;
    isPaused = false;
    isCancelled = false;
    percentBuffered = 0;
    if (wasStarted) {
      sendBroadcast(new Intent(State.Stopped.toString()));
    }
  }

  private static void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
