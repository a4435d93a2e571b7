/*
 * Stand-in for ActionBarSherlock's maps plug-in, which no package registry serves: a MapActivity
 * whose action bar and options menu go through the served ActionBarSherlock, as its
 * SherlockActivity does.
 */
package com.actionbarsherlock.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * Only the menu callbacks go through ActionBarSherlock here; the library's SherlockActivity also
 * routes setContentView and lifecycle calls such as onPostResume and onStop to it.
 */
public abstract class SherlockMapActivity extends MapActivity implements
        ActionBarSherlock.OnCreateOptionsMenuListener,
        ActionBarSherlock.OnPrepareOptionsMenuListener,
        ActionBarSherlock.OnOptionsItemSelectedListener {

    private ActionBarSherlock sherlock;

    protected final ActionBarSherlock getSherlock() {
        if (sherlock == null) {
            sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
        }
        return sherlock;
    }

    public ActionBar getSupportActionBar() {
        return getSherlock().getActionBar();
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return getSherlock().dispatchPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return getSherlock().dispatchOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
