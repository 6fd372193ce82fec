/*
 * Robolectric tests of the start path from the splash activity: a later start, the first-use
 * geozone choice, an error while listing geozones, and an unknown referral token. launch() builds
 * the splash with a launcher intent, and AppHost.next and AppHost.waitFor check where the app goes
 * next. Preferences are read and written through the same application the splash uses.
 */
package com.symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.android.volley.Request;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());

    private static void launch() {
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup();
    }

    @Test
    public void laterStartsReachTheShell() {
        preferences.saveFirstUse(false);
        launch();
        AppHost.next(MainBottomNavigation.class);
    }

    @Test
    public void firstUseChoosesAGeozoneThenOpensTheShell() throws Exception {
        launch();
        FirstConfigurationGeozonesActivity screen = AppHost.next(FirstConfigurationGeozonesActivity.class);
        ListView list = screen.findViewById(R.id.lv_geozones);
        AppHost.waitFor("the geozone list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Looks up the row for geozone "7" and clicks it. The choice must end first use, set the
        // language to "pt" and open the shell.
        int portugal = AppHost.geozoneRow(list, "7");
        list.performItemClick(null, portugal, portugal);
        AppHost.next(MainBottomNavigation.class);
        assertFalse(preferences.isFirstUse());
        assertEquals("pt", preferences.getUserLang());
        // A request built after the choice must carry the saved geozone as its GeoZone-Id header.
        JsonObjectRequest next = new JsonObjectRequest(screen, Request.Method.GET, "http://x/", null, null, null, null);
        assertEquals("7", next.getHeaders().get("GeoZone-Id"));
    }

    @Test
    public void aGeozoneListErrorShowsTheInitialErrorDialog() {
        // An empty countries array together with an unknown referral token must lead to the
        // initial error dialog with its message.
        AppHost.SHOP.data().add("countries", new com.google.gson.JsonArray());
        preferences.saveReferrerToken("NOSUCHINVITE");
        launch();
        AppHost.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && RuntimeEnvironment.getApplication().getString(R.string.splash_initial_error_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void anUnknownReferralFallsBackToTheGeozoneChoice() {
        // With an unknown referral token, startup must go to the geozone choice, keep first use
        // set and report geozone "2".
        preferences.saveReferrerToken("NOSUCHINVITE");
        launch();
        AppHost.next(FirstConfigurationGeozonesActivity.class);
        assertTrue(preferences.isFirstUse());
        assertEquals("2", preferences.getGeozoneId());
    }
}
