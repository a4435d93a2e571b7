/*
 * Displays one class passed in under the "SelectedClass" extra and lets the user share it.
 * onCreate fills the text fields and sets the intensity and choreography indicators. The action
 * bar's Share item leads to shareButtonTapped. On Ice Cream Sandwich and later, that method turns
 * the displayed date and times into epoch milliseconds and offers a calendar insert. It falls back
 * to a plain-text share when no calendar app can take the insert, or on older versions.
 * selectedClass is set once in onCreate and read by every share path.
 */
package com.caldara.ymca;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldara.ymca.models.ClassFinderClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClassDetailActivity extends SherlockActivity {

    /**
     * Item id given to the Share menu entry; onOptionsItemSelected compares against the same
     * value.
     */
    private static int shareButtonId = 0;
    private ClassFinderClass selectedClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_detail);

        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        selectedClass = null;
        // Without the extra, selectedClass stays null and every view keeps its layout defaults.
        if (extras != null && extras.containsKey("SelectedClass")) {
            selectedClass = extras.getParcelable("SelectedClass");
        }

        if (selectedClass != null) {
            actionBar.setTitle("YMCA " + selectedClass.getBranchName());

            TextView tv;

            tv = (TextView) findViewById(R.id.class_detail_name);
            tv.setText(selectedClass.getName());

            tv = (TextView) findViewById(R.id.class_detail_instructor);
            tv.setText(selectedClass.getInstructorName());

            tv = (TextView) findViewById(R.id.class_detail_branch);
            tv.setText("YMCA " + selectedClass.getBranchName());

            tv = (TextView) findViewById(R.id.class_detail_room);
            tv.setText(selectedClass.getRoomName());

            // With no description, only the label is hidden and the value view keeps its layout
            // text; what-to-bring below follows the same rule.
            if (selectedClass.getDescription() != null) {
                tv = (TextView) findViewById(R.id.class_detail_description);
                tv.setText(selectedClass.getDescription());
            } else {
                tv = (TextView) findViewById(R.id.class_detail_description_label);
                tv.setVisibility(View.GONE);
            }

            if (selectedClass.getWhatToBring() != null) {
                tv = (TextView) findViewById(R.id.class_detail_whattobring);
                tv.setText(selectedClass.getWhatToBring());
            } else {
                tv = (TextView) findViewById(R.id.class_detail_whattobring_label);
                tv.setVisibility(View.GONE);
            }

            // EEE. gives the abbreviated weekday and MMMMM the full month name, both in the
            // default locale.
            SimpleDateFormat dateFormatForLabel = new SimpleDateFormat("EEE. MMMMM d, yyyy");
            String dateStr = dateFormatForLabel.format(selectedClass.getClassDate());
            tv = (TextView) findViewById(R.id.class_detail_date);
            tv.setText(dateStr);

            String timeStr = String.format("%s - %s",
                    selectedClass.getDisplayStartTime(), selectedClass.getDisplayEndTime());
            tv = (TextView) findViewById(R.id.class_detail_times);
            tv.setText(timeStr);

            // The calls pass "I" for intensity and "C" for choreography.
            setIndicator(selectedClass.getIntensity(), "I");
            setIndicator(selectedClass.getChoreography(), "C");
        }
    }

    /**
     * Highlights only the one image that matches amount, giving it the numbered big drawable; an
     * amount outside 1 to 5 changes nothing. "C" picks the choreography row and any other type
     * picks the intensity row. For example, setIndicator(3, "I") sets imgIntensityThree to
     * threebig.
     */
    private void setIndicator(int amount, String type) {
        ImageView img;

        switch (amount) {
            case 1:
                img = (type == "C") ? (ImageView) findViewById(R.id.imgChoreOne)
                        : (ImageView) findViewById(R.id.imgIntensityOne);
                img.setImageResource(R.drawable.onebig);
                break;

            case 2:
                img = (type == "C") ? (ImageView) findViewById(R.id.imgChoreTwo)
                        : (ImageView) findViewById(R.id.imgIntensityTwo);
                img.setImageResource(R.drawable.twobig);
                break;

            case 3:
                img = (type == "C") ? (ImageView) findViewById(R.id.imgChoreThree)
                        : (ImageView) findViewById(R.id.imgIntensityThree);
                img.setImageResource(R.drawable.threebig);
                break;

            case 4:
                img = (type == "C") ? (ImageView) findViewById(R.id.imgChoreFour)
                        : (ImageView) findViewById(R.id.imgIntensityFour);
                img.setImageResource(R.drawable.fourbig);
                break;

            case 5:
                img = (type == "C") ? (ImageView) findViewById(R.id.imgChoreFive)
                        : (ImageView) findViewById(R.id.imgIntensityFive);
                img.setImageResource(R.drawable.fivebig);
                break;
        }

    }

    public void shareButtonTapped() {
        // CalendarContract and the event insert intent need API 14, so older versions go straight
        // to the text share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // The display date and time are joined with a space so getTime can parse them with the
            // MM/dd/yyyy HH:mm pattern, and the display values must fit that pattern.
            String startDate = String.format("%s %s",
                    selectedClass.getDisplayClassDate(), selectedClass.getDisplayStartTime());
            String endDate = String.format("%s %s",
                    selectedClass.getDisplayClassDate(), selectedClass.getDisplayEndTime());

            // If parsing fails, the value stays 0, and that 0 is still passed to the calendar
            // intent as the begin or end time.
            long startTimeMilli = 0;
            long endTimeMilli = 0;

            try {
                startTimeMilli = getTime(startDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            try {
                endTimeMilli = getTime(endDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            shareIntent(startTimeMilli, endTimeMilli);
        } else {
            shareIntent();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void shareIntent(long startTimeMilli, long endTimeMilli) {

        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.Events.TITLE, selectedClass.getName());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, selectedClass.getDescription());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, String.format("%s - %s",
                selectedClass.getBranchName(), selectedClass.getRoomName()));
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMilli);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMilli);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        PackageManager packageManager = getPackageManager();
        // Checks whether any activity can handle the insert; if none can, the plain-text share is
        // used instead.
        List<ResolveInfo> calendarApps = packageManager.queryIntentActivities(calIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (calendarApps.size() > 0) {
            startActivity(Intent.createChooser(calIntent, "Share with"));
        } else {
            shareIntent();
        }
    }

    public void shareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Produces name, "on", display date, "@", start time and the branch name in parentheses.
        String shareBody = String.format("%s on %s @ %s (%s)",
                selectedClass.getName(), selectedClass.getDisplayClassDate(),
                selectedClass.getDisplayStartTime(), selectedClass.getBranchName());
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    private long getTime(String timeStr) throws ParseException {
        //HH converts hour in 24 hours format (0-23)
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

        // Locale.US fixes how the numeric fields are parsed, and the default zone means the time
        // is read as device local time.
        format.setTimeZone(TimeZone.getDefault());

        Date date = format.parse(timeStr);
        return date.getTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem share_button = menu.add(
                Menu.NONE, shareButtonId, Menu.NONE, "Share");
        share_button.setIcon(R.drawable.share_default);
        share_button.setShowAsAction(
                com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int itemId = item.getItemId();

        // Up (home) closes this screen and goes back to the list.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == shareButtonId) {
            shareButtonTapped();
        }

        return super.onOptionsItemSelected(item);
    }

}
