/*
 * Keeps the markers of the locations map in a list and opens a dialog when one is tapped.
 * ItemizedOverlay reads the markers back by index through size and createItem, so both must
 * reflect the same list.
 */
package com.caldara.tapwrench.models;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of the locations map. Tapping one shows its title and snippet, the location's name
 * and full address.
 */
public class LocationsMapOverlay extends ItemizedOverlay<OverlayItem> {

    private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
    private Context context;

    public LocationsMapOverlay(Drawable defaultMarker, Context context) {
        super(defaultMarker);
        this.context = context;
    }

    public void addOverlay(OverlayItem overlay) {
        overlays.add(overlay);
        // populate() must follow each add so that ItemizedOverlay reads size() and createItem()
        // again. Without it, the new marker would not be drawn or tappable.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlays.get(i);
    }

    @Override
    public int size() {
        return overlays.size();
    }

    @Override
    public boolean onTap(int index) {
        OverlayItem item = overlays.get(index);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(item.getTitle());
        dialog.setMessage(item.getSnippet());
        dialog.show();
        // Returning true marks the tap as handled by this overlay.
        return true;
    }
}
