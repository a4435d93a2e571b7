/*
 * Stand-in for the maps add-on, a map renderer that no package registry serves and that cannot
 * run here: only the members that the locations map calls. No tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A list of markers drawn with one default marker; a subclass supplies the items. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items from createItem; called whenever they change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Called when the marker at index is tapped. */
    protected boolean onTap(int index) {
        return false;
    }
}
