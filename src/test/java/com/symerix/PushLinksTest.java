/*
 * Robolectric tests of how the app is entered from outside: web links, install referrers, push
 * registration, push notifications through the GCM receiver and service and through the older
 * GCMIntentService, and OneSignal tags. country runs before every test, marking first use done and
 * storing geozone 2 unless a test changes them. open routes a link the way the manifest does and
 * starts the splash, started waits for the screen the splash or a service launches, tapped reads
 * the intent behind a posted notification, and gcm replays a message through the receiver and the
 * service it starts. OneSignalTags stands in for OneSignal so the tags the app sends can be
 * checked.
 */
package com.symerix;

import static com.symerix.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.symerix.account.ntcard.NTCardActivity;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.account.tickets.TicketDetailsActivity;
import com.symerix.company.contact.ContactActivity;
import com.symerix.gcm.GCMBroadcastReceiver;
import com.symerix.gcm.MyGcmListenerService;
import com.symerix.gcm.PushRegister;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.ExtensionsKt;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.version2.productList.ProductListViewPager;
import com.symerix.version2.views.MainActivity;
import java.util.ArrayList;
import java.util.List;
import com.onesignal.OneSignal;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class PushLinksTest {
    private static final String SITE = "https://www.store.example/";
    /**
     * Fields are per test instance, so each test gets preferences and the notification manager
     * from the current application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesHelper prefs = new PreferencesHelper(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void country() {
        prefs.saveFirstUse(false);
        prefs.saveGeozoneId("2");
    }

    private Intent started() {
        Intent[] i = new Intent[1];
        // Assigning inside the poll keeps the intent that ended the wait; a lambda cannot assign a
        // local, hence the one-slot array.
        waitFor("a started screen", () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Opens the link in the screen that the manifest's filters give it, as a browser would. */
    private void open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks first that the manifest's filters send a browsable VIEW of this link to the
        // splash, so the test fails if routing changes.
        assertEquals(SplashScreenActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setClass keeps the action, category and data but names the splash explicitly for
        // buildActivity.
        Robolectric.buildActivity(SplashScreenActivity.class, view.setClass(app, SplashScreenActivity.class)).setup();
    }

    /** The screen a tap on notification id opens, once it shows. */
    private Intent tapped(int id) {
        waitFor("notification " + id, () -> shadowOf(notifications).getNotification(id) != null);
        Notification n = shadowOf(notifications).getNotification(id);
        // Cancelling all notifications lets a later tapped call with the same id wait for a new
        // notification instead of reading this one again.
        notifications.cancelAll();
        // getSavedIntent returns the intent the PendingIntent wraps, which is what a tap would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** A GCM message as Play services hands it over: the wired receiver, then the service it starts. */
    private ServiceController<MyGcmListenerService> gcm(String payload) {
        // The receiver is fed the extras a GCM message carries; it starts the listener service,
        // whose intent is taken from the queue to build and run it with start id 1.
        new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("Title", "Symerix").putExtra("message", "Hola").putExtra("Payload", payload));
        return Robolectric.buildService(MyGcmListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void linksOpenTheScreenTheyName() {
        open(SITE + "whey-protein-1kg");
        // A product link opens the product pager for id 101; a manufacturer link opens the product
        // list filtered by manufacturer 7.
        assertEquals("101", started().getStringExtra(ProductListViewPager.IDPRODUCT));
        open(SITE + "acme-nutrition");
        Intent list = started();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(AggregationVM.TypeCatalog.MANUFACTURER, list.getSerializableExtra(ProductListActivity.TYPE));
        assertEquals("7", list.getStringExtra(ProductListActivity.ID));
        open(SITE + "pages/guia-proteinas");
        assertEquals(MainBottomNavigation.class.getName(), started().getComponent().getClassName());
        // A page link opens the shell and leaves the full link stored as the route for the shell
        // to follow.
        assertEquals(SITE + "pages/guia-proteinas", ExtensionsKt.getRoutePush(prefs));
    }

    @Test
    public void referralAndPreferralLinks() {
        open(SITE + "invitacion?token=LUIS2024");
        // An invitation link stores its token before the shell opens, and the shell receives
        // invite_data.
        assertEquals("LUIS2024", prefs.getReferrerToken());
        Intent shell = started();
        assertEquals(MainBottomNavigation.class.getName(), shell.getComponent().getClassName());
        assertTrue(shell.hasExtra("invite_data"));
        // The referrals link opens the shell while signed out and the referrals screen once signed
        // in.
        open(SITE + "referidos");
        assertEquals(MainBottomNavigation.class.getName(), started().getComponent().getClassName());
        prefs.saveLogged(true);
        open(SITE + "referidos");
        assertEquals(ReferralsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void anUnknownLinkShowsTheLinkErrorAndStartsAsUsual() {
        open(SITE + "no-such-page");
        // An unknown link shows link_error but still leads to the shell.
        waitFor("link error", () -> app.getString(R.string.link_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainBottomNavigation.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void installReferrerStoresTheTokenAndTheSplashFetchesTheInvite() {
        prefs.saveFirstUse(true);
        // The referrer arrives URL-encoded, and only a referrer with this source and campaign is
        // accepted; its utm_content becomes the stored token.
        new ReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dsymerix%26utm_campaign%3Dreferrer%26utm_content%3DANA2024"));
        assertEquals("ANA2024", prefs.getReferrerToken());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent shell = started();
        assertEquals(MainBottomNavigation.class.getName(), shell.getComponent().getClassName());
        assertTrue(shell.hasExtra("invite_data"));
        // On first use the splash fetches the invite and opens the shell with invite_data; the
        // first-use flag is cleared and the geozone from before stays 2.
        assertFalse(prefs.isFirstUse());
        assertEquals("2", prefs.getGeozoneId());
    }

    @Test
    public void firstStartReadsTheInstallReferrerFromThePlayStore() {
        // Builds a fake store: an installed package, a resolvable service for the bind intent and
        // a binder whose method a returns a bundle holding an install_referrer string. The splash
        // on first use binds it and must store the token taken from that string.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(
                new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = bind.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle a(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=symerix&utm_campaign=referrer&utm_content=ANA2024");
                return details;
            }
        });
        prefs.saveFirstUse(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor("install referrer", () -> "ANA2024".equals(prefs.getReferrerToken()));
    }

    @Test
    public void otherReferrersAndUnknownInvitesAreIgnored() {
        // A referrer from another source is ignored, so no token is stored.
        new ReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_campaign=referrer&utm_content=ANA2024"));
        assertNull(prefs.getReferrerToken());
        prefs.saveFirstUse(true);
        // An unknown token on first use does not yield an invite, so the splash falls back to the
        // first-configuration geozone screen.
        prefs.saveReferrerToken("NOPE");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(FirstConfigurationGeozonesActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signInRegistersThePushIdWithTheShop() throws java.io.IOException {
        AppHost.signIn("ana@shop.example", "secret123");
        // Sign-in stores the registration id that the GCM instance returns for the sender id.
        assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), prefs.getPushToken());
    }

    @Test
    public void aRegistrationTheShopRefusesIsForgottenForTheNextTry() {
        // With no ANDROID_ID, getRegistrationId returns an empty string and the refused
        // registration leaves an empty token stored with app version 64, so the next start
        // registers again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", PushRegister.getRegistrationId(app));
        waitFor("refused registration", () -> prefs.getPushAppVersion() == 64 && prefs.getPushToken().isEmpty());
    }

    @Test
    public void eachPushTypeNotifiesAndItsTapOpensItsScreen() {
        AppHost.signIn("ana@shop.example", "secret123");
        // Each row holds a payload, the notification id it posts under, the screen its tap opens
        // and an optional extra key and value; the tab extra is an int, so extras are read with
        // get.
        Object[][] cases = {{"{type:1,oID:'100001'}", 1, OrderActivity.class, "id_order", "100001"},
                {"{type:2,pID:'101'}", 2, ProductListViewPager.class, ProductListViewPager.IDPRODUCT, "101"},
                {"{type:3}", 3, ContactActivity.class, null, null},
                {"{type:9}", 6, ReferralsActivity.class, null, null},
                {"{type:12}", 7, NTCardActivity.class, "tab", 1},
                {"{type:16}", 0, MainBottomNavigation.class, null, null}};
        for (Object[] c : cases) {
            gcm((String) c[0]);
            Intent tap = tapped((Integer) c[1]);
            assertEquals(((Class<?>) c[2]).getName(), tap.getComponent().getClassName());
            if (c[3] != null) assertEquals(c[4], tap.getExtras().get((String) c[3]));
        }
        // A ticket push posts under id 4 with the JWT flag set and counts one unread ticket
        // message.
        gcm("{type:5,ticketID:'9'}");
        Intent ticket = tapped(4);
        assertTrue(ticket.getBooleanExtra(MainActivity.JWT, false));
        assertEquals(1, prefs.getTicketsMessages());
        // Starting the shell with the tapped intent opens the support request list and clears the
        // unread count.
        Robolectric.buildActivity(MainBottomNavigation.class, ticket).setup();
        waitFor("support requests", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(RequestListActivity.class.getName());
        });
        assertEquals(0, prefs.getTicketsMessages());
        gcm("{type:4}");
        // Type 4 leads to the store page of this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), tapped(5).getDataString());
    }

    @Test
    public void signedOutPushesAreDroppedAndAnOpenReferralsScreenHearsThem() {
        ServiceController<MyGcmListenerService> service = gcm("{type:1,oID:'100001'}");
        // The same service instance is reused with new payloads and start id 2; while signed out
        // only the generic push posts, under id 0, and no ticket count is kept.
        for (String payload : new String[]{"{type:12}", "{type:5,ticketID:'9'}", "{oID:'1'}", "{type:16}"})
            service.withIntent(new Intent().putExtra("Payload", payload)).startCommand(0, 2);
        waitFor("generic push", () -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(0, prefs.getTicketsMessages());
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter(MyGcmListenerService.BROADCAST_REFERRAL));
        // The static flag marks the referrals screen as open, so a type 6 push is broadcast
        // locally with the message text; it is reset in finally so a failed wait cannot leave it
        // set.
        ReferralsActivity.active = true;
        try {
            gcm("{type:6}");
            waitFor("referral broadcast", () -> heard.contains("Hola"));
        } finally {
            ReferralsActivity.active = false;
        }
    }

    @Test
    public void olderServiceNotifiesItsTypesAndMarketingLinks() {
        prefs.saveLogged(true);
        // Each row holds the extra key, its value, the notification id, the screen opened and an
        // optional extra key and value; link pushes are marked as marketing, the others as gcm.
        Object[][] cases = {{"Payload", "{type:4,ticketID:'9'}", 4, TicketDetailsActivity.class, "ticket_id", "9"},
                {"link", SITE + "whey-protein-1kg", 11, ProductListViewPager.class, ProductListViewPager.IDPRODUCT, "101"},
                {"link", SITE + "no-such-page", 0, MainBottomNavigation.class, null, null}};
        for (Object[] c : cases) {
            Intent push = new Intent(app, GCMIntentService.class).putExtra("header", "Symerix").putExtra("title", "Hola")
                    .putExtra((String) c[0], (String) c[1]).putExtra("messageFrom", c[0].equals("link") ? "marketing" : "gcm");
            Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
            Intent tap = tapped((Integer) c[2]);
            assertEquals(((Class<?>) c[3]).getName(), tap.getComponent().getClassName());
            if (c[4] != null) assertEquals(c[5], tap.getStringExtra((String) c[4]));
        }
        Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("Payload", "{type:1,oID:'100001'}")).create().startCommand(0, 1);
        waitFor("order notification", () -> shadowOf(notifications).getNotification(1) != null);
        Robolectric.buildService(GCMIntentService.class, new Intent().putExtra("Payload", "{type:5}")).create().startCommand(0, 1);
        // The type 5 push posts under id 5 with a store link and must leave the order notification
        // under id 1 in place.
        assertNotNull("the order's notification stays under the next push", shadowOf(notifications).getNotification(1).contentIntent);
        assertEquals("market://details?id=" + app.getPackageName(), tapped(5).getDataString());
    }

    /** OneSignal's end of the tags: its service can't be had, so the tags the app hands to OneSignal are kept here. */
    @Implements(OneSignal.class)
    public static class OneSignalTags {
        /**
         * Collects every tag object the app passes to sendTags, in the order sent.
         */
        static final List<JSONObject> sent = new ArrayList<>();

        @Implementation
        protected static void sendTags(JSONObject tags) {
            sent.add(tags);
        }
    }

    @Test
    @Config(shadows = OneSignalTags.class)
    public void startAndSignInSendTheOneSignalTags() throws JSONException {
        // Geozone 7 is stored before the splash, which sends the first tag set; sign-in sends the
        // second.
        prefs.saveGeozoneId("7");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppHost.signIn("ana@shop.example", "secret123");
        assertEquals(2, OneSignalTags.sent.size());
        JSONObject start = OneSignalTags.sent.get(0), signedIn = OneSignalTags.sent.get(1);
        // The start tags carry lang pt and geozone 7, and the sign-in tags lang es and geozone 2.
        assertEquals("pt 7 es 2", start.get("lang") + " " + start.get("geozone_id") + " " + signedIn.get("lang") + " " + signedIn.get("geozone_id"));
        assertEquals("5f1e2d3c4b5a6978", start.getString("app_uuid"));
        // The group is in the range 1 to 4 and stays the same across both tag sets.
        assertTrue(start.getInt("group") >= 1 && start.getInt("group") <= 4 && start.getInt("group") == signedIn.getInt("group"));
    }
}
