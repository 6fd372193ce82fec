package com.symerix;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;

import static com.symerix.version2.di.AppModulesKt.getAppModule;
import static org.koin.android.ext.android.StartKt.startKoin;

/**
 * Application: starts Koin with the app module and the Facebook SDK that the app events logger
 * needs, and holds the unread chat message count and the Analytics tracker.
 */
public class SymerixApp extends Application {

    private static final String GA_TRACKING_ID = "UA-XXXXXX-X";

    /**
     * Set in onCreate, before any activity or repository is created.
     */
    public static SymerixApp instance;

    private int chatMessages;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Reads the app id from the manifest's com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(this);
        startKoin(this, this, Collections.singletonList(getAppModule()));
    }

    public int getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(int chatMessages) {
        this.chatMessages = chatMessages;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        return mTracker;
    }
}
