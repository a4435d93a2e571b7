/*
 * Robolectric tests of the events screens and the position helpers, run through ScreenSupport's
 * screen-driving helpers. They check the list of coming events grouped by day, the refresh, the
 * category and single-day filters and how long they last, the event detail with its share text and
 * map intent, the date range asked for a chosen day, the Parcel round trip of an Event, and
 * PositionUtil's parsing and geocoding rules. Expected dates are computed from the current time
 * with the same formats the screens use.
 */
package com.caldara.tapwrench;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.Position;
import com.caldara.tapwrench.util.PositionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends ScreenSupport {

    /**
     * One day is 86,400,000 ms; the long literal makes the product and every later multiplication
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Date day(int fromToday) {
        // fromToday * DAY is long because DAY is long, so day(10) adds 864,000,000 ms without int
        // overflow.
        return new Date(System.currentTimeMillis() + fromToday * DAY);
    }

    private static String header(int fromToday) {
        // In SimpleDateFormat, five letters give the full weekday and month names in the default
        // locale, matching the list's section headers.
        return new SimpleDateFormat("EEEEE, MMMMM d, yyyy").format(day(fromToday));
    }

    /** The list shows these rows in order: a header is a whole row, an event row starts so. */
    private static void assertRows(EventsActivity events, String... expected) {
        List<String> rows = rows(list(events));
        // The failure message is the list of actual rows, so a mismatch shows what was on screen.
        assertEquals(rows.toString(), expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(expected[i]));
        }
    }
    @Test
    public void eventsListTheComingEventsUnderOneHeaderPerDay() {
        EventsActivity events = open(module("EVENTS"));

        // Twelve rows in day order, today's first: four day headers and eight events.
        assertRows(events, header(0), "6:30 AM Sunrise Yoga in the Park Como Park Pavilion",
                "6 PM Family Swim Night Downtown Branch", header(2), "3 PM Kids Art Hour River Falls",
                "5:30 PM Spin Challenge Parking lot", "7 PM Parent Night Out Downtown Branch", header(5),
                "8 AM Des Moines Road Trip 5K Gray's Lake Park", header(10), "10 AM Open House Lakeside Branch",
                "12 PM Lap Swim");

        // Counting the two-week request before the refresh lets the check after it prove that
        // Refresh made exactly one new request.
        int fetched = fetches("/calendars/41/events.json?api_key=placeholder-api-key&days=14");
        tapMenu(events, "Refresh");
        assertEquals(fetched + 1, fetches("/calendars/41/events.json?api_key=placeholder-api-key&days=14"));
        // The count is still twelve after the refetch, so the refreshed data replaces the list
        // rather than being appended to it.
        assertEquals(12, list(events).getAdapter().getCount());

        tapMenu(events, "Settings");
        Intent settings = started(events);
        assertEquals(EventsSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Events", settings.getStringExtra("title"));
    }

    @Test
    public void settingsNarrowTheEventsToACategoryOrToOneDay() {
        EventsActivity events = open(module("EVENTS"));
        tapMenu(events, "Settings");
        Intent request = started(events);
        EventsSettingsActivity settings = start(request);
        Spinner categories = (Spinner) settings.findViewById(R.id.event_category_spinner);

        List<Object> offered = new ArrayList<Object>();
        for (int i = 0; i < categories.getCount(); i++) offered.add(categories.getItemAtPosition(i));
        // Position 0 is the unfiltered choice and the categories follow it, so selecting index 3
        // picks Aquatics.
        assertEquals(asList("All events", "Family", "Fitness", "Aquatics"), offered);
        categories.setSelection(3);
        idle();
        tap(settings, "Done");
        returnTo(events, request, settings);
        assertEquals("Showing Aquatics events", text(events, R.id.events_filter));
        // Only the Aquatics event remains, under its own day header.
        assertRows(events, header(10), "12 PM Lap Swim");
        // The row on screen is the recycled row of the Sunrise Yoga event, which had a location.
        assertEquals("12 PM Lap Swim", texts(list(events).getChildAt(1)).trim());

        tapMenu(events, "Settings");
        request = started(events);
        settings = start(request);
        categories = (Spinner) settings.findViewById(R.id.event_category_spinner);
        // Reopening the settings keeps the category chosen before.
        assertEquals(3, categories.getSelectedItemPosition());
        // The category is reset to all events, so the day filter is tested on its own.
        categories.setSelection(0);
        tap(settings, "Events on one day");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(day(2));
        // Calendar.MONTH is zero-based, and updateDate takes the month zero-based too, so it is
        // passed unchanged.
        picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen day is shown in the same full format as the list headers.
        assertEquals(header(2), text(settings, R.id.selected_date_label));
        tap(settings, "Done");
        returnTo(events, request, settings);
        assertEquals("Showing all events on " + new SimpleDateFormat("MMMMM d, yyyy").format(day(2)),
                text(events, R.id.events_filter));
        assertRows(events, header(2), "3 PM Kids Art Hour", "5:30 PM Spin Challenge", "7 PM Parent Night Out");
        // Refresh keeps the single-day filter: the same three events come back.
        tapMenu(events, "Refresh");
        assertRows(events, header(2), "3 PM Kids Art Hour", "5:30 PM Spin Challenge", "7 PM Parent Night Out");

        EventsActivity reopened = open(module("EVENTS"));
        // A newly opened events screen is unfiltered again, with all twelve rows, so the filters
        // chosen earlier do not carry over to it.
        assertEquals("Showing all events", text(reopened, R.id.events_filter));
        assertEquals(12, list(reopened).getAdapter().getCount());
    }

    @Test
    public void eventDetailShowsTheEventSharesItAndMapsItsLocation() {
        EventsActivity events = open(module("EVENTS"));
        // Row 0 is today's header and row 1 is Sunrise Yoga, so row 2 is Family Swim Night.
        tapRow(list(events), 2);
        EventDetailActivity detail = next(events);

        assertEquals("Family Swim Night", text(detail, R.id.event_detail_title));
        assertEquals(new SimpleDateFormat("MMMMM d, yyyy").format(day(0)), text(detail, R.id.event_detail_date));
        // The detail writes times with minutes, such as 6:00 PM, where the list row wrote 6 PM.
        assertEquals("6:00 PM - 8:00 PM", text(detail, R.id.event_detail_time));
        assertEquals("Downtown Branch, 40 S 7th St, Minneapolis, MN 55402", text(detail, R.id.event_detail_location));
        assertTrue(html(detail, R.id.event_detail_webview).contains("<p>Open swim for the whole family."));

        tapMenu(detail, "Share");
        // The share text is the subject, then a short date and the start time in parentheses, then
        // the location.
        assertEquals("Family Swim Night (" + new SimpleDateFormat("MMM dd").format(day(0))
                + " @ 6:00 PM) at Downtown Branch, 40 S 7th St, Minneapolis, MN 55402",
                chosen(detail).getStringExtra(Intent.EXTRA_TEXT));

        Locale before = Locale.getDefault();
        // A German default locale formats decimals with a comma. The expected URI uses dots, so
        // the map coordinates must be formatted independently of the default locale. The finally
        // block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            tapMenu(detail, "Map");
        } finally {
            Locale.setDefault(before);
        }
        Intent map = started(detail);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI has six decimal places for each coordinate and the subject, percent-encoded, in
        // parentheses as the label.
        assertEquals("geo:0,0?q=44.976500,-93.271800 (Family%20Swim%20Night)", map.getData().toString());

        // Row 5 is Spin Challenge, whose location "Parking lot" yields no position, so Map shows a
        // message instead of starting an activity.
        tapRow(list(events), 5);
        EventDetailActivity nowhere = next(events);
        tapMenu(nowhere, "Map");
        AlertDialog said = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to determine location", shadowOf(said).getMessage());

        tapRow(list(events), 2);
        ActivityController<EventDetailActivity> closed = Robolectric.buildActivity(EventDetailActivity.class, started(events)).setup();
        answerAfter(() -> {
            closed.get().mapButtonTapped();
            // The screen is paused, stopped and destroyed right after the map tap, in the same
            // block. The null check then shows that no map activity was started for the closed
            // screen.
            closed.pause().stop().destroy();
        });
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void aSelectedDayAsksForThatDayThroughTheNextAcrossAMonthsEnd() {
        EventsActivity events = open(module("EVENTS"));
        Calendar lastOfYear = Calendar.getInstance();
        // The last day of a year is chosen, so the following day falls in the next month and the
        // next year.
        lastOfYear.set(2026, Calendar.DECEMBER, 31, 9, 0);
        Bundle chosen = new Bundle();
        chosen.putLong(Parcels.SELECTED_EVENT_DATE.toString(), lastOfYear.getTimeInMillis());

        // The settings result is delivered straight to the events screen, as if the settings
        // screen had returned the chosen day.
        shadowOf(events).callOnActivityResult(EventsSettingsActivity.REQUEST_CODE_EVENTS_SETTINGS, Activity.RESULT_OK,
                new Intent().putExtras(chosen));
        idle();
        // The request runs from the chosen day to the next one, both as yyyyMMdd, across the
        // year's end.
        assertEquals(1, fetches("/calendars/41/events.json?api_key=placeholder-api-key&start=20261231&end=20270101"));
    }

    @Test
    public void eventSurvivesTheParcelThatCarriesItToTheDetail() throws Exception {
        JSONObject json = new JSONObject("{EventModuleId: 7, Subject: 'Open House', Description: '<p>Tour</p>',"
                + " Location: 'Lakeside', StartDateTime: '2026-05-01T10:00:00Z', EndDateTime: '2026-05-01T14:00:00Z',"
                + " RecurrenceRule: 'FREQ=WEEKLY', Categories: [{EventCategoryId: 1, Name: 'Family'}, {EventCategoryId: 2, Name: 'Fitness'}]}");
        Event event = new Event(json);
        Event read = parcelled(event, Event.CREATOR);

        assertEquals(event, read);
        assertEquals("Lakeside", read.getLocationText());
        assertEquals(event.getEndDateTime(), read.getEndDateTime());
        // The category lists are compared after the round trip, and the second name is checked
        // directly, so both the order and each category's content survive the parcel.
        assertEquals(event.getCategories(), read.getCategories());
        assertEquals("Fitness", read.getCategories().get(1).getName());
        assertEquals("FREQ=WEEKLY", read.getRecurrenceRule());

        Event undated = parcelled(new Event(new JSONObject("{EventModuleId: 8, Subject: 'Someday', Description: '',"
                + " Location: '', StartDateTime: 'soon', EndDateTime: ''}")), Event.CREATOR);
        // Unparsable or empty date text leaves both dates null, and the parcel must carry those
        // nulls back as null.
        assertNull(undated.getStartDateTime());
        assertNull(undated.getEndDateTime());
    }

    @Test
    public void positionsAreParsedFromNumbersOrTextAndMissingPartsAreZero() throws Exception {
        Position numbers = PositionUtil.parsePosition(new JSONObject("{CenterPointX: 3, CenterPointY: 4, CenterPointLat: 44.5, CenterPointLong: -93.25}"));
        // Numbers given as text parse like real numbers, and the absent X and Y default to 0.
        Position text = PositionUtil.parsePosition(new JSONObject("{CenterPointLat: '44.5', CenterPointLong: '-93.25'}"));
        // "north" is not a number, so the latitude and the missing keys fall back to 0; only X
        // keeps its value.
        Position partial = PositionUtil.parsePosition(new JSONObject("{CenterPointX: 3, CenterPointLat: 'north'}"));

        assertEquals(asList(3, 4, 44.5, -93.25), asList(numbers.getX(), numbers.getY(), numbers.getLatitude(), numbers.getLongitude()));
        assertEquals(asList(0, 0, 44.5, -93.25), asList(text.getX(), text.getY(), text.getLatitude(), text.getLongitude()));
        assertEquals(asList(3, 0, 0.0, 0.0), asList(partial.getX(), partial.getY(), partial.getLatitude(), partial.getLongitude()));
    }

    @Test
    public void geocodingKeepsOnlyUsResultsInTheAllowedStates() throws Exception {
        List<String> states = asList("MN", "WI");

        // A Wisconsin result is inside the allowed states, so its coordinates are returned.
        Position riverFalls = PositionUtil.getPositionForLocation("River Falls Community Center, 815 Cemetery Rd, River Falls, WI 54022", states);
        assertEquals(44.8613, riverFalls.getLatitude(), 1e-9);
        assertEquals(-92.6238, riverFalls.getLongitude(), 1e-9);
        // An Iowa result is outside MN and WI, so no position is returned. An unknown place also
        // gives null, and with an empty state list even a Minneapolis address is rejected.
        assertNull(PositionUtil.getPositionForLocation("Gray's Lake Park, 2101 Fleur Dr, Des Moines, IA 50321", states));
        assertNull(PositionUtil.getPositionForLocation("Somewhere else", states));
        assertNull(PositionUtil.getPositionForLocation("Lakeside Branch, 3001 Hennepin Ave, Minneapolis, MN 55408", new ArrayList<String>()));
    }
}
