/*
 * Loads an image asset by key, at the size given by ImageDimensions, caching each Drawable in
 * CacheUtil.imageCache under its URL. The constructor used decides where the result goes: an
 * ImageView, an ImageSwitcher, or a slot in imageStore when neither view is set. The showWorking
 * forms keep the view's Context, which turns on WORKING and COMPLETE broadcasts. An optional
 * progress dialog is dismissed when the task ends.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CacheUtil;
import com.caldara.tapwrench.util.NetworkUtil;

import java.util.List;

public class FetchImageTask extends AsyncTask<String, Void, Drawable> {

    private List<Drawable> imageStore;
    private int imageStoreIndex;
    private ImageDimensions imageDimensions;
    private String thumbnailUrl;
    private ImageView imageView;
        private ImageSwitcher imageSwitcher;
        private Drawable defaultImage;
        private ProgressDialog progressDialog;
        private Context context;
    
    private static final String TAG = "FetchImageTask";

    // Load an image asset into the imagestore.
    public FetchImageTask(List<Drawable> imageStore, int imageStoreIndex, ImageDimensions imageDimensions, AssetManager assetManager) {

            // onPostExecute calls set() at this index, so the list must already be at least that
            // long.
            this.imageStore = imageStore;
            this.imageStoreIndex = imageStoreIndex;
        this.imageDimensions = imageDimensions;
        
    }
        
        // Load and populate an image view with an image asset.
    public FetchImageTask(ImageView imageView, ImageDimensions imageDimensions, AssetManager assetManager, Boolean showWorking) {
        // Delegates with no default image and no dialog. The Context is kept only when showWorking
        // is true.
        this(imageView, imageDimensions, assetManager, null, null);
                
        if (showWorking) {
            this.context = imageView.getContext();
        }
    }

    public FetchImageTask(ImageView imageView, ImageDimensions imageDimensions, AssetManager assetManager) {
       this(imageView, imageDimensions, assetManager, null, null);
    }

        public FetchImageTask(ImageView imageView, ImageDimensions imageDimensions, AssetManager assetManager, Drawable defaultImage, ProgressDialog progressDialog) {
                
                this.imageView = imageView;
                this.imageDimensions = imageDimensions;
                this.defaultImage = defaultImage;
                this.progressDialog = progressDialog;

        }

        public FetchImageTask(ImageDimensions imageDimensions, AssetManager assetManager) {

                this.imageDimensions = imageDimensions;
                
        }

    // Load and populate an image switcher with an image asset.
    public FetchImageTask(ImageSwitcher imageSwitcher, ImageDimensions imageDimensions, AssetManager assetManager, Boolean showWorking) {
        this(imageSwitcher, imageDimensions, assetManager, null, null);
                
        if (showWorking) {
            this.context = imageSwitcher.getContext();
        }
    }


        public FetchImageTask(ImageSwitcher imageSwitcher, ImageDimensions imageDimensions, AssetManager assetManager, Drawable defaultImage, ProgressDialog progressDialog) {

            this.imageSwitcher = imageSwitcher;
                this.imageDimensions = imageDimensions;
                this.defaultImage = defaultImage;
                this.progressDialog = progressDialog;

        }


    /**
     * The URL has the form site/assets/siteID/dimensions_key. If anything throws while building
     * it, the task returns null and the view's null-image handling applies.
     */
    protected Drawable doInBackground(String ... userData) {

        try {

            String key = userData[0];
            
            String siteUrl = AppConfig.getSiteURL();
            long siteID = AppConfig.getSiteID();

            thumbnailUrl = String.format("%s/assets/%d/%d_%s", siteUrl, siteID, imageDimensions.toInt(), key);

            Log.v("IMAGE", thumbnailUrl);
                        
        } catch(Exception e) {
            Log.v("ERROR", e.getMessage());
            return null;
        }

            Drawable image;
                
            // A cached URL is served without a network call or a WORKING broadcast.
            if (CacheUtil.imageCache.containsKey(thumbnailUrl)) {

                image = CacheUtil.imageCache.get(thumbnailUrl);
        
            } else {

                // Broadcast loading event.
                    if (context != null) {
                        Intent intent = new Intent(FetchTask.STATE.WORKING.toString());
                        context.sendBroadcast(intent);
                }

                // The result is cached under its URL so later tasks for the same image skip the
                // download.
                image = NetworkUtil.getImage(thumbnailUrl);

                // Store image in cache.
                CacheUtil.imageCache.put(thumbnailUrl, image);

            }

            return image;

    }

    protected void onPostExecute(Drawable image) {

        // Runs on the main thread, so the views below can be updated directly.
        Log.v(TAG, String.format("Loaded image from %s: %s", thumbnailUrl, image));
        
        // Populate image view.
        if (imageView != null) {
                
                        // Could not load image, display default or hide view.
                        if (image == null) {
                                
                                if (defaultImage != null) {

                                        imageView.setImageDrawable(defaultImage);

                                } else {

                                        // With no image and no default, the view's height is set
                                        // to 0 so it takes up no space.
                                        ViewGroup.LayoutParams imageViewLayout = imageView.getLayoutParams();
                                        imageViewLayout.height = 0;
                                        imageView.setLayoutParams(imageViewLayout);
                                }

                        } else {

                                imageView.setImageDrawable(image);

                                Log.v("IMAGE_HEIGHT", Integer.toString(image.getIntrinsicHeight()));
                Log.v("IMAGE_WIDTH", Integer.toString(image.getIntrinsicWidth()));

                        }

        // Populate image switcher.
        } else if (imageSwitcher != null) {

                // On failure the switcher keeps whatever it was showing.
                if (image != null) {
                        imageSwitcher.setImageDrawable(image);		
            }
                
        // Store image.
        } else {

                // The slot is written even when the image is null.
                this.imageStore.set(imageStoreIndex, image); 

        }

        // COMPLETE is sent whenever a Context is set, including cache hits that sent no WORKING.
        if (context != null) {
                // Broadcast complete event.
            Intent intent = new Intent(FetchTask.STATE.COMPLETE.toString());
            context.sendBroadcast(intent);		
        }
        
        if (progressDialog != null) {
                progressDialog.dismiss();
        }
        
    }
    
}
