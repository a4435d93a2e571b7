/*
 * Builds full media URLs from file names and keeps the last audio and video URL in static fields
 * for the getters.
 */
package com.caldara.tapwrench;

import android.util.Log;

import com.caldara.tapwrench.util.AppConfig;

public class MediaPlayerController {
  private static String ASSETS_URL_BASE = "%s/assets/%d/%s";

  private static String audioUrl;
  private static String videoUrl;

  private static String title;
  private static String subtitle;

  public static String getAudioUrl() {
    return audioUrl;
  }

  public static String getVideoUrl() {
    return videoUrl;
  }

  public static void startAudio(String audioFile) {
    audioUrl = getMediaUrl(audioFile);
  }

  public static void startVideo(String videoFile) {
    videoUrl = getMediaUrl(videoFile);
  }

  public static void stop() {

  }

  private static String getMediaUrl(String mediaFileName) {
    String siteUrl = AppConfig.getSiteURL();
    Long siteID = AppConfig.getSiteID();
    String mediaUrl;
    // Any name containing "http" is used as it is. Otherwise it becomes site URL, /assets/, site
    // ID and the name; for example, talk.mp3 with site ID 42 becomes the site URL followed by
    // /assets/42/talk.mp3.
    if (mediaFileName.indexOf("http") == -1) {
      mediaUrl = String.format(ASSETS_URL_BASE, siteUrl, siteID, mediaFileName);
    }
    else {
      mediaUrl = mediaFileName;
    }
    Log.v("MEDIA_URL", mediaUrl);
    return mediaUrl;
  }
}
