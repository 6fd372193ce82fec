package com.symerix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    @Test
    public void firstUseReachesTheGeozoneChoice() {
        Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup();
        FirstConfigurationGeozonesActivity geozones = AppHost.next(FirstConfigurationGeozonesActivity.class);
        assertTrue(geozones.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void laterStartsReachTheShell() {
        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        preferences.saveFirstUse(false);
        preferences.saveGeozoneId("2");
        Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup();
        AppHost.next(MainBottomNavigation.class);
    }
}
