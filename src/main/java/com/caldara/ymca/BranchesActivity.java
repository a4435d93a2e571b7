/*
 * Shows the list of branches fetched from the class finder branches endpoint and lets the user
 * pick one. onCreate builds the request URL from AppConfig and starts the load. parseResponse
 * fills the static branchItems list, updateViewForDisplay shows each branch name, and
 * onListItemClick reads the tapped entry back from that same list by position. The choice is
 * written to Settings and returned to ClassListActivity as RESULT_OK, while the cancel button
 * returns RESULT_CANCELED without touching Settings.
 */
package com.caldara.ymca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.JsonListActivity;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.ymca.models.ClassBranch;
import com.caldara.ymca.models.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BranchesActivity extends JsonListActivity<ClassBranch> {
	
	/**
	 * Static, so every instance shares one list; parseResponse clears and refills it, and
	 * getCachedResults hands it back.
	 */
	private static List<ClassBranch> branchItems = new ArrayList<ClassBranch>();
	private Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branches);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("BRANCHES");
		
		Context context = getApplicationContext();
		settings = new Settings(context);

		AppConfig.load(this);
		
		String apiURL = AppConfig.getSiteURL();
		String apiBase = AppConfig.getAPIBase();
		String apiKey = AppConfig.getAPIKey();
		
		String branches_url = String.format("%s%s/class_finder/branches.json?api_key=%s", apiURL, apiBase, apiKey);
		
		setUrl(branches_url);
		loadData();
	}
	
	@Override
	protected List<ClassBranch> parseResponse(Object responseData) {
		branchItems.clear();
		try {
		
			JSONArray jArray = (JSONArray) responseData;
			// If any element fails to parse, the catch below ends the loop and keeps the branches
			// added before it.
			for(int i=0; i<jArray.length(); i++){
				branchItems.add(new ClassBranch(jArray.getJSONObject(i)));
			}
		} catch (JSONException e) {}
		
		return branchItems;
	}


	public void cancelButtonTapped(View v) {
		Intent i = new Intent(BranchesActivity.this, ClassListActivity.class);
		setResult(Activity.RESULT_CANCELED, i);
		finish();
	}

	@Override
	protected View updateViewForDisplay(ClassBranch data, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.branch_item, null);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.branch_list_name);
		
		name.setText(data.getName());
		
		return convertView;
	}

	@Override
	protected List<ClassBranch> getCachedResults() {
		return branchItems;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes branchItems directly, so this relies on the displayed list keeping
		// that list's order.
		ClassBranch branch = branchItems.get(position);

		Intent intent = new Intent(BranchesActivity.this, ClassListActivity.class);

		
		// These are saved before finishing, and ClassListActivity rebuilds its Settings in
		// onActivityResult to read the new branch.
		settings.setBranchId((int) branch.getId());
		settings.setBranchName(branch.getName());
		settings.save();
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


}
