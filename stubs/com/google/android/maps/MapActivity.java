/*
 * Stand-in for the maps add-on, a map renderer that no package registry serves and that cannot
 * run here: only the members that the locations map calls. No tiles are drawn.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
