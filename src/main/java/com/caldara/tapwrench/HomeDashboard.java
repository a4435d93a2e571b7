package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * A grid of the configured modules; tapping one records it as the current module and opens that
 * module's activity.
 */
public class HomeDashboard extends SherlockActivity {

	private ArrayList<ModuleConfig> modules; 

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		Map<String, Object> config = AppConfig.load(this);
		// modules must be set before the adapter is attached, because getCount and getView read it
		// directly.
		modules = ModuleConfig.loadModules(config);

		GridView grid = (GridView)findViewById(R.id.dashboard_grid);       
		grid.setAdapter(new DashboardAdapter(this));
	}

	// When the user taps on one of the dashboard items, store the module configuration
	// and load the appropriate module
	public void onModuleSelect(View view) {
		// The tag is the Integer position set in getView, and it indexes the same modules list the
		// adapter draws from.
		Integer position = (Integer) view.getTag();
		ModuleConfig module = modules.get(position);
		// This must be stored before startActivity, because the module's activity reads the
		// current module in its onCreate.
		TapWrenchApplication.getInstance().setCurrentModule(module);
		
		Intent intent = new Intent(this, module.getActivity());
		startActivity(intent);
	}


	// *********************************************************
	// ** ADAPTER CLASS
	// *********************************************************

	public class DashboardAdapter extends BaseAdapter {
		private Context context;

		public DashboardAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return modules.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// If convert view is not null, then the view is being reused
			// so don't inflate the layout again.
			if (convertView == null) {
				// Inflate the dashboard_item layout.
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.dashboard_item, null);
			}

			// Set the module's position in the tag of the layout.
			// That way, when the user taps on a dashboard module
			// we can easily figure out which one was selected and
			// load the appropriate module and view.
			convertView.setTag(Integer.valueOf(position));
			
			// Get the module configuration
			ModuleConfig module = modules.get(position);

			// Get the color for the button and label
			int tint = AppConfig.getBarColor();

			// Tint the button image
			ImageButton button = (ImageButton) convertView.findViewById(R.id.dashboard_item_button);
			// With an empty icon name, the button is left as it was inflated: no drawable, tint or
			// background is set here.
			if (!"".equals(module.getIcon())) {
				// The drawable is resolved by name at runtime; for example, the icon "map" looks
				// up drawable/map in this package.
				int drawableID = context.getResources().getIdentifier("drawable/"+module.getIcon(), null, context.getPackageName());
				Drawable icon = getResources().getDrawable(drawableID);
				// The icon and the label (below) share the bar color as their tint.
				button.setColorFilter(tint);
				
				// Force the transparent background
				button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				
				button.setImageDrawable(icon);
			}
			
			// Tint the label
			TextView buttonLabel = (TextView) convertView.findViewById(R.id.dashboard_item_label);
			buttonLabel.setText(module.title);
			buttonLabel.setTextColor(tint);

			return convertView;
		}
	}

}
