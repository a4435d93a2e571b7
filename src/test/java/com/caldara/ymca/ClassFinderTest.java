/*
 * Drives the class finder screens as a user would: the home screen's buttons, the branch, type and
 * class-name pickers, the day-by-day class list, the class detail and its Share action. The
 * choices pass between screens through Settings, which the pickers save and the class list reads
 * back. Picker results reach the class list through receiveResult, either directly or through
 * returnTo. Class data comes from the local API server and shows up once the main looper idles.
 * Starting YMCAHome resets the saved choices, so a branch has to be chosen after the home screen
 * starts.
 */
package com.caldara.ymca;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldara.tapwrench.AboutActivity;
import com.caldara.tapwrench.LocationsMapActivity;
import com.caldara.tapwrench.NewsActivity;
import com.caldara.tapwrench.ScreenSupport;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.ymca.models.ClassFinderClass;
import com.caldara.ymca.models.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.caldara.tapwrench.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClassFinderTest extends ScreenSupport {

    /**
     * Built anew on each call, so its getters reflect whatever the screens have saved since the
     * last call.
     */
    private static Settings settings() {
        return new Settings(RuntimeEnvironment.getApplication());
    }

    /**
     * save() is needed, since only saved values are seen by the screens and by later settings()
     * calls.
     */
    private static void chooseBranch(int id, String name) {
        Settings settings = settings();
        settings.setBranchId(id);
        settings.setBranchName(name);
        settings.save();
    }

    private static YMCAHome home() {
        // Starts the home screen directly, without setting a current module first.
        return start(new Intent(RuntimeEnvironment.getApplication(), YMCAHome.class));
    }

    /** The class list, opened from the home screen with a branch saved. */
    private static ClassListActivity classList() {
        // Home starts first because its start resets the saved choices, which would wipe a branch
        // chosen earlier.
        YMCAHome home = home();
        chooseBranch(1, "Downtown");
        tap(home, "Group Exercise");
        // Opens the ClassListActivity intent that the tap recorded, with branch 1 already saved,
        // so no branch picker is needed.
        return next(home);
    }

    @Test
    public void startShowsFourButtonsLoadsTheModulesAndResetsTheChoices() {
        // A branch saved before the home screen starts, which the start is expected to reset.
        chooseBranch(2, "Lakeside");
        YMCAHome home = home();

        // texts() ends every non-empty text with a space, which is why the expected string ends in
        // one.
        assertEquals("Group Exercise Y Life Now Locations About ", texts(home.findViewById(android.R.id.content)));
        assertEquals(0, settings().getBranchId());
        assertEquals("", settings().getBranchName());

        // Each tap records one started intent, and started() takes the next recorded one, so each
        // check follows its own tap.
        tap(home, "Y Life Now");
        assertEquals(NewsActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals("NEWS", TapWrenchApplication.getInstance().getCurrentModule().kind);
        tap(home, "Locations");
        assertEquals(LocationsMapActivity.class.getName(), started(home).getComponent().getClassName());
        tap(home, "About");
        assertEquals(AboutActivity.class.getName(), started(home).getComponent().getClassName());
        tap(home, "Group Exercise");
        assertEquals(ClassListActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals("CLASSFINDER", TapWrenchApplication.getInstance().getCurrentModule().kind);
    }

    @Test
    public void branchPickerSavesTheTappedBranchAndCancelWithNoBranchGoesHome() {
        YMCAHome home = home();
        tap(home, "Group Exercise");
        // No branch is saved, so the class list starts the branch picker itself, and that intent
        // is kept as the request for later results.
        ClassListActivity classes = next(home);
        Intent pick = started(classes);
        BranchesActivity branches = start(pick);

        assertEquals(asList("Downtown", "Lakeside"), rows(list(branches)));
        // Row 1 is Lakeside: tapping it saves branch 2 and finishes the picker with RESULT_OK.
        tapRow(list(branches), 1);
        assertTrue(branches.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(branches).getResultCode());
        assertEquals(2, settings().getBranchId());
        assertEquals("Lakeside", settings().getBranchName());

        // Delivers the picker's result by hand, then idles so that the class list's fetch for the
        // new branch reaches the list.
        shadowOf(classes).receiveResult(pick, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        idle();
        assertEquals("YMCA Lakeside", classes.getSupportActionBar().getTitle());
        assertTrue(list(classes).getAdapter().getCount() > 0);

        // With the branch cleared, cancelling the picker leaves no branch, and the class list
        // answers by starting YMCAHome.
        settings().reset();
        BranchesActivity again = start(pick);
        tap(again, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(classes).receiveResult(pick, Activity.RESULT_CANCELED, shadowOf(again).getResultIntent());
        assertEquals(YMCAHome.class.getName(), started(classes).getComponent().getClassName());
    }

    @Test
    public void classListShowsTheSavedBranchsClassesOfTheShownDay() {
        ClassListActivity classes = classList();
        Date today = new Date();
        // One day later in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000);

        assertEquals("Viewing All Classes", text(classes, R.id.class_filter_msg));
        assertShowsClassesOf(classes, today);

        tap(classes, "Next");
        assertShowsClassesOf(classes, tomorrow);
        tap(classes, "Previous");
        // Two Previous taps after one Next land on the day before today.
        tap(classes, "Previous");
        assertShowsClassesOf(classes, new Date(today.getTime() - 24 * 60 * 60 * 1000));
        tap(classes, "Today");
        assertShowsClassesOf(classes, today);

        // The Branch item in the options menu opens the branch picker again.
        tapMenu(classes, "Branch");
        assertEquals(BranchesActivity.class.getName(), started(classes).getComponent().getClassName());
    }

    private static void assertShowsClassesOf(ClassListActivity classes, Date day) {
        // Four or more pattern letters give the full weekday and month names, matching the
        // screen's date line.
        assertEquals(new SimpleDateFormat("EEEEE MMMMM d, yyyy").format(day), text(classes, R.id.class_viewing_date));
        String weekday = new SimpleDateFormat("EEEE").format(day);
        ListView list = list(classes);
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ClassFinderClass shown = (ClassFinderClass) list.getAdapter().getItem(i);
            // Every class shown must fall on the shown weekday and belong to the saved branch 1.
            assertEquals(weekday, shown.getDayOfWeek());
            assertEquals(1L, (long) shown.getBranchId());
            // Rows start with the trimmed class name and then the start time, because rows() joins
            // the non-empty texts with single spaces.
            assertTrue(rows(list).get(i).startsWith(shown.getName().trim() + " " + shown.getDisplayStartTime()));
        }
    }

    /** Opens the picker that the class list starts on a tap of the button. */
    private static Intent pickerOf(ClassListActivity classes, String button) {
        tap(classes, button);
        return started(classes);
    }
    /**
     * Reads the adapter's items, the model objects, rather than the rows' texts.
     */
    private static List<ClassFinderClass> shown(ClassListActivity classes) {
        List<ClassFinderClass> shown = new ArrayList<ClassFinderClass>();
        for (int i = 0; i < list(classes).getAdapter().getCount(); i++) {
            shown.add((ClassFinderClass) list(classes).getAdapter().getItem(i));
        }
        return shown;
    }

    @Test
    public void typeFilterNarrowsTheClassListAndAllOrCancelActAccordingly() {
        ClassListActivity classes = classList();
        Intent pick = pickerOf(classes, "Workout Type");
        TypesActivity types = start(pick);

        // Row 0 is Cardio, and choosing it filters the list to type ID 1.
        assertEquals(asList("Cardio", "Strength", "Mind/Body"), rows(list(types)));
        tapRow(list(types), 0);
        returnTo(classes, pick, types);
        assertEquals("Viewing 'Cardio'", text(classes, R.id.class_filter_msg));
        assertFalse(shown(classes).isEmpty());
        for (ClassFinderClass shownClass : shown(classes)) {
            assertEquals(1L, (long) shownClass.getTypeId());
        }

        // Reuses the same request intent: Cancel leaves the Cardio filter in place.
        TypesActivity cancelled = start(pick);
        tap(cancelled, "Cancel");
        returnTo(classes, pick, cancelled);
        assertEquals("Viewing 'Cardio'", text(classes, R.id.class_filter_msg));

        TypesActivity all = start(pick);
        // All Types clears the filter, and the saved type ID goes back to 0.
        tap(all, "All Types");
        returnTo(classes, pick, all);
        assertEquals("Viewing All Classes", text(classes, R.id.class_filter_msg));
        assertEquals(0, settings().getTypeId());
    }

    @Test
    public void classNameFilterNarrowsTheClassListAndAllClearsIt() {
        ClassListActivity classes = classList();
        // Class names may carry trailing spaces, so the untrimmed name is kept for comparing
        // models and the trimmed one for rows and the message.
        String todays = shown(classes).get(0).getName();
        Intent pick = pickerOf(classes, "Class Name");
        UniqueClassNameActivity names = start(pick);

        List<String> offered = rows(list(names));
        assertEquals(asList("Spin", "Body Pump", "Yoga", "Zumba", "Pilates", "Aqua Fit"), offered);
        // The picker's rows are trimmed, so the index is looked up by the trimmed name.
        tapRow(list(names), offered.indexOf(todays.trim()));
        returnTo(classes, pick, names);
        assertEquals("Viewing '" + todays.trim() + "'", text(classes, R.id.class_filter_msg));
        assertFalse(shown(classes).isEmpty());
        for (ClassFinderClass shownClass : shown(classes)) {
            assertEquals(todays, shownClass.getName());
        }

        UniqueClassNameActivity all = start(pick);
        tap(all, "All Classes");
        returnTo(classes, pick, all);
        assertEquals("Viewing All Classes", text(classes, R.id.class_filter_msg));
        // All Classes clears the saved class name to an empty string.
        assertEquals("", settings().getUniqueClassName());
    }

    @Test
    public void filterMessageNamesBothTheClassAndTheType() {
        // Saves a class-name and type filter together, and the class list is then started directly
        // with the NEWS module current.
        Settings settings = settings();
        settings.setBranchId(1);
        settings.setUniqueClassName("Yoga ");
        settings.setTypeId(3);
        settings.setTypeName("Mind/Body");
        settings.save();
        TapWrenchApplication.getInstance().setCurrentModule(module("NEWS"));
        ClassListActivity classes = start(new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class));

        // The trailing space in "Yoga " is trimmed in the filter message.
        assertEquals("Viewing 'Yoga' and 'Mind/Body'", text(classes, R.id.class_filter_msg));

        // As read back from a preferences file: empty names that are not the "" literal.
        settings.setUniqueClassName(new String());
        settings.setTypeName(new String());
        settings.save();
        // A second class list reads the newly saved empty names from Settings and shows no filter.
        ClassListActivity unfiltered = start(new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class));
        assertEquals("Viewing All Classes", text(unfiltered, R.id.class_filter_msg));
    }

    @Test
    public void classDetailShowsTheTappedClass() {
        ClassListActivity classes = classList();
        ClassFinderClass tapped = shown(classes).get(0);
        // Tapping row 0 opens the detail of the same class that shown() returned first.
        tapRow(list(classes), 0);
        ClassDetailActivity detail = next(classes);

        assertEquals(tapped.getName(), text(detail, R.id.class_detail_name));
        assertEquals(tapped.getInstructorName(), text(detail, R.id.class_detail_instructor));
        assertEquals("YMCA Downtown", text(detail, R.id.class_detail_branch));
        assertEquals(tapped.getRoomName(), text(detail, R.id.class_detail_room));
        assertEquals(tapped.getDescription(), text(detail, R.id.class_detail_description));
        assertEquals(tapped.getWhatToBring(), text(detail, R.id.class_detail_whattobring));
        // Today's date with an abbreviated weekday and a full month name, since the class list
        // opened on today.
        assertEquals(new SimpleDateFormat("EEE. MMMMM d, yyyy").format(new Date()), text(detail, R.id.class_detail_date));
        assertEquals(tapped.getDisplayStartTime() + " - " + tapped.getDisplayEndTime(), text(detail, R.id.class_detail_times));
        // Both arrays are indexed by intensity 1 to 5, and slot 0 is never used; the image for the
        // class's intensity must come from the matching drawable.
        int[] intensity = {0, R.id.imgIntensityOne, R.id.imgIntensityTwo, R.id.imgIntensityThree, R.id.imgIntensityFour, R.id.imgIntensityFive};
        int[] indicator = {0, R.drawable.onebig, R.drawable.twobig, R.drawable.threebig, R.drawable.fourbig, R.drawable.fivebig};
        ImageView lit = (ImageView) detail.findViewById(intensity[tapped.getIntensity()]);
        assertEquals(indicator[tapped.getIntensity()], shadowOf(lit.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareOffersACalendarInsertWhereACalendarTakesItAndTextElsewhere() throws Exception {
        ClassListActivity classes = classList();
        ClassFinderClass tapped = shown(classes).get(0);
        tapRow(list(classes), 0);
        ClassDetailActivity detail = next(classes);

        // With no calendar able to take an insert, Share offers plain text through a chooser.
        tapMenu(detail, "Share");
        Intent text = chosen(detail);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // The text reads "name on date @ start time (branch)".
        assertEquals(String.format("%s on %s @ %s (Downtown)", tapped.getName(), tapped.getDisplayClassDate(),
                tapped.getDisplayStartTime()), text.getStringExtra(Intent.EXTRA_TEXT));

        // Registers an activity with an ACTION_INSERT filter for the event item type, so that
        // Share now finds a calendar to take an insert.
        ComponentName calendar = new ComponentName("org.example.calendar", "org.example.calendar.Insert");
        IntentFilter inserts = new IntentFilter(Intent.ACTION_INSERT);
        inserts.addCategory(Intent.CATEGORY_DEFAULT);
        inserts.addDataType("vnd.android.cursor.item/event");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(calendar, inserts);
        tapMenu(detail, "Share");
        Intent insert = chosen(detail);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The expected begin time comes from parsing the display date and start time in the
        // default time zone.
        long start = new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(tapped.getDisplayClassDate() + " " + tapped.getDisplayStartTime()).getTime();
        assertEquals(start, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Only requires the end time to be after the start, not a set length.
        assertTrue(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > start);
        assertEquals("Downtown - " + tapped.getRoomName(), insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void classRowShowsItsRoomAndNothingForAnEmptyRoom() throws Exception {
        ClassListActivity classes = classList();
        ListView list = list(classes);
        // Fetches Lakeside's classes directly, to build rows for one class that has a room and one
        // whose room is empty.
        JSONArray lakeside = (JSONArray) NetworkUtil.getJSON(
                "http://localhost/api/v1/class_finder/branches/2/unique_classes.json?api_key=placeholder-api-key");
        ClassFinderClass bootCamp = new ClassFinderClass(lakeside.getJSONObject(0));
        ClassFinderClass waterWalking = new ClassFinderClass(lakeside.getJSONObject(2));

        // A row with a room shows "start - end | room", and with an empty room the separator is
        // left out; a null convertView makes a new row view.
        assertEquals("Boot Camp 18:00 - 18:45 | Studio 1", texts(classes.updateViewForDisplay(bootCamp, 0, null, list)).trim());
        assertEquals("Water Walking 10:00 - 10:45", texts(classes.updateViewForDisplay(waterWalking, 0, null, list)).trim());
    }

    @Test
    public void classSurvivesTheParcelThatCarriesItToTheDetail() throws Exception {
        // The first class of today's list, round-tripped as the Parcel that carries it to the
        // detail screen.
        ClassFinderClass tapped = shown(classList()).get(0);
        ClassFinderClass read = parcelled(tapped, ClassFinderClass.CREATOR);

        assertEquals(tapped.getId(), read.getId());
        assertEquals(tapped.getBranchRoomId(), read.getBranchRoomId());
        assertEquals(tapped.getChoreography(), read.getChoreography());
        assertEquals(tapped.getClassDate(), read.getClassDate());
        assertEquals(tapped.getDisplayStartTime(), read.getDisplayStartTime());
        assertEquals(tapped.getInstructorName(), read.getInstructorName());

        // A class built from JSON holding only an ID and a type ID: missing fields read back as
        // null rather than zero or failing.
        ClassFinderClass partial = parcelled(new ClassFinderClass(new JSONObject("{ClassFinderClassId: 9, ClassFinderTypeId: 1}")),
                ClassFinderClass.CREATOR);
        assertEquals(9, partial.getId());
        assertEquals(Long.valueOf(1), partial.getTypeId());
        assertNull(partial.getBranchId());
        assertNull(partial.getClassDate());
    }
}
