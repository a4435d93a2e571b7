/*
 * Fetches JSON from the first URL off the main thread and passes the result to the handler on the
 * main thread. Progress is signalled in one of two ways. If a Context was given, it broadcasts
 * WORKING and COMPLETE intents. Otherwise it dismisses the progress dialog, if there is one. The
 * handler always runs before the completion signal.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.caldara.tapwrench.util.NetworkUtil;

public class FetchDataTask extends AsyncTask<String, Void, Object> {

    private ProgressDialog progressDialog;
    private Context context;
    private FetchDataHandler handler;

    private static String TAG = "FETCH_DATA_TASK";

    public FetchDataTask(FetchDataHandler handler) {
            this(handler, null);
    }	

    public FetchDataTask(FetchDataHandler handler, ProgressDialog progressDialog) {

            this.handler = handler;
            this.progressDialog = progressDialog;	

    }

    /**
     * This form sets no dialog, so progress is reported only through broadcasts.
     */
    public FetchDataTask(Context context, FetchDataHandler handler) {

            this.context = context;
            this.handler = handler;
            
    }

    protected Object doInBackground(String ... urls) {

        // Broadcast loading event.
        if (context != null) {
            Intent intent = new Intent(FetchTask.STATE.WORKING.toString());
            context.sendBroadcast(intent);
        }
        
        Log.d(TAG, "Fetch started");

        // Only the first URL is fetched.
        return NetworkUtil.getJSON(urls[0]);


    }
    
    protected void onPostExecute(Object response) {

        handler.handleResponse(response);

        if (context != null) {

            // Broadcast load complete event.
            Intent intent = new Intent(FetchTask.STATE.COMPLETE.toString());
            context.sendBroadcast(intent);
        
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
        
        Log.d(TAG, "Fetch complete");

    }
    
}
