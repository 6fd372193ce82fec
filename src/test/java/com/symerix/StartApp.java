/*
 * start() follows a chain of activity starts. Each intent becomes a built, visible activity. The
 * test then waits for that activity to start another one, and only after that wait does show() lay
 * the screen out at 480 by 800, print its visible texts and save a PNG. The chain ends at the
 * first screen after which no start arrives.
 */
package com.symerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.symerix.preferences.PreferencesHelper;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part of a phone and no more. Sends the launcher intent to the splash, lets the app run by
 * itself against the shop server, follows each activity it starts, and prints and saves (target/screens/) each screen.
 * Run: mvn -q test -Dtest=StartApp [-Dgeozone=2]  (-Dgeozone: a geozone chosen on an earlier run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // When the property is given, preferences are filled before the splash is built, so
        // startup runs as a later start with that geozone.
        String geozone = System.getProperty("geozone");
        if (geozone != null) {
            PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
            preferences.saveGeozoneId(geozone);
            preferences.saveFirstUse(false);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // n numbers the screens from 1 for the printout and the file names. The loop stops when no
        // next intent was captured.
        for (int n = 1; intent != null; n++) {
            // The class comes from the intent's component, so any activity the app starts can be
            // built, as long as it is an Activity subclass.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            Intent[] next = new Intent[1];
            try {
                // A failed wait throws AssertionError and leaves next[0] null, which ends the loop
                // after the current screen is shown. The screen is shown only after the wait, so
                // it has had that time to load.
                AppHost.waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            } catch (AssertionError settled) {
                // no further screen: this one waits for the user
            }
            show(n, screen);
            intent = next[0];
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The exact 480 by 800 size matches the bitmap below, so the whole laid-out tree fits the
        // image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + n + ": " + screen.getClass().getName() + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that isn't VISIBLE is skipped along with all its children. Each non-empty text is
        // appended after " | ", in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
