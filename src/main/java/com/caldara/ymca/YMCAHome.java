/*
 * Home screen that loads the app's module list, puts a locally built class-finder module at the
 * front, and clears the saved class-finder filters each time it is created. Each button handler
 * makes its module the application's current module before starting that module's activity, so the
 * started screen can read the module from the application.
 */
package com.caldara.ymca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.ymca.models.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YMCAHome extends Activity {

	private ArrayList<ModuleConfig> modules;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

        Map<String, Object> config = AppConfig.load(this);
		modules = ModuleConfig.loadModules(config);

        // Inserted at index 0 so groupExButtonTapped can fetch it by position; every loaded module
        // shifts up by one.
        modules.add(0, getClassFinder());

        //need to reset settings on load
        Context context = this.getApplicationContext();
        // Runs on every onCreate, including recreation after a configuration change, so any stored
        // branch and type choice is cleared each time.
        Settings settings = new Settings(context);
        settings.reset();

	}

	public void groupExButtonTapped(View v) {
		TapWrenchApplication.getInstance().setCurrentModule(modules.get(0));
        Intent intent = new Intent(this, ClassListActivity.class);
        startActivity(intent);
	}
	
	public void yLifeNowButtonTapped(View v) {
		startModule("NEWS");
	}
	
	public void locationsButtonTapped(View v) {
		startModule("LOCATIONS");
	}
	
	public void aboutButtonTapped(View v) {
		startModule("ABOUT");
	}
	
	private void startModule(String kind) {
		// Matches on kind with equals. If no module matches, nothing starts. If several share the
		// kind, each is made current and started in turn, and the last one stays current.
		for (int i=0 ; i<modules.size() ; i++) {
			if (modules.get(i).kind.equals(kind)) {
				TapWrenchApplication.getInstance().setCurrentModule(modules.get(i));
				Intent intent = new Intent(this, modules.get(i).getActivity());
                startActivity(intent);
			}
		}
	}

    private ModuleConfig getClassFinder() {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("Kind", "CLASSFINDER");
        config.put("Title", "YMCA Group Exercise");
        config.put("Icon", "calendar.png");
        config.put("Banner", "banner-calendar.png");
        return new ModuleConfig(config);
    }
}
