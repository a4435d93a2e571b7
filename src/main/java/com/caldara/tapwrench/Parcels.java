package com.caldara.tapwrench;

/**
 * Keys for Intent extras; sender and receiver both use a constant's toString() as the Bundle key.
 */
public enum Parcels {
	APP_MODULE,
	BLOG_ITEM,
	EVENT,
	EXHIBIT_ITEM_COLLECTIONS,
	EXHIBIT_ITEM_COLLECTION,
	EXHIBIT_ITEM,
	EXHIBIT_ITEM_INDEX,
	FOCUSED_MAP_LOCATION_INDEX,
	MAP_LOCATION_NAMES,
	MAP_LOCATION,
	NEWS_ARTICLE,
	PHOTO,
	PHOTO_FRAME,
	PHOTO_GALLERY,
	SELECTED_EVENT_CATEGORY,
	SELECTED_EVENT_DATE,
	SELECTED_MEDIA_EPISODE,
	SELECTED_MEDIA_SERIES,
	URL,
}
