/*
 * Shows an about screen for the module held as current by the application singleton. It puts the
 * module's title in the action bar and its description in the body, shows an optional banner
 * drawable, and adds one button for each linked module config. Tapping a button stores that link
 * as the application's current module and then starts the link's activity, which reads the module
 * back from the singleton. The Up button finishes this screen.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.tapwrench.util.AboutModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class AboutActivity extends SherlockActivity {
	/**
	 * Holds the current module; the cast in onCreate throws ClassCastException unless that module
	 * is an AboutModuleConfig.
	 */
	private AboutModuleConfig config;
	private static String TAG = "ABOUT_ACTIVITY";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// Read before any view is filled, because the title, description, banner and links all
		// come from this object.
		config = (AboutModuleConfig)TapWrenchApplication.getInstance().getCurrentModule();

		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(config.title);
		
		// fill in content/description
		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		descriptionText.setText(config.description);

		// enable smooth scrolling
		ScrollView scrollView = (ScrollView)findViewById(R.id.about_scrollview);
		scrollView.setSmoothScrollingEnabled(true);
		
		updateBannerImage();
		updateLinkButtons();
	}
	
	protected void updateBannerImage() 
	{
		ImageView headerImage = (ImageView)findViewById(R.id.header_image);

		if (config.getBanner() != "") {
			// The banner is a drawable name resolved at runtime, and getIdentifier returns 0 when
			// this package has no drawable of that name.
			int resID = getResources().getIdentifier(config.getBanner(), "drawable", getPackageName());
			if (resID > 0) {
				headerImage.setImageResource(resID);
			} else {
				// An unknown drawable name hides the image instead of leaving an empty slot in the
				// layout.
				headerImage.setVisibility(View.GONE);
			}
			
		} else {
			headerImage.setVisibility(View.GONE);
		}
	}
	
	protected void updateLinkButtons() 
	{
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.content_layout);

		// Buttons are appended after whatever content_layout already holds, in the order of
		// config.links, so calling this twice adds every button again.
		for (final ModuleConfig link : config.links) {
			Log.v("LINK", link.toString());
			Button btn = new Button(this);
			btn.setText(link.title);
			// The tag carries the link itself, so one shared handler can tell which module a
			// tapped button stands for.
			btn.setTag(link);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLinkButtonTapped(v);
				}
			});

			linearLayout.addView(btn);
			
		}
	}
	
	protected void onLinkButtonTapped(View view) 
	{
		final ModuleConfig moduleConfig = (ModuleConfig)view.getTag();
		// Must run before startActivity, because target activities such as BlogItemsActivity read
		// their config from the singleton in onCreate.
		TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
		Intent i = new Intent(this, moduleConfig.getActivity());
		startActivity(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == android.R.id.home) {
			// Up closes this screen rather than starting a parent activity.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
