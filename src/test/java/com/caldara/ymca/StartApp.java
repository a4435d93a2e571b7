package com.caldara.ymca;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.SiteApiServer;

/**
 * The start command (see README): starts the API stand-in, launches the app's launcher activity
 * the way its host does, prints the texts the screen shows and saves a screenshot of the window.
 * It asserts nothing, and surefire's default pattern leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SiteApiServer.start();
        try {
            // Returns null when the manifest declares no launcher activity, and the next line then
            // fails with a NullPointerException.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the window visible, so the decor view
            // is laid out before its size is read below.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View window = activity.getWindow().getDecorView();
            System.out.println("Title: " + activity.getTitle());
            printTexts(window);

            // Needs a laid-out size, since createBitmap rejects a width or height of 0; the
            // class's native graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // Relative to the working directory, and target must already exist; an activity class
            // Home is saved as target/Home.png.
            File screenshot = new File("target", launcher.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        } finally {
            SiteApiServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, even children marked visible;
        // buttons and edit fields print too, being TextViews.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
