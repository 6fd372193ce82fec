package com.symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import com.symerix.geozones.Geozone;
import com.symerix.login.LoginActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.shopserver.ShopServer;
import com.symerix.volley.VolleySingleton;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host's part for tests: the shop server, and a main looper idled while the network answers. */
public final class AppHost {
    public static final ShopServer SHOP;

    static {
        try {
            SHOP = ShopServer.start();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("symerix.api", SHOP.origin());
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through the app's sign-in screen (LoginActivity with SignInFragment), as the account tab does. */
    public static void signIn(String email, String password) {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    /** Signs in on the given sign-in screen, as the user would, and waits for it and its push registration to finish. */
    public static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_signin_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_signin_pass)).setText(password);
        registering(login, () -> {
            login.findViewById(R.id.b_sign_in).performClick();
            waitFor("sign-in", login::isFinishing);
        });
    }

    /** Runs a sign-in or sign-up, then waits for the push registration that it starts to finish. */
    public static void registering(LoginActivity login, Runnable signIn) {
        AtomicBoolean registered = new AtomicBoolean();
        RequestQueue.RequestEventListener heard = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("wspush/register")) registered.set(true);
        };
        RequestQueue queue = VolleySingleton.getInstance(login).getRequestQueue();
        queue.addRequestEventListener(heard);
        signIn.run();
        waitFor("push registration", registered::get);
        queue.removeRequestEventListener(heard);
    }

    /** Waits for the app to start an activity of the given class, then creates it with that intent. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    public static PreferencesHelper prefs() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the app's latest toast to say this. */
    public static void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Creates and shows an activity of this class with the extras of the given intent. */
    public static <T extends Activity> T start(Class<T> cls, Intent extras) {
        return Robolectric.buildActivity(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Taps row i of a list as a finger would. */
    public static void tap(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The row of a geozone list that holds the zone with the id. */
    public static int geozoneRow(AdapterView<?> list, String id) {
        int row = 0;
        while (!((Geozone) list.getAdapter().getItem(row)).getId().equals(id)) row++;
        return row;
    }
}
