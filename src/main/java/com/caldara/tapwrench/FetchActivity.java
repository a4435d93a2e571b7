/*
 * Shows a loading dialog while a background fetch runs, driven by broadcasts whose actions are
 * FetchTask.STATE names: WORKING opens it and COMPLETE closes it. The receiver is registered in
 * onCreate, unregistered and dropped in onPause, and registered again in onResume, so broadcasts
 * are heard only while the screen is in the foreground. Pausing also closes any open dialog.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * A screen that fetches in the background, with a loading dialog driven by the fetch-state
 * broadcasts: shown on WORKING, dismissed on COMPLETE.
 */
public abstract class FetchActivity extends SherlockActivity {

	/** RECEIVERS **/
	private BroadcastReceiver receiver;

	/** DIALOG **/
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already registered a receiver on first start, so the null check keeps a
		// second one from being registered.
		if (receiver == null) createReceiver();
	}

	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context r_context, Intent r_intent) {
				if (r_intent.getAction().equals(FetchTask.STATE.WORKING.toString())) {
					showProgressDialog();
				} else if (r_intent.getAction().equals(FetchTask.STATE.COMPLETE.toString())) {
					dismissProgressDialog();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(FetchTask.STATE.WORKING.toString());
		filter.addAction(FetchTask.STATE.COMPLETE.toString());
		registerReceiver(receiver, filter);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	private void showProgressDialog() {
		// A WORKING that arrives while a dialog is open replaces that dialog instead of stacking
		// another on top.
		if (progressDialog != null) progressDialog.dismiss();
		// The dialog is indeterminate and cancelable, with no cancel listener set here, so backing
		// out only closes the dialog.
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
	}

}
