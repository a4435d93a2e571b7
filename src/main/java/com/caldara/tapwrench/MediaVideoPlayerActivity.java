/*
 * Plays one episode's video from the Parcelable in the launching Intent, with a "Loading ..."
 * dialog shown until the player reports it is prepared or fails. The activity is itself the
 * prepared, error and completion listener of its VideoView, and finishes once playback completes.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.caldara.tapwrench.models.Episode;

public class MediaVideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private String TAG = "MEDIA_VIDEO_PLAYER";
	private Episode episode;
	private ProgressDialog progressDialog;
	private VideoView video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_video_player);
		
		// The launching Intent must carry the episode under the SELECTED_MEDIA_EPISODE key, or the
		// lines below have no episode to read.
		episode = getIntent().getExtras().getParcelable(Parcels.SELECTED_MEDIA_EPISODE.toString());
		
		// Shown before the listeners are registered, so onPrepared and onError always find
		// progressDialog assigned.
		showProgressDialog();
		video = (VideoView) findViewById(R.id.media_episode_video);
		video.requestFocus();
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(episode.getVideoUrl(this)));
		video.setOnPreparedListener(this);
		video.setOnErrorListener(this);
		video.setOnCompletionListener(this);
		video.start();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Leaving the foreground closes the dialog even if the video never got prepared.
	    progressDialog.dismiss();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		progressDialog.dismiss();
		// Returning false leaves the error unhandled, so the player's default error handling still
		// runs after the dialog closes.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	
	/**
	 * Progress Dialog Helpers
	 */
	protected void showProgressDialog()
	{
	    // Indeterminate and cancelable, so Back can close the dialog; the empty cancel listener
	    // leaves playback going.
	    progressDialog = ProgressDialog.show(this, null, "Loading ...", true, true);
	    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
	        public void onCancel(DialogInterface dialog)
	        {
	            
	        }
	    });
	}
	    
}
