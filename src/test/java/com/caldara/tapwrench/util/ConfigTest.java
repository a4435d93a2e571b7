/*
 * Checks how Config.plist and the module, network and model classes load values and carry them
 * through a Parcel, against the local API server that ScreenSupport starts. Most tests first call
 * config() so that AppConfig holds the plist, because module addresses depend on the site URL it
 * supplies. Modules are built from small maps by kind(), or taken from the plist by
 * ScreenSupport.module, and models are built from fetched or inline JSON. The After step clears
 * AppConfig's static configuration so one test's map does not reach the next.
 */
package com.caldara.tapwrench.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import com.caldara.tapwrench.AboutActivity;
import com.caldara.tapwrench.EventsActivity;
import com.caldara.tapwrench.HomeDashboard;
import com.caldara.tapwrench.LocationsMapActivity;
import com.caldara.tapwrench.MediaChannelActivity;
import com.caldara.tapwrench.NewsActivity;
import com.caldara.tapwrench.PagesListActivity;
import com.caldara.tapwrench.ScreenSupport;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.models.AudioMedia;
import com.caldara.tapwrench.models.BlogItem;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.models.GeographicMap;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.models.PhotoGallery;
import com.caldara.tapwrench.models.Series;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigTest extends ScreenSupport {

    /**
     * Returns the parsed plist as nested maps and lists, and leaves it in AppConfig's static state
     * for the static getters.
     */
    private static Map<String, Object> config() {
        return AppConfig.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds one module from a map holding "Kind" and then key/value pairs taken two at a time, so
     * kind("PAGE", "URL", "/pages/x") gives {Kind=PAGE, URL=/pages/x}. An odd count of extra
     * arguments fails at keysAndValues[i + 1]. Every value is a String, as plist strings are.
     */
    private static ModuleConfig kind(String kind, String... keysAndValues) {
        Map<String, Object> conf = new HashMap<String, Object>();
        conf.put("Kind", kind);
        for (int i = 0; i < keysAndValues.length; i += 2) conf.put(keysAndValues[i], keysAndValues[i + 1]);
        return ModuleConfig.loadModule(conf);
    }

    @After
    public void loadConfigPlistAgain() {
        // barColorFallsBackToBlack puts its own map into this static field, so the field is
        // cleared after each test to keep that map from reaching later tests.
        AppConfig.configuration = null;
    }

    @Test
    public void propertyListBecomesMapsListsAndTypedValues() {
        Map<String, Object> config = config();

        assertEquals(7L, (long) AppConfig.getSiteID());
        assertEquals("http://localhost", AppConfig.getSiteURL());
        assertEquals("/api/v1", AppConfig.getAPIBase());
        assertEquals(44.9778, AppConfig.getMapCenterPoint().getLatitude(), 0);
        assertEquals(-93.265, AppConfig.getMapCenterPoint().getLongitude(), 0);
        // The plist's Modules array becomes a List of Maps, and the second entry is the events
        // module.
        List<?> modules = (List<?>) config.get("Modules");
        Map<?, ?> events = (Map<?, ?>) modules.get(1);
        // Numeric-looking plist strings stay Strings here; parsing them to numbers happens later,
        // in the module's own configuration.
        assertEquals("14", events.get("NumDaysRetrieval"));
        assertEquals(asList("MN", "WI"), events.get("MapLocationStates"));
        // The BarColor entry comes back as a packed colour int, compared in the same 0xAARRGGBB
        // form.
        assertEquals(0xFF0060AF, AppConfig.getBarColor());
    }

    @Test
    public void barColorFallsBackToBlack() {
        // With no configuration loaded, and then with a BarColor that can't be parsed, the getter
        // returns black in both cases instead of throwing.
        AppConfig.configuration = null;
        assertEquals(Color.BLACK, AppConfig.getBarColor());
        AppConfig.configuration = new HashMap<String, Object>();
        AppConfig.configuration.put("BarColor", "not a colour");
        assertEquals(Color.BLACK, AppConfig.getBarColor());
    }

    @Test
    public void moduleAddressesIconsAndBannersFollowTheSiteAndResourceNames() {
        // Loads the plist first, because getUrl prefixes a relative URL with the site URL.
        config();
        ModuleConfig module = kind("PAGE", "URL", "/pages/x", "Icon", "my-icon.png", "Banner", "banner-calendar.png");

        assertEquals("http://localhost/pages/x", module.getUrl());
        // The icon name has its dash turned to an underscore, loses ".png" and gains a "_2x"
        // suffix, while the banner keeps no suffix: "banner-calendar.png" becomes
        // "banner_calendar".
        assertEquals("my_icon_2x", module.getIcon());
        assertEquals("banner_calendar", module.getBanner());
        // An address that is already absolute is kept as given, without the site prefix.
        assertEquals("https://example.org/a", kind("PAGE", "URL", "https://example.org/a").getUrl());
        // A module with no Icon or Banner key gives empty names rather than null.
        assertEquals("", kind("PAGE").getIcon());
        assertEquals("", kind("PAGE").getBanner());
    }

    @Test
    public void moduleSurvivesTheParcelWithItsIconAndOptions() {
        config();
        // Round-trips an events module through a Parcel to check that its kind, icon and raw
        // options survive.
        ModuleConfig read = parcelled(kind("EVENTS", "ID", "41", "Icon", "events.png", "NumDaysRetrieval", "14"), ModuleConfig.CREATOR);

        assertEquals("events_2x", read.getIcon());
        assertEquals("14", read.getOption("NumDaysRetrieval"));
        // After the parcel, the typed configuration still parses the "14" option into numOfDays =
        // 14.
        assertEquals(14, (int) ((EventsModuleConfig) read.getConfigForType()).numOfDays);
    }

    @Test
    public void eachKindLoadsItsOwnConfigurationAndScreen() {
        config();
        // No NumDaysRetrieval is given, so numOfDays falls back to 30 and mapLocationStates stays
        // null, while "ID" 41 becomes pagePartID.
        EventsModuleConfig events = (EventsModuleConfig) kind("EVENTS", "ID", "41");
        // A LOCATIONS module given only an ID has zoom 12 and no locations, whereas the plist's
        // LOCATIONS module carries zoom 11 and its own address list.
        LocationsMapModuleConfig fetchedMap = (LocationsMapModuleConfig) kind("LOCATIONS", "ID", "51");
        LocationsMapModuleConfig ownMap = (LocationsMapModuleConfig) ScreenSupport.module("LOCATIONS");
        MediaArchiveModuleConfig media = (MediaArchiveModuleConfig) ScreenSupport.module("MEDIAARCHIVE");

        assertEquals(30, (int) events.numOfDays);
        assertNull(events.mapLocationStates);
        assertEquals(41, (int) events.pagePartID);
        assertEquals(12, (int) fetchedMap.zoomLevel);
        assertTrue(fetchedMap.locations.isEmpty());
        assertEquals(11, (int) ownMap.zoomLevel);
        assertEquals("Hudson, WI", ownMap.locations.get(2).getFullAddress());
        assertEquals(72, (int) media.channelID);
        assertEquals(3, ((AboutModuleConfig) ScreenSupport.module("ABOUT")).links.size());
        assertEquals(2, ((PagesListModuleConfig) ScreenSupport.module("PAGESLIST")).pages.size());
        // Each kind maps to its screen class, and MULTI opens HomeDashboard.
        assertEquals(asList(AboutActivity.class, EventsActivity.class, LocationsMapActivity.class, MediaChannelActivity.class,
                HomeDashboard.class, NewsActivity.class, WebActivity.class, PagesListActivity.class),
                asList(kind("ABOUT").getActivity(), events.getActivity(), ownMap.getActivity(), media.getActivity(),
                        kind("MULTI").getActivity(), kind("NEWS").getActivity(), kind("PAGE").getActivity(),
                        kind("PAGESLIST").getActivity()));
    }

    @Test
    public void networkGivesArraysObjectsOrNullForNoBodyAndNoServer() {
        // getJSON returns a JSONArray or a JSONObject according to the body's top level.
        assertTrue(NetworkUtil.getJSON("http://localhost/api/v1/class_finder/branches.json") instanceof JSONArray);
        assertTrue(NetworkUtil.getJSON("http://localhost/api/v1/news/12.json") instanceof JSONObject);
        // It returns null both for an address with no body and for a port with no server, so
        // callers must check for null.
        assertNull(NetworkUtil.getJSON("http://localhost/api/v1/news/99.json"));
        assertNull(NetworkUtil.getJSON("http://localhost:1/api/v1/news/12.json"));
    }

    @Test
    public void mapSurvivesTheParcelWithItsImageAndLocations() throws Exception {
        // Maps come from the v2 path under /swx, unlike the news and class finder paths under
        // /api/v1.
        GeographicMap map = new GeographicMap((JSONObject) NetworkUtil.getJSON("http://localhost/swx/api/v2/maps/51.json"));
        GeographicMap read = parcelled(map, GeographicMap.CREATOR);

        assertEquals("Our Locations", read.getName());
        assertEquals(200, read.getWidth());
        assertEquals(75, read.getCenter().getY());
        assertEquals(3, read.getLocations().size());
        GeographicMapLocation stPaul = read.getLocations().get(2);
        assertEquals("St Paul Branch", stPaul.getName());
        assertEquals("475 Cedar St, St Paul, MN 55101", stPaul.getFullAddress());
        assertEquals(44.95, stPaul.getPosition().getLatitude(), 1e-6);
        assertEquals(160, stPaul.getPosition().getX());

        // A map JSON without image fields reads back with null metadata but keeps the centre X it
        // was given.
        GeographicMap imageless = parcelled(new GeographicMap(new JSONObject("{LocatorMapModuleId: 52, Name: 'Plain',"
                + " MapWidth: 10, MapHeight: 10, CenterPointX: 5}")), GeographicMap.CREATOR);
        assertNull(imageless.getMetadata());
        assertEquals(5, imageless.getCenter().getX());
        // With only an ID, the centre defaults to X = 0 after the round trip.
        assertEquals(0, parcelled(new GeographicMap(new JSONObject("{LocatorMapModuleId: 53}")), GeographicMap.CREATOR).getCenter().getX());
    }

    @Test
    public void modelsWithoutADateSurviveTheParcel() throws Exception {
        // One JSON object carries every field that these models read, and each date is the
        // unparseable "someday".
        JSONObject undated = new JSONObject("{MediaArchiveCategoryId: 1, MediaArchiveId: 2, MediaArchiveEntryId: 3,"
                + " NewsArticleId: 4, BlogEntryId: 5, ExhibitItemMediaId: 6, LocatorMapLocationId: 7, MediaType: 0,"
                + " Name: 'Undated', Description: '', Subtitle: '', MediaReferences: '', Speaker: '', ItemImageFileKey: '',"
                + " AudioFileKey: '', VideoFileKey: '', EpisodesDateRange: '', Image: '', Episodes: [], Media: [], Subject: '',"
                + " Body: '', ShortDescription: '', Title: '', DisplayDate: '', Slug: '', FileKey: '', FileRemoteURL: '',"
                + " DateCreated: 'someday', DateModified: 'someday', DatePublished: 'someday', DisplayDateTime: 'someday'}");

        // Each unparseable date reads back as null after the parcel instead of failing the round
        // trip.
        assertNull(parcelled(new Series(undated), Series.CREATOR).getDateCreated());
        assertNull(parcelled(new Episode(undated), Episode.CREATOR).getDatePublished());
        assertNull(parcelled(new NewsArticle(undated), NewsArticle.CREATOR).getDatePublished());
        assertNull(parcelled(new BlogItem(undated), BlogItem.CREATOR).getDatePublished());
        assertNull(parcelled(new ExhibitMedia(undated), ExhibitMedia.CREATOR).getDateModified());
        assertNull(parcelled(new ExhibitItem(undated), ExhibitItem.CREATOR).getDateCreated());
        // AudioMedia is only written, to check that writing an undated instance does not throw.
        new AudioMedia(undated).writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void gallerySurvivesTheParcelWithItsPhotos() throws Exception {
        // The gallery endpoint answers with an array whose first element holds a "settings" array
        // and a "photos" array.
        JSONObject gallery = ((JSONArray) NetworkUtil.getJSON("http://localhost/swx/api/v1/photo_galleries/81.json")).getJSONObject(0);
        // The gallery is built from the first settings object and the whole photos array, then
        // round-tripped.
        PhotoGallery read = parcelled(new PhotoGallery(gallery.getJSONArray("settings").getJSONObject(0),
                gallery.getJSONArray("photos")), PhotoGallery.CREATOR);

        assertEquals(81, read.getId());
        assertEquals(5, read.getPhotos().size());
        // Photo index 4 is the fifth photo, so the check covers order as well as count.
        assertEquals("photo4.png", read.getPhotos().get(4).getFileKey());
        assertEquals(8104, read.getPhotos().get(4).getId());
    }
}
