/*
 * Shows one photo at a time from a gallery passed in the launching intent, fading between images
 * in an ImageSwitcher whose child views come from makeView. onCreate reads the gallery and the
 * starting index, then loadPhoto starts a FetchImageTask for that photo's file key. It tags the
 * switcher with the task and records it in imageFetchTasks. Touch events feed a GestureDetector,
 * and onFling turns a fling into a direction. loadPhotoForSwipe then moves the shared selected
 * index one step and loads that photo, stopping at either end of the list.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.PhotoGallery;
import com.caldara.tapwrench.models.PhotoGalleryImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoZoomActivity extends FetchActivity implements ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener {

    private static String TAG = "PHOTO_ZOOM_ACTIVITY";


    /* Members */
    private GestureDetector detector;
    private PhotoGallery gallery;
    /**
     * Index into gallery.getPhotos() of the photo on screen. It starts from the "selected" extra
     * (0 when absent) and only loadPhotoForSwipe changes it afterwards.
     */
    private int selected;

    /**
     * Every task started by loadPhoto is added here. It is only added to and never cleared.
     */
    private List<FetchImageTask> imageFetchTasks = new ArrayList<FetchImageTask>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_zoom);

        detector = new GestureDetector(this, this);

        ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(R.id.photo_zoom_image);
        // The switcher builds its two child views through makeView when the factory is set.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        // The gallery must arrive as a Parcelable extra under the key
        // Parcels.PHOTO_GALLERY.toString().
        gallery = getIntent().getExtras().getParcelable(Parcels.PHOTO_GALLERY.toString());
        selected = getIntent().getIntExtra("selected", 0);

        loadPhoto(selected);
    }

    private void loadPhoto(int index) {
        loadPhoto(index, true, false);
    }

    /**
     * Every task targets the same ImageSwitcher, so the switcher's tag always holds the task
     * started most recently. showProgress is passed straight to the task.
     */
    private void loadPhoto(int index, Boolean showProgress, Boolean isPreload) {
        Context context = getApplicationContext();
        PhotoGalleryImage photo = gallery.getPhotos().get(index);
        ImageSwitcher img = (ImageSwitcher) findViewById(R.id.photo_zoom_image);
        FetchImageTask task = new FetchImageTask(img, ImageDimensions.NORMAL_480, context.getAssets(), showProgress);
        img.setTag(task);
        imageFetchTasks.add(task);

        task.execute(photo.getFileKey());
    }

    private void preloadPhotos(List<Integer> indices) {
        for (Integer position : indices) {
            loadPhoto(position, false, true);
        }
    }

    private enum DIRECTION{LEFT,RIGHT};

    /**
     * RIGHT means the finger moved right, which shows the previous photo. With 5 photos and
     * selected 4, LEFT does nothing, while RIGHT sets selected to 3 and loads it. From index 0,
     * RIGHT does nothing.
     */
    private void loadPhotoForSwipe(DIRECTION swipeDirection) {
        int totalPhotos = gallery.getPhotos().size();
        if (swipeDirection == DIRECTION.RIGHT) {
            if (selected != 0) {
                selected--;
                loadPhoto(selected);
            }
        } else {
            if (selected != totalPhotos-1) {
                selected++;
                loadPhoto(selected);
            }
        }
    }

    @Override
    public View makeView() {
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        img.setBackgroundColor(Color.BLACK);
        return img;
    }

    /* Touch, Swipe, etc., Events */

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        detector.onTouchEvent(me);
        // The detector sees every event so it can report flings, but its result is ignored and the
        // default activity handling decides the return value.
        return super.onTouchEvent(me);
    }

    // Finger on the screen
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // Finger moved with a swipe motion
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("---onFling---", e1.toString()+e2.toString());

        float xDiff = Math.abs(e1.getX() - e2.getX());
        float yDiff = Math.abs(e1.getY() - e2.getY());

        // Only the start and end x positions decide the direction. For example, a start at x=300
        // and an end at x=100 gives LEFT and the next photo. Equal x values count as RIGHT, so
        // even a mostly vertical fling changes the photo.
        if(e1.getX() > e2.getX()){
            Log.v("--swipe__", "LEFT");
            loadPhotoForSwipe(DIRECTION.LEFT);
        }else{
            Log.v("--swipe__", "RIGHT");
            loadPhotoForSwipe(DIRECTION.RIGHT);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
