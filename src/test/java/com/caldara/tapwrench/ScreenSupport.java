package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.util.AboutModuleConfig;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.PositionUtil;
import com.caldara.ymca.BranchesActivity;
import com.caldara.ymca.ClassListActivity;
import com.caldara.ymca.TypesActivity;
import com.caldara.ymca.UniqueClassNameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SiteApiServer;

/**
 * What the screen tests share: the API stand-in serving stubs/data, fetches whose background work
 * runs at once (their results reach the screen when the main looper idles), and the app's own
 * ways of opening a screen and tapping it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenSupport {

    @BeforeClass
    public static void startStandIn() {
        SiteApiServer.start();
    }

    @AfterClass
    public static void stopStandIn() {
        SiteApiServer.stop();
    }

    @Before
    public void runFetchesAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Each test starts as a new process of the app does: the screens' static caches are empty. */
    @Before
    public void emptyTheCaches() throws IllegalAccessException {
        Class<?>[] caching = {NewsActivity.class, BlogItemsActivity.class, EventsActivity.class,
                MediaChannelActivity.class, PagesListActivity.class, LocationsMapActivity.class, PositionUtil.class,
                BranchesActivity.class, TypesActivity.class, UniqueClassNameActivity.class, ClassListActivity.class};
        for (Class<?> type : caching) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> kind = field.getType();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || kind.isPrimitive()
                        || kind == String.class || kind == Boolean.class) continue;
                field.setAccessible(true);
                field.set(null, List.class.isAssignableFrom(kind) ? new ArrayList<Object>() : null);
            }
        }
    }

    /** The first module of that kind among Config.plist's modules and then About's links. */
    public static ModuleConfig module(String kind) {
        List<ModuleConfig> modules = ModuleConfig.loadModules(AppConfig.load(RuntimeEnvironment.getApplication()));
        for (ModuleConfig module : modules) {
            if (module.kind.equals(kind)) return module;
        }
        for (ModuleConfig module : modules) {
            if (module instanceof AboutModuleConfig) {
                for (ModuleConfig link : ((AboutModuleConfig) module).links) {
                    if (link.kind.equals(kind)) return link;
                }
            }
        }
        throw new AssertionError("No module " + kind);
    }

    /** About's link of that kind: the modules that are fetched by ID. */
    public static ModuleConfig link(String kind) {
        for (ModuleConfig link : ((AboutModuleConfig) module("ABOUT")).links) {
            if (link.kind.equals(kind)) return link;
        }
        throw new AssertionError("No link " + kind);
    }

    /** Opens a module's screen the way HomeDashboard and AboutActivity do. */
    public static <T extends Activity> T open(ModuleConfig module) {
        TapWrenchApplication.getInstance().setCurrentModule(module);
        return start(new Intent(RuntimeEnvironment.getApplication(), module.getActivity()));
    }

    /** Creates, starts and resumes the activity that the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the activity that the screen started last. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Opens the activity that the screen started last. */
    public static <T extends Activity> T next(Activity from) {
        return start(started(from));
    }

    /** Taps the view of the screen that shows this text, as a user taps a button. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Each row that the list shows, as its adapter lays it out: the row's non-empty texts joined by " ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The non-empty texts that the view and its visible children show, joined by " ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + " " : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the action bar item with this title, in the options menu the screen creates. */
    public static void tapMenu(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The screen's list. */
    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Hands the finished child screen's result back to the screen that asked for it, as the platform does. */
    public static void returnTo(Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The model as a Bundle carries it between screens: written to a parcel and read back. */
    public static <T> T parcelled(Parcelable model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Taps a row of the list. */
    public static void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** How many responses NetworkUtil has received so far from addresses that contain the part. */
    public static int fetches(String addressPart) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkUtil")) {
            if (item.msg.startsWith("Received response from '") && item.msg.contains(addressPart)) count++;
        }
        return count;
    }

    /** The HTML that the screen's web view was given. */
    public static String html(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /** The intent that the screen offered in a chooser. */
    public static Intent chosen(Activity activity) {
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the block does with the network answering only after it, as a slow network does. */
    public static void answerAfter(Runnable block) {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        block.run();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable fetch : held) fetch.run();
        idle();
    }
}
