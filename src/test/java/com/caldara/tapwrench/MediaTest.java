/*
 * Drives the media archive screens under Robolectric, from the channel list through the series and
 * episode screens to the audio and video players, and checks what each screen shows and which
 * screen it opens next. Before each test, a fake media source is registered, and the shadow of
 * every MediaPlayer created is captured, so assertions can read the player's state. The audio
 * service is not run by the platform here: each audio test builds it by hand from the intent the
 * player screen queued. After that, main-looper time is advanced with play() to move playback and
 * the screen's progress updates forward. After each test the service is destroyed, unless the test
 * already did so and cleared the field.
 */
package com.caldara.tapwrench;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.Series;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends ScreenSupport {

    /**
     * Address the audio service is expected to load for the first episode of "Strong Families"; it
     * is the only source given media info in setup.
     */
    private static final String AUDIO = "http://localhost/assets/7/audio2.mp3";

    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener; null until the
     * code under test creates a player.
     */
    private ShadowMediaPlayer player;
    private ServiceController<MediaAudioPlayerService> service;
    /**
     * Actions received by the recorder in the service-state test, in order of arrival.
     */
    private final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void playTheEpisodesAudio() {
        // MediaInfo(200000, 500) makes the source last 200000 ms and its preparation take 500 ms
        // of looper time, which is why tests call play(500) before expecting STARTED; progress
        // percentages below are taken against the 200000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(200000, 500));
        // Each new player replaces the captured shadow, so player always refers to the last one
        // created.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
    }

    /** The episode screen of "Strong Families", whose episodes are at rows 0 to 2. */
    private static MediaEpisodeActivity episode(int row) {
        MediaChannelActivity channel = open(module("MEDIAARCHIVE"));
        tapRow(list(channel), 0);
        MediaSeriesActivity series = next(channel);
        tapRow(list(series), row);
        return next(series);
    }

    /** Creates and starts the service that the player screen started, as the platform does. */
    private ServiceController<MediaAudioPlayerService> startedService() {
        // getNextStartedService consumes the queued intent, so this can be called once per start;
        // the component check fails fast if the screen started something else.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaAudioPlayerService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start
        // would.
        service = Robolectric.buildService(MediaAudioPlayerService.class, started).create().startCommand(0, 1);
        return service;
    }

    @After
    public void stopTheService() {
        // Null when the test never started the service or already destroyed it itself.
        if (service != null) service.destroy();
    }

    private static void play(long milliseconds) {
        // Advancing the main looper's clock runs every task due within that time, which moves the
        // shadow player's position forward and lets timed progress updates reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean fetched(ImageView image) {
        // Only a bitmap 120 pixels wide counts as fetched, so a placeholder or resource drawable
        // fails the check.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120;
    }

    @Test
    public void channelListsItsSeriesWithThumbnailsAndOpensOneEpisodeOrTheSeries() {
        MediaChannelActivity channel = open(module("MEDIAARCHIVE"));

        assertEquals(asList("Strong Families Jan \u2013 Mar 2026", "Getting Started Sep 2025"), rows(list(channel)));
        // Building the row view is what starts its thumbnail fetch; idle() lets the fetch finish
        // before the image is checked.
        View row = list(channel).getAdapter().getView(1, null, list(channel));
        idle();
        assertTrue(fetched((ImageView) row.findViewById(R.id.media_list_item_thumbnail)));

        // Row 1 is a series with a single episode, so the tap goes straight to the episode screen
        // carrying that episode; row 0 has several episodes and opens the series screen carrying
        // the series.
        tapRow(list(channel), 1);
        Intent single = started(channel);
        assertEquals(MediaEpisodeActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("Your First Week", ((Episode) single.getParcelableExtra(Parcels.SELECTED_MEDIA_EPISODE.toString())).getName());
        tapRow(list(channel), 0);
        Intent several = started(channel);
        assertEquals(MediaSeriesActivity.class.getName(), several.getComponent().getClassName());
        assertEquals("Strong Families", ((Series) several.getParcelableExtra(Parcels.SELECTED_MEDIA_SERIES.toString())).getName());
    }

    @Test
    public void seriesListsItsEpisodesAndOpensTheTappedOne() {
        MediaChannelActivity channel = open(module("MEDIAARCHIVE"));
        tapRow(list(channel), 0);
        MediaSeriesActivity series = next(channel);

        assertEquals(asList("Moving Together Monday, January 12, 2026", "Eating Well on a Budget Monday, February 9, 2026",
                "Rest and Recovery Monday, March 9, 2026"), rows(list(series)));
        tapRow(list(series), 1);
        Intent opened = started(series);
        assertEquals(MediaEpisodeActivity.class.getName(), opened.getComponent().getClassName());
        // 7403 is the id of the second episode, at row 1.
        assertEquals(7403, ((Episode) opened.getParcelableExtra(Parcels.SELECTED_MEDIA_EPISODE.toString())).getId());
    }

    @Test
    public void episodeShowsItsBannerAndOnlyThePlayersItHas() {
        // Row 0 has both audio and video, row 1 video only, and row 2 neither, which the three
        // screens below check button by button.
        MediaEpisodeActivity both = episode(0);

        assertEquals("Moving Together", text(both, R.id.media_episode_title));
        assertEquals("Luis Ortega", text(both, R.id.media_episode_speaker));
        assertEquals("Monday, January 12, 2026", text(both, R.id.media_episode_date));
        assertTrue(fetched((ImageView) both.findViewById(R.id.media_episode_banner)));
        assertTrue(shows(both, R.id.media_episode_audio_button) && shows(both, R.id.media_episode_video_button));

        both.findViewById(R.id.media_episode_audio_button).performClick();
        assertEquals(MediaAudioPlayerActivity.class.getName(), started(both).getComponent().getClassName());
        // The video button starts an implicit intent on the video file's address; resolving it
        // shows that the app's own video player activity is the one that handles it.
        both.findViewById(R.id.media_episode_video_button).performClick();
        Intent video = started(both);
        assertEquals("http://localhost/assets/7/video1.mp4", video.getDataString());
        ResolveInfo viewer = both.getPackageManager().resolveActivity(video, 0);
        assertEquals(MediaVideoPlayerActivity.class.getName(), viewer.activityInfo.name);

        MediaEpisodeActivity videoOnly = episode(1);
        assertFalse(shows(videoOnly, R.id.media_episode_audio_button));
        assertTrue(shows(videoOnly, R.id.media_episode_video_button));
        MediaEpisodeActivity neither = episode(2);
        assertFalse(shows(neither, R.id.media_episode_audio_button) || shows(neither, R.id.media_episode_video_button));
    }

    @Test
    public void audioPlayerPlaysPausesAndResumesTheEpisode() {
        MediaEpisodeActivity episode = episode(0);
        episode.findViewById(R.id.media_episode_audio_button).performClick();
        MediaAudioPlayerActivity audio = next(episode);
        assertEquals("Moving Together", text(audio, R.id.media_episode_title));
        startedService();
        // Covers the 500 ms preparation delay, after which the player is started.
        play(500);

        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shows(audio, R.id.media_pause_button) && shows(audio, R.id.media_player_seekbar));
        assertFalse(shows(audio, R.id.media_play_button));
        SeekBar progress = (SeekBar) audio.findViewById(R.id.media_player_seekbar);
        // After 50000 ms of playback the bar reads 25, since 50000 / 200000 is 25 percent.
        play(50000);
        assertEquals(25, progress.getProgress());
        // The buffering callback is called on the service directly; idle() lets the update travel
        // to the seek bar's secondary progress.
        service.get().onBufferingUpdate(null, 60);
        idle();
        assertEquals(60, progress.getSecondaryProgress());
        // Setting 50 and ending the touch asks for a seek to 50 percent, that is 100000 ms of the
        // 200000 ms source.
        progress.setProgress(50);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        idle();
        assertEquals(100000, player.getCurrentPositionRaw());

        tap(audio, "Pause");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertTrue(shows(audio, R.id.media_play_button));
        // Two seconds pass while paused; the position stays at 100000, so 20000 ms after resuming
        // gives 120000 ms, which is 60 percent.
        play(2000);
        tap(audio, "Play");
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shows(audio, R.id.media_pause_button));
        play(20000);
        assertEquals(60, progress.getProgress());

        // Completion followed by destroying the service returns the screen to its stopped look:
        // play button shown, seek bar hidden.
        player.invokeCompletionListener();
        service.destroy();
        service = null;
        idle();
        assertTrue(shows(audio, R.id.media_play_button));
        assertFalse(shows(audio, R.id.media_player_seekbar));
    }

    @Test
    public void audioPlayerLeftAndReturnedToKeepsItsButtonsAndStopsUpdatingWhenClosed() {
        MediaEpisodeActivity episode = episode(0);
        episode.findViewById(R.id.media_episode_audio_button).performClick();
        // Built through a controller rather than next() so that the test can drive the screen's
        // lifecycle step by step.
        ActivityController<MediaAudioPlayerActivity> screen =
                Robolectric.buildActivity(MediaAudioPlayerActivity.class, started(episode)).setup();
        MediaAudioPlayerActivity audio = screen.get();
        startedService();
        play(500);
        SeekBar progress = (SeekBar) audio.findViewById(R.id.media_player_seekbar);

        // A full stop and restart must leave the buttons showing that audio is still playing.
        screen.pause().stop().restart().resume();
        assertTrue(shows(audio, R.id.media_pause_button));
        assertFalse(shows(audio, R.id.media_play_button));

        // Covered by a window and uncovered, with no stop between.
        screen.pause().resume();
        service.get().onBufferingUpdate(null, 70);
        idle();
        assertEquals(70, progress.getSecondaryProgress());

        // Once the screen is destroyed, 20000 ms more of playback must leave the bar where it was.
        screen.pause().stop().destroy();
        int shown = progress.getProgress();
        play(20000);
        assertEquals(shown, progress.getProgress());
    }

    @Test
    public void audioServicePausesResumesSeeksAndReportsItsState() {
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Listens for the three state actions the service broadcasts.
        IntentFilter states = new IntentFilter("Playing");
        states.addAction("Stopped");
        states.addAction("BufferUpdated");
        RuntimeEnvironment.getApplication().registerReceiver(recorder, states);
        MediaEpisodeActivity episode = episode(0);
        episode.findViewById(R.id.media_episode_audio_button).performClick();
        next(episode);
        // Resuming before the service exists must not fail, and the duration reads 0 until a
        // player is prepared.
        MediaAudioPlayerService.resumeAudio();
        assertEquals(0, MediaAudioPlayerService.getDuration());
        // The buffering update is sent before the 500 ms preparation ends, so BufferUpdated is
        // recorded before Playing.
        startedService().get().onBufferingUpdate(null, 40);
        play(500);

        assertEquals(asList("BufferUpdated", "Playing"), broadcasts);
        assertEquals(40, MediaAudioPlayerService.percentBuffered);
        // Resuming while already playing leaves the flags at playing and not paused.
        MediaAudioPlayerService.resumeAudio();
        assertTrue(MediaAudioPlayerService.isPlaying && !MediaAudioPlayerService.isPaused);
        MediaAudioPlayerService.pauseAudio();
        assertTrue(MediaAudioPlayerService.isPaused && !MediaAudioPlayerService.isPlaying);
        // Seeking while paused to 150000 ms gives 75 percent; ten paused seconds keep it there,
        // and ten playing seconds move it to 160000 ms, which is 80 percent.
        MediaAudioPlayerService.setCurrentPosition(150000);
        idle();
        assertEquals(75, MediaAudioPlayerService.getPercentPlayed());
        play(10000);
        assertEquals(75, MediaAudioPlayerService.getPercentPlayed());
        MediaAudioPlayerService.resumeAudio();
        play(10000);
        assertEquals(80, MediaAudioPlayerService.getPercentPlayed());

        // On completion the service stops itself; after it is destroyed, Stopped is broadcast,
        // both flags are cleared and the buffered percentage resets to 0.
        player.invokeCompletionListener();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        idle();
        assertEquals(asList("BufferUpdated", "Playing", "Stopped"), broadcasts);
        assertFalse(MediaAudioPlayerService.isPlaying || MediaAudioPlayerService.isPaused);
        assertEquals(0, MediaAudioPlayerService.percentBuffered);
    }

    @Test
    public void audioCancelledWhileLoadingNeverStarts() {
        MediaEpisodeActivity episode = episode(0);
        episode.findViewById(R.id.media_episode_audio_button).performClick();
        next(episode);
        startedService();
        // Set after the service starts but before preparation ends, so the cancel must be noticed
        // when preparation completes; the player is then never started, and the service stops
        // itself.
        MediaAudioPlayerService.isCancelled = true;
        play(500);

        assertFalse(MediaAudioPlayerService.isPlaying);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void videoPlayerPlaysTheEpisodesVideoAndClosesAtItsEnd() {
        MediaEpisodeActivity episode = episode(0);
        episode.findViewById(R.id.media_episode_video_button).performClick();
        Intent view = started(episode);
        // Resolving the implicit view intent and naming the resolved class makes the intent
        // explicit so start() can launch the app's video player.
        ResolveInfo viewer = episode.getPackageManager().resolveActivity(view, 0);
        view.setClassName(viewer.activityInfo.packageName, viewer.activityInfo.name);
        MediaVideoPlayerActivity player = start(view);

        VideoView video = (VideoView) player.findViewById(R.id.media_episode_video);
        assertEquals("http://localhost/assets/7/video1.mp4", shadowOf(video).getVideoURIString());
        // Ending the video finishes the player screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void seriesSurvivesTheParcelThatCarriesItWithItsEpisodes() {
        MediaChannelActivity channel = open(module("MEDIAARCHIVE"));
        // Row 0 is the series with three episodes; parcelled writes it out and reads it back with
        // Series.CREATOR, and the checks cover the series fields and each episode's video key and
        // publish date.
        Series series = (Series) list(channel).getAdapter().getItem(0);
        Series read = parcelled(series, Series.CREATOR);

        assertEquals(series.getName(), read.getName());
        assertEquals(series.getDateCreated(), read.getDateCreated());
        assertEquals(series.getEpisodes(), read.getEpisodes());
        assertEquals("video2.mp4", read.getEpisodes().get(1).getVideoFileKey());
        assertEquals(series.getEpisodes().get(2).getDatePublished(), read.getEpisodes().get(2).getDatePublished());
    }
}
