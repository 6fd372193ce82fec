package com.symerix;

import android.provider.Settings;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.Robolectric;

/**
 * Robolectric's application for the tests: the device's part (a Dalvik VM, so that Retrofit and OkHttp answer on the
 * main thread as on a phone; an ANDROID_ID; the providers the manifest declares, which Robolectric does not create)
 * and the shop server, back to its seeded data for each test.
 */
public class TestSymerixApp extends SymerixApp {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        try {
            AppHost.SHOP.reset();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.symerix.com.squareup.picasso");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        super.onCreate();
    }
}
