/*
 * Shows a photo gallery as a grid of thumbnails backed by the JsonActivity adapter. The response's
 * first element gives the gallery settings and photos; each grid cell starts a FetchImageTask for
 * its thumbnail, and a tap opens PhotoZoomActivity with the gallery, the photo and its index.
 * Running image tasks are kept in imageFetchTasks so pausing, refreshing and cell reuse can cancel
 * them.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.PhotoGallery;
import com.caldara.tapwrench.models.PhotoGalleryImage;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends JsonActivity<PhotoGalleryImage> {
	private List<PhotoGalleryImage> photos = new ArrayList<PhotoGalleryImage>();
	private ModuleConfig config;
	private PhotoGallery gallery;
	private GridView grid;
	/**
	 * Image tasks started for grid cells; a reused cell's old task is removed when its new one is
	 * added.
	 */
	private ArrayList<FetchImageTask> imageFetchTasks;
	
	private final int refreshButtonId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.photo_gallery);
	    
	    imageFetchTasks = new ArrayList<FetchImageTask>();
	    grid = (GridView) findViewById(R.id.photo_gallery_grid);
	    // The grid uses the base class adapter, attached before loadData fills it.
	    grid.setAdapter(this.adapter);
	    
	    config = TapWrenchApplication.getInstance().getCurrentModule();
	    
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayHomeAsUpEnabled(true);
	    bar.setTitle(config.title);
	    
	    String serviceUrl = getServiceUrl();
	    setUrl(serviceUrl);
	    loadData();
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    // Cancels every pending thumbnail fetch; the tasks stay in the list.
	    for (FetchImageTask imageFetchTask : imageFetchTasks) {
			imageFetchTask.cancel(true);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private String getServiceUrl()
	{
		AppConfig.load(this);
	    String siteUrl = AppConfig.getSiteURL();
	    String apiKey = AppConfig.getAPIKey();
	    
	    long galleryId = config.pagePartID;
	    
	    // Uses a fixed API path, not AppConfig's API base: site "S", id 9 and key "K" give
	    // "S/swx/api/v1/photo_galleries/9.json?api_key=K".
	    String serviceUrl = String.format("%s/swx/api/v1/photo_galleries/%d.json?api_key=%s", siteUrl, galleryId, apiKey);
	    
	    Log.v("SERVICE_URL", serviceUrl);
	    
	    return serviceUrl;
	}
	
	@Override
	protected List<PhotoGalleryImage> getCachedResults() {
        return this.photos;
	}
	
	@Override
	protected void parseResponse(Object response) {
		// The response must be a JSONArray whose first object has a "settings" array, of which
		// only the first entry is used, and a "photos" array.
		JSONArray rawJson = (JSONArray) response;
		
		try {
			JSONObject json = rawJson.getJSONObject(0);
			JSONObject settingsObj = json.getJSONArray("settings").getJSONObject(0);
			JSONArray photosArray = json.getJSONArray("photos");
			gallery = new PhotoGallery(settingsObj, photosArray);
			photos = gallery.getPhotos();
		} catch (JSONException e) {
			// On a JSONException, photos and gallery keep their previous values.
			e.printStackTrace();
		}
	}
	
	@Override
	protected View updateViewForDisplay(PhotoGalleryImage photo, int position, View view, ViewGroup viewGroup)
	{
	    boolean isNewView = true;
	    if (view == null) {
	        LayoutInflater layoutInflater = getLayoutInflater();
	        view = layoutInflater.inflate(R.layout.photo_gallery_item, null);
	    } else {
	    	// A reused cell still carries its previous image task in its tag.
	    	isNewView = false;
	    }
	    
	    ImageButton button = (ImageButton) view.findViewById(R.id.gallery_photo);
	    
	    // Reset to the placeholder so a reused cell doesn't show the old photo until the new fetch
	    // ends.
	    button.setImageResource(R.drawable.list_thumbnail_placeholder);
	    
	    // The index is stored on the button and read back at click time, so a reused button opens
	    // the photo for its latest position.
	    button.setTag(position);
	    button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				int selectedIndex = (Integer) view.getTag();
				
				Intent intent = new Intent(PhotoGalleryActivity.this, PhotoZoomActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(Parcels.PHOTO_GALLERY.toString(), gallery);
				bundle.putParcelable(Parcels.PHOTO.toString(), photos.get(selectedIndex));
				// The index travels under a plain "selected" key, not a Parcels key.
				bundle.putInt("selected", selectedIndex);
				intent.putExtras(bundle);
			    startActivity(intent);
			    
			}
        });
	    
	    Context context = getApplicationContext();
	    FetchImageTask imageTask = new FetchImageTask(button, ImageDimensions.THUMBNAIL_100, context.getAssets());
	    // When a cell moves from position 3 to 15, the task for 3 is cancelled and dropped and the
	    // task for 15 takes its place in the tag and in the list.
	    if (!isNewView) {
	    	FetchImageTask previousTask = (FetchImageTask) view.getTag();
	    	previousTask.cancel(true);
	    	imageFetchTasks.remove(previousTask);
	    }
	    
	    view.setTag(imageTask);
	    imageFetchTasks.add(imageTask);
	    // Starts fetching the 100-size thumbnail for this photo's file key into the button.
	    imageTask.execute(new String[] { photo.getFileKey() });
	    
	    return view;
	}
	
	/**
	 * Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		refreshItem.setIcon(R.drawable.refresh_default);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
        case refreshButtonId: refreshButtonTapped(); break;
        case android.R.id.home: finish(); break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	protected void refreshButtonTapped() {
		// Cancel existing threads
		for (FetchImageTask imageFetchTask : imageFetchTasks) {
			// Each task is cancelled but left in the list before the reload with the cache turned
			// off.
			imageFetchTask.cancel(true);
		}
		
		loadData(false);
	}
	
	
}
