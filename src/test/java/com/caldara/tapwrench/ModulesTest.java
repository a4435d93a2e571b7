/*
 * Exercises the module screens opened from the app's configuration: locations map, about,
 * dashboard, pages list, single page, Twitter feed, photo gallery and photo viewer. Each test
 * opens a module by kind through the shared support helpers. It then checks what the screen shows
 * and which activity or current module a tap selects. Several tests compare fetches() counts
 * before and after a refresh, to tell content carried in the module itself from content fetched by
 * id. Image loading is checked through the log lines FetchImageTask writes under its own tag.
 */
package com.caldara.tapwrench;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.LocationsMapOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ModulesTest extends ScreenSupport {

    private static MapView map(LocationsMapActivity activity) {
        // The map view is looked up as the first child of the locations layout.
        return (MapView) ((ViewGroup) activity.findViewById(R.id.locations_layout)).getChildAt(0);
    }

    /** Each marker of the map as "title: snippet". */
    private static List<String> markers(LocationsMapActivity activity) {
        // Markers are read from the map's first overlay, in overlay order.
        LocationsMapOverlay overlay = (LocationsMapOverlay) map(activity).getOverlays().get(0);
        List<String> markers = new ArrayList<String>();
        for (int i = 0; i < overlay.size(); i++) {
            markers.add(overlay.getItem(i).getTitle() + ": " + overlay.getItem(i).getSnippet());
        }
        return markers;
    }

    private static String centre(LocationsMapActivity activity) {
        GeoPoint centre = map(activity).getMapCenter();
        // Coordinates come out in microdegrees, so 44.9765 degrees reads 44976500.
        return centre.getLatitudeE6() + "," + centre.getLongitudeE6();
    }

    private static String current() {
        // Title of the module the application currently treats as open; screens that open another
        // module change it.
        return TapWrenchApplication.getInstance().getCurrentModule().title;
    }

    /** Whether FetchImageTask delivered an image fetched from an address that ends so. */
    private static boolean loaded(String addressEnd) {
        // Only an entry naming the address together with BitmapDrawable counts, so a failed fetch
        // does not match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FetchImageTask")) {
            if (item.msg.contains(addressEnd + ": android.graphics.drawable.BitmapDrawable")) return true;
        }
        return false;
    }

    @Test
    public void locationsMapMarksTheModulesOwnLocationsAndMovesToTheUser() {
        // Both location permissions are granted so the screen can receive fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationsMapActivity locations = open(module("LOCATIONS"));
        List<String> own = asList("Downtown YMCA: 651 Nicollet Mall, Minneapolis, MN 55402",
                "Lakeside YMCA: 3335 Blaisdell Ave, Minneapolis, MN 55408", "Hudson YMCA: Hudson, WI");

        assertEquals(own, markers(locations));
        // Refreshing and reopening give the same markers, and no request to any /maps/ address is
        // made, because these locations come with the module.
        tapMenu(locations, "Refresh");
        assertEquals(own, markers(locations));
        assertEquals(own, markers(open(module("LOCATIONS"))));
        assertEquals(0, fetches("/maps/"));
        // Before any fix the map is centred at 44.9765, -93.271.
        assertEquals("44976500,-93271000", centre(locations));
        ((LocationsMapOverlay) map(locations).getOverlays().get(0)).onTap(1);
        AlertDialog marker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lakeside YMCA", shadowOf(marker).getTitle());
        assertEquals("3335 Blaisdell Ave, Minneapolis, MN 55408", shadowOf(marker).getMessage());

        // A simulated GPS fix at 45.0, -93.5; the "User Location" item then centres the map on it,
        // reading 45000000,-93500000.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.0);
        fix.setLongitude(-93.5);
        shadowOf((LocationManager) locations.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        tapMenu(locations, "User Location");
        assertEquals("45000000,-93500000", centre(locations));
    }

    @Test
    public void locationsMapFollowsTheUserAgainAfterComingBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TapWrenchApplication.getInstance().setCurrentModule(module("LOCATIONS"));
        ActivityController<LocationsMapActivity> screen = Robolectric.buildActivity(LocationsMapActivity.class).setup();
        // After a pause and resume, a new fix must still reach the screen, so location updates are
        // requested again on resume.
        screen.pause().resume();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-93.5);
        shadowOf((LocationManager) screen.get().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        tapMenu(screen.get(), "User Location");
        assertEquals("45500000,-93500000", centre(screen.get()));
    }

    @Test
    public void locationsMapFetchesTheMapOfAnIdAndRefreshes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(module("LOCATIONS"));
        // Opened for a module that names a map id, so the markers come from
        // /swx/api/v2/maps/51.json rather than from the module.
        LocationsMapActivity locations = open(link("LOCATIONS"));

        assertEquals(asList("Downtown Branch: 40 S 7th St, Minneapolis, MN 55402",
                "Lakeside Branch: 3001 Hennepin Ave, Minneapolis, MN 55408",
                "St Paul Branch: 475 Cedar St, St Paul, MN 55101"), markers(locations));
        int fetched = fetches("/swx/api/v2/maps/51.json");
        tapMenu(locations, "Refresh");
        // Refresh fetches that map exactly once more and keeps three markers; reopening the plain
        // module still shows its own locations, so the fetched list does not replace them.
        assertEquals(fetched + 1, fetches("/swx/api/v2/maps/51.json"));
        assertEquals(3, markers(locations).size());
        assertEquals("Downtown YMCA: 651 Nicollet Mall, Minneapolis, MN 55402", markers(open(module("LOCATIONS"))).get(0));
    }

    @Test
    public void aboutShowsItsTextBannerAndOneButtonPerLinkThatOpensItsModule() {
        AboutActivity about = open(module("ABOUT"));

        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("The YMCA is a community of branches for fitness, family and friends.", text(about, R.id.description_text));
        ImageView banner = (ImageView) about.findViewById(R.id.header_image);
        assertEquals(R.drawable.banner_about, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // texts() joins every text in the content layout with a trailing space, so this lists the
        // one button per link in order.
        assertEquals("All Features Branch Map Member Guides ", texts(about.findViewById(R.id.content_layout)));

        tap(about, "All Features");
        assertEquals(HomeDashboard.class.getName(), started(about).getComponent().getClassName());
        // Opening a link also makes that module current, so the current title becomes the button's
        // label.
        tap(about, "Branch Map");
        assertEquals(LocationsMapActivity.class.getName(), started(about).getComponent().getClassName());
        assertEquals("Branch Map", current());
    }

    @Test
    public void dashboardShowsTheTintedModulesAndOpensTheTappedOne() {
        HomeDashboard dashboard = open(module("MULTI"));
        GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);

        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            TextView label = (TextView) item.findViewById(R.id.dashboard_item_label);
            // Every label carries the opaque colour 0xFF0060AF, and every icon button has a colour
            // filter set.
            assertEquals(0xFF0060AF, label.getCurrentTextColor());
            assertTrue(((ImageButton) item.findViewById(R.id.dashboard_item_button)).getColorFilter() != null);
            labels.add(label.getText().toString());
        }
        assertEquals(asList("Y Life Now", "Events", "Locations", "About", "Blog", "Membership", "Media", "Pages",
                "Welcome", "Photos", "Twitter", "Dashboard"), labels);

        // Item 1 is Events: tapping it opens the events screen and makes Events the current
        // module.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(EventsActivity.class.getName(), started(dashboard).getComponent().getClassName());
        assertEquals("Events", current());
    }

    @Test
    public void pagesListShowsTheModulesOwnPagesAndOpensTheTappedOne() {
        PagesListActivity own = open(module("PAGESLIST"));
        assertEquals(asList("Hours When the branches are open", "Join Membership rates"), rows(list(own)));
        // Refresh keeps the module's own pages and makes no request to /custom_content/0.json.
        tapMenu(own, "Refresh");
        assertEquals(asList("Hours When the branches are open", "Join Membership rates"), rows(list(own)));
        assertEquals(0, fetches("/custom_content/0.json"));
        // Tapping row 1 opens the page in WebActivity and makes "Join" the current module.
        tapRow(list(own), 1);
        assertEquals(WebActivity.class.getName(), started(own).getComponent().getClassName());
        assertEquals("Join", current());
    }

    @Test
    public void pagesListFetchesThePagesOfAnId() {
        open(module("PAGESLIST"));
        PagesListActivity fetched = open(link("PAGESLIST"));
        assertEquals(asList("Swim Lessons All ages and levels", "Child Care While you work out",
                "Summer Camp Day camp for kids 6-12"), rows(list(fetched)));
        // Reopening the plain module still shows its own two pages, not the three fetched by id.
        assertEquals(2, list(open(module("PAGESLIST"))).getCount());
    }

    @Test
    public void pageShowsTheModulesAddressOnTheSite() {
        WebActivity page = open(module("PAGE"));

        assertEquals("Welcome", page.getSupportActionBar().getTitle());
        // The page loads the module's address on the site into its web view.
        assertEquals("http://localhost/pages/welcome", shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void twitterShowsTheConfiguredFeedPage() {
        TwitterActivity twitter = open(module("TWITTER"));

        assertEquals("https://mobile.twitter.com/ymca", shadowOf((WebView) twitter.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void photoGalleryShowsTheThumbnailsAndOpensTheTappedPhoto() {
        PhotoGalleryActivity gallery = open(module("PHOTOS"));
        GridView grid = (GridView) gallery.findViewById(R.id.photo_gallery_grid);

        assertEquals(5, grid.getAdapter().getCount());
        // Building cell 3 starts its thumbnail fetch; after idling, the cell holds a bitmap, and
        // the log shows the 100-pixel version of photo3 was loaded.
        View cell = grid.getAdapter().getView(3, null, grid);
        idle();
        ImageButton photo = (ImageButton) cell.findViewById(R.id.gallery_photo);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertTrue(loaded("/assets/7/100_photo3.png"));

        photo.performClick();
        Intent zoom = started(gallery);
        assertEquals(PhotoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The tapped cell's index is passed to the viewer as "selected".
        assertEquals(3, zoom.getIntExtra("selected", 0));

        // photo5.png, third of five, is absent on the server: every other cell keeps its place,
        // where a tap opens its own photo.
        for (int i : new int[] {0, 1, 3, 4}) {
            View shown = grid.getChildAt(i);
            float x = shown.getLeft() + shown.getWidth() / 2f, y = shown.getTop() + shown.getHeight() / 2f;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            idle();
            assertEquals(i, started(gallery).getIntExtra("selected", -1));
        }

        // A fixed-size list of two empty slots; the task is given slot 1 and must fill only that
        // slot with the decoded asset.
        List<Drawable> store = asList(new Drawable[2]);
        new FetchImageTask(store, 1, ImageDimensions.THUMBNAIL_100, gallery.getAssets()).execute("photo1.png");
        idle();
        assertTrue(store.get(1) instanceof BitmapDrawable);
    }

    @Test
    public void photoViewerShowsThePhotoLargeAndSwipesStepThroughTheGallery() {
        PhotoGalleryActivity gallery = open(module("PHOTOS"));
        GridView grid = (GridView) gallery.findViewById(R.id.photo_gallery_grid);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.gallery_photo).performClick();
        PhotoZoomActivity zoom = next(gallery);

        // The viewer loads the 480-pixel version of the selected photo.
        assertTrue(loaded("/assets/7/480_photo3.png"));
        // A right-to-left fling, from x 300 to 20 with negative velocity, steps forward to photo4.
        zoom.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 210, 0), -2000, 0);
        idle();
        assertTrue(loaded("/assets/7/480_photo4.png"));
        // Left-to-right flings, with positive velocity, step back through the gallery; after
        // idling, the 480-pixel photo2 has been loaded.
        for (int back = 0; back < 2; back++) zoom.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 190, 0), 2000, 0);
        zoom.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 190, 0), 2000, 0);
        idle();
        assertTrue(loaded("/assets/7/480_photo2.png"));
    }
}
