/*
 * Turns incoming push-message extras into system notifications whose tap opens a matching screen
 * of the app. Each intent is routed by onHandleIntent either to the marketing path, which hands a
 * link or JSON deep link to DeepLinkRouter and waits for its callback, or to the standard path,
 * which reads a JSON payload and switches on its numeric type. Every show method builds a
 * PendingIntent for its target, makes sure the single notification channel exists, and posts a
 * notification under a fixed ID for its kind. The service holds little state: one static ID slot
 * that is overwritten before each post, and a LocalBroadcastManager used only to hand referral
 * updates to an open referrals screen.
 */
package com.symerix;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerix.account.ntcard.NTCardActivity;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.account.tickets.TicketDetailsActivity;
import com.symerix.catalog.filters.ProductsFilterActivity;
import com.symerix.cms.CampaignProductsActivity;
import com.symerix.company.contact.ContactActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.productList.ProductListViewPager;

import org.json.JSONObject;

/**
 * An IntentService, so onHandleIntent runs on one worker thread and handles queued intents one at
 * a time; no show method runs concurrently with another inside one service instance.
 */
public class GCMIntentService extends IntentService {
    //Constantes
    private static final String TAG_TITLE = "Title";
    /**
     * Marketing pushes use their own extra keys: the title is read from "header" and the body from
     * "title", unlike the standard "Title" and "message" keys above.
     */
    private static final String MARKETING_TAG_TITLE = "header";
    private static final String TAG_MSG = "message";
    private static final String MARKETING_TAG_MSG = "title";
    private static final String TAG_PAYLOAD = "Payload";
    private static final String MARKETING_TAG_PAYLOAD = "payload";
    /**
     * Key inside the standard JSON payload whose integer value selects the branch in
     * showNotification; the TYPE_ and referral constants below are the values it is matched
     * against.
     */
    private static final String KEY_TYPE = "type";
    //Tipos de metodo
    private static final int TYPE_NEW_ORDER = 1;
    /**
     * Types 2 to 16 must stay distinct because they are case labels of one switch; a duplicate
     * value would not compile.
     */
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_CONTACT = 3;
    private static final int TYPE_TICKET = 4;
    private static final int TYPE_GOOGLE_PLAY = 5;
    private static final int PREFERRAL_REQUEST = 6;
    private static final int PREFERRAL_CANCELLED_BY_REFERRER = 7;
    private static final int PREFERRAL_CANCELLED_BY_REFERRAL = 8;
    private static final int PREFERRAL_ACCEPTED = 9;
    private static final int PREFERRAL_REMOVED = 10;
    private static final int NEW_REFERRER = 11;
    private static final int REFERER_CREDIT = 12;
    private static final int REFERER_FIRST_ORDER = 13;
    private static final int TYPE_MANUFACTURER = 14;
    private static final int TYPE_CATEGORY = 15;
    private static final int TYPE_CAMPAIGN = 16;
    private static final int NOTIF_ALERTA_ID = 1;
    private static final String KEY_ALERT = "alert";
    //Order
    private static final String KEY_ORDER_ID = "oID";
    //Product
    private static final String KEY_PRODUCT_ID = "pID";
    //Ticket
    private static final String KEY_TICKET_ID = "ticketID";

    //Filtros
    private static final String KEY_MANUFACTURER_ID = "mID";
    private static final String KEY_MANUFACTURER_NAME = "mName";
    private static final String KEY_CATEGORY_ID = "cID";
    private static final String KEY_CATEGORY_NAME = "cName";
    private static final String KEY_CAMPAIGN_ID = "cCode";
    private static final String KEY_CAMPAIGN_NAME = "cTitle";

    /**
     * Action of the local broadcast sent instead of a notification while the referrals screen is
     * active; it is public so a receiver can register for the same string.
     */
    public static final String BROADCAST_REFERRAL = "com.symerix.broadcast.REFERRALS";

    /**
     * One channel ID is shared by every notification here, including the foreground one posted in
     * onCreate, so all of them take the channel's importance, lights and vibration settings.
     */
    private static final String CHANNEL_ID = "my_channel_01";


    /**
     * Set in onCreate and used only by showNotificationReferrer; it reaches receivers in this
     * app's process only.
     */
    LocalBroadcastManager localBroadcastManager;


    //CONSTRUCTORES
    public GCMIntentService() {
        // The string passed to IntentService names its worker thread.
        super("GCMIntentService");

    }

    @Override
    public void onCreate() {
        // super.onCreate must run first so the IntentService worker is set up before any intent
        // arrives.
        super.onCreate();
        // Obtained once per service instance because LocalBroadcastManager.getInstance returns a
        // process-wide singleton.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before startForeground posts its notification on it; on API 26
        // and later a notification on an unknown channel is not shown.
        createNotificationChannel(notificationManager);
        // ID 12 stays clear of the per-kind IDs 0 to 11 used by the show methods.
        startForeground(12, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .build());
    }



    /**
     * Static and shared by all show methods, but each one assigns its own fixed value right before
     * notify, so it acts as the ID of the notification kind rather than a running count; posting
     * twice with the same ID replaces the earlier notification instead of stacking.
     */
    private static int notificationCounter = 0;
    //METODO que atenderá al mensaje emitido
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs for every intent, including ones whose extras are empty and therefore produce no
        // notification.
        Log.d("GCM Service","Notificacion recibida");
        Bundle extras = intent.getExtras();
        // An intent with no extras or an empty bundle shows nothing but still reaches the
        // wake-lock release below.
        if ((extras != null) && (!extras.isEmpty())) {
            // Only an exact, case-insensitive "marketing" value picks the marketing path; any
            // other sender value, or no "messageFrom" key, goes to the standard payload path.
            if (extras.containsKey("messageFrom") && (extras.getString("messageFrom").equalsIgnoreCase("marketing"))) {
                showMarketingNotification(extras);
            } else {
                showNotification(extras);
            }
        }
        // Releases the wake lock that WakefulBroadcastReceiver took when it started this service;
        // it must run for every intent, shown or not, or the device could be held awake.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Safe to call repeatedly: on API 26 and later, creating a channel whose ID already exists
     * does not add a second one, and settings such as importance and vibration are fixed at first
     * creation. Below API 26 channels do not exist and nothing happens.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "my_channel";
            String description = "This is my channel";
            // High importance lets notifications on this channel appear as heads-up banners on API
            // 26 and later.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(getResources().getColor(R.color.Pink4));
            channel.enableVibration(true);
            // The array alternates wait and vibrate durations in milliseconds, starting with a
            // wait: wait 100, buzz 200, wait 300, buzz 400, wait 500, buzz 400, wait 300, buzz
            // 200, wait 400, about 2800 ms in all.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Notifications on this channel add no badge to the launcher icon.
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Fallback notification used for unknown or unmapped types and for marketing pushes without a
     * usable deep link; a tap opens MainBottomNavigation, carrying the hash as a string extra when
     * one is given.
     */
    private void showGenericNotification(String title, String contentText, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // setClass gives an explicit component, so the tap always opens this app's main screen and
        // no other app.
        Intent resultIntent = new Intent().setClass(this, MainBottomNavigation.class);
        if (hash != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pushwoosh_hash", hash);
            resultIntent.putExtras(bundle);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent that matches this
        // one by component, action and data, extras aside, reuses the same token and takes the
        // newest extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Makes sure the channel exists before the builder below targets it.
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        // These defaults and flags only take effect below API 26; on newer systems the channel's
        // sound and vibration settings apply instead. Auto-cancel still removes the notification
        // once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 0 is the generic slot, so a new generic notification replaces the one already shown.
        notificationCounter = 0;
        mNotificationManager.notify(notificationCounter, notification);
    }
    /**
     * Convenience overload for callers that have no hash to attach.
     */
    private void showGenericNotification(String title, String contentText) {
        showGenericNotification(title, contentText, null);
    }
    /**
     * Convenience overload used when a deep link produced an intent but no hash applies.
     */
    private void showIntentNotification(String title, String contentText, Intent intent) {
        showIntentNotification(title, contentText, intent, null);
    }
    /**
     * Posts a notification whose tap fires an intent built elsewhere, for example by
     * DeepLinkRouter. When a hash is given, its extras are merged into the caller's intent object
     * before the PendingIntent is made, so that object changes too.
     */
    private void showIntentNotification(String title, String contentText, Intent intent, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (hash != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pushwoosh_hash", hash);
            intent.putExtras(bundle);
        }
        // The same request code and update flag as the generic path: a later deep-link
        // notification aimed at the same component replaces the extras of an earlier pending one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 11 is shared by all deep-link notifications, so only the most recent one stays
        // visible.
        notificationCounter = 11;
        mNotificationManager.notify(notificationCounter, notification);
    }
    /**
     * Marketing path: a "link" extra is resolved through DeepLinkRouter.getDeepLinkInfo, a "data"
     * extra is parsed as JSON and passed to parseDeepLink, and with neither a plain generic
     * notification is posted at once. In the router cases the notification is posted from the
     * listener callbacks.
     */
    private void showMarketingNotification(final Bundle bundle) {
        //Wrapper with deep link values
        DeepLinkRouter deepLinkRouter = new DeepLinkRouter(this, new DeepLinkRouter.OnDeepLinkRouteListener() {
            // A successful route with a null intent still shows the text, falling back to the main
            // screen; a non-null intent becomes the tap target, and the "p" extra of the push is
            // passed as the hash.
            @Override
            public void onDeepLinkRouteSuccess(Intent intent) {
                if(intent == null)
                    showGenericNotification(bundle.getString(MARKETING_TAG_TITLE), bundle.getString(MARKETING_TAG_MSG));
                else
                    showIntentNotification(bundle.getString(MARKETING_TAG_TITLE), bundle.getString(MARKETING_TAG_MSG),intent, bundle.getString("p"));
            }

            @Override
            public void onDeepLinkRouteError() {
                // A failed route still shows the title and body, opening the main screen.
                showGenericNotification(bundle.getString(MARKETING_TAG_TITLE), bundle.getString(MARKETING_TAG_MSG));
            }

            // Callbacks that show nothing for marketing pushes; if the router reaches one of
            // these, no notification appears.
            @Override
            public void onNewPreferral() {

            }

            @Override
            public void onNewReferrer(String shortCode) {

            }
        });
        // "link" is checked first, so when a push carries both "link" and "data" only the link is
        // used.
        if(bundle.containsKey("link"))
            deepLinkRouter.getDeepLinkInfo( bundle.getString("link"));
        else if(bundle.containsKey("data")){
            String jsonString = bundle.getString("data");
            // A "data" key present with a null value ends handling with no notification at all.
            if(jsonString == null)
                return;
            try {
                // If the string is not valid JSON, or parseDeepLink throws, the empty catch below
                // swallows it and no notification is posted.
                JSONObject jsonObject = new JSONObject(jsonString);
                deepLinkRouter.parseDeepLink(jsonObject);
            }catch (Exception ignored){

            }
        }
        else
            showGenericNotification(bundle.getString(MARKETING_TAG_TITLE), bundle.getString(MARKETING_TAG_MSG));
    }
    /**
     * Standard path: reads the "Payload" extra as JSON, takes its integer "type" and calls the
     * matching show method with the "Title" and "message" extras. For example, Payload
     * {"type":1,"oID":"42"} leads to showNotificationOrder with order ID "42", posted under ID 1
     * if the user is logged in.
     */
    private void showNotification(Bundle bundle) {
        // Any JSONException is caught at the end, so a payload that is not JSON, lacks "type", or
        // lacks a key its type needs (such as "oID" for type 1) posts nothing and only prints a
        // stack trace.
        try {
            //Payload
            String jsonString = bundle.getString(TAG_PAYLOAD);

            //Condicion necesaria paara evitar caídas
            if(jsonString == null)
                return;
            // A null payload has already returned; from here on the payload must parse as a JSON
            // object.
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt also accepts a numeric string, so "type":"4" is read as 4, while a missing or
            // non-numeric type throws and is handled by the catch.
            int type = jsonObject.getInt(KEY_TYPE);
            //Se deriva la información al método correspondiente
            switch (type) {
                //Order
                case TYPE_NEW_ORDER:
                    // The order ID is read as a string, so a numeric "oID" such as 42 reaches the
                    // order screen as "42".
                    showNotificationOrder(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG),
                            jsonObject.getString(KEY_ORDER_ID));
                    break;
                //Product
                case TYPE_PRODUCT:
                    // Routes to the four-argument overload, which posts with no hash.
                    showNotificationProduct(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG),
                            jsonObject.getString(KEY_PRODUCT_ID));
                    break;
                //Contact
                case TYPE_CONTACT:
                    // The contact case needs no payload keys beyond "type".
                    showNotificationContact(
                            bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG)
                    );
                    break;
                //Ticket
                case TYPE_TICKET:
                    // Throws if "ticketID" is absent, and then nothing is shown.
                    showNotificationTicket(
                            bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG),
                            jsonObject.getString(KEY_TICKET_ID)
                            );
                    break;
                //Google Play update
                case TYPE_GOOGLE_PLAY:
                    // Needs no payload keys beyond "type"; the target is built from this app's own
                    // package name.
                    showNotificationGooglePlay(
                            bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG)
                    );
                    break;
                //Solicitud
                case PREFERRAL_REQUEST:
                // All seven referral events share one handler and therefore the same ID-6
                // notification and the same broadcast.
                case PREFERRAL_REMOVED:
                case PREFERRAL_CANCELLED_BY_REFERRER:
                case PREFERRAL_CANCELLED_BY_REFERRAL:
                case PREFERRAL_ACCEPTED:
                case NEW_REFERRER:
                case REFERER_FIRST_ORDER:
                    // The payload carries no referral data here; only the title and message travel
                    // on.
                    showNotificationReferrer(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;
                // Credit events alone open the card screen instead of the referrals list.
                case REFERER_CREDIT:
                    showNotificationReferrerCredit(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;
                // Manufacturer, category and campaign types all reach the generic notification in
                // this switch; the filter keys declared above are not read here.
                case TYPE_MANUFACTURER:
                    showGenericNotification(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;

                case TYPE_CATEGORY:
                    showGenericNotification(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;
                case TYPE_CAMPAIGN:
                    showGenericNotification(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;
                // Any type without a case, for example 99, still shows its text and opens the main
                // screen.
                default:
                    showGenericNotification(bundle.getString(TAG_TITLE),
                            bundle.getString(TAG_MSG));
                    break;
            }
        }
        catch (Exception e) {
            // Errors are only printed, so a push that fails to parse ends silently for the user.
            e.printStackTrace();
        }
    }
    //Métodos específicos para cada tipo a mostrar una notificación
    private void showNotificationTicket(String title, String contentText, String ticketId) {
        // Posts only for a logged-in user; otherwise the ticket push is dropped with no
        // notification. The ticket ID travels to TicketDetailsActivity in the "ticket_id" extra.
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Only for logged users: opens the TICKET DETAILS
        if((new PreferencesHelper(this)).isLogged()) {
            // Explicit component, so a tap always opens the ticket detail screen.
            Intent resultIntent = new Intent().setClass(this, TicketDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ticket_id", ticketId);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            createNotificationChannel(mNotificationManager);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(resultPendingIntent)
                    .build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // ID 4 is the ticket slot: a second ticket push replaces the first notification, and
            // the update flag gives the pending tap the newest ticket ID.
            notificationCounter = 4;
            mNotificationManager.notify(notificationCounter, notification);
        }
    }
    /**
     * Order pushes need a logged-in user too; otherwise nothing is shown. The order ID travels in
     * the "id_order" extra.
     */
    private void showNotificationOrder(String title, String contentText, String orderId) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Only for logged users: opens the ORDER DETAILS
        if((new PreferencesHelper(this)).isLogged()) {
            // Explicit component, so a tap always opens OrderActivity with the ID below.
            Intent resultIntent = new Intent().setClass(this, OrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id_order", orderId);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            createNotificationChannel(mNotificationManager);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(resultPendingIntent)
                    .build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // ID 1: a newer order notification replaces the previous one, so only the latest order
            // is reachable from the tray.
            notificationCounter = 1;
            mNotificationManager.notify(notificationCounter, notification);
        }
    }
    /**
     * Overload with no hash; it passes null on.
     */
    private void showNotificationProduct(String title, String contentText, String productId) {
        showNotificationProduct(title, contentText, productId, null);
    }
    /**
     * Needs no login, unlike orders and tickets; the product ID is stored under the full
     * package-qualified extra key read by ProductListViewPager.
     */
    private void showNotificationProduct(String title, String contentText, String productId, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Opens the PRODUCT DETAILS
        Intent resultIntent = new Intent().setClass(this, ProductListViewPager.class);
        // The extra key must match the one the product pager reads, or the screen would get no
        // product ID.
        Bundle bundle = new Bundle();
        bundle.putString("com.symerix.version2.productList.idProduct", productId);
        resultIntent.putExtras(bundle);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 2 is the product slot, so a new product push replaces the previous one.
        notificationCounter = 2;
        mNotificationManager.notify(notificationCounter, notification);
    }
    /**
     * When the referrals screen reports itself active, the message is broadcast to it in-process
     * and no notification is posted; the title is dropped in that case.
     */
    private void showNotificationReferrer(String title, String msg) {
        // Reads a static flag kept by ReferralsActivity; the check happens once per push.
        if(ReferralsActivity.active) {
            // Receivers registered for BROADCAST_REFERRAL get the body text in the "msg" extra.
            Intent intent = new Intent(BROADCAST_REFERRAL);
            intent.putExtra("msg", msg);
            // The broadcast path needs no login check and posts no notification.
            localBroadcastManager.sendBroadcast(intent);
        } else {
            // This branch, unlike the broadcast, shows nothing unless the user is logged in.
            NotificationManager mNotificationManager =(NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            //Only for logged users: opens the REFERRALS screen
            if ((new PreferencesHelper(this)).isLogged()) {
                // No extras are added, so the referrals screen opens without any pointer to the
                // event that caused it.
                Intent resultIntent = new Intent().setClass(this, ReferralsActivity.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotificationChannel(mNotificationManager);
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setColor(getResources().getColor(R.color.Pink4))
                        .setGroup("SYMERIX")
                        .setContentIntent(resultPendingIntent)
                        .build();
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // ID 6 is shared by all seven referral event types, so each replaces the last.
                notificationCounter = 6;
                mNotificationManager.notify(notificationCounter, notification);
            }
        }
    }
    /**
     * Credit pushes open NTCardActivity for logged-in users only; otherwise nothing is shown.
     */
    private void showNotificationReferrerCredit(String title, String contentText) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Only for logged users: opens the NT card screen
        if((new PreferencesHelper(this)).isLogged()) {
            // Explicit component, so a tap always opens the card screen.
            Intent resultIntent = new Intent().setClass(this, NTCardActivity.class);
            Bundle bundle = new Bundle();
            // Passes tab 1 as an int extra for the card screen to read.
            bundle.putInt("tab", 1);
            resultIntent.putExtras(bundle);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            createNotificationChannel(mNotificationManager);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(resultPendingIntent)
                    .build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // ID 7 is separate from the referral ID 6, so a credit notification and a referral
            // notification can be shown together.
            notificationCounter = 7;
            mNotificationManager.notify(notificationCounter, notification);
        }
    }
    private void showNotificationGooglePlay(String title, String contentText) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the running app's own package name, so the link always points at the installed
        // app's store listing.
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        //Opens the app page in Google Play
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 5 is the store-update slot.
        notificationCounter = 5;
        mNotificationManager.notify(notificationCounter, notification);
    }
    /**
     * Opens ContactActivity with no extras and needs no login.
     */
    private void showNotificationContact(String title, String contentText) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Opens the CONTACT screen
        Intent resultIntent = new Intent().setClass(this, ContactActivity.class);
        // Explicit component, so a tap opens the contact screen of this app.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 3 is the contact slot.
        notificationCounter = 3;
        mNotificationManager.notify(notificationCounter, notification);
    }

    /**
     * Overload with no hash; it passes null on.
     */
    private void showNotificationCampaign(String title, String contentText, String idCampaign, String nameCampaign) {
        showNotificationCampaign(title, contentText, idCampaign, nameCampaign, null);
    }
    /**
     * Opens CampaignProductsActivity with the campaign code and title, marked as coming from a
     * push at list position 0, and adds the hash only when one is given.
     */
    private void showNotificationCampaign(String title, String contentText, String idCampaign, String nameCampaign, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Opens the campaign product list
        Intent resultIntent = new Intent().setClass(this, CampaignProductsActivity.class);
        // The extra keys must match what CampaignProductsActivity reads; a null ID or name is
        // stored as a null extra.
        final Bundle bundle = new Bundle();
        bundle.putString("id_campaign", idCampaign);
        bundle.putString("name_campaign", nameCampaign);
        // Source and position tell the target list that it was opened from a push, starting at the
        // top.
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);
        // With no hash, no hash extra is added at all rather than a null one.
        if (hash != null) {
            bundle.putString("pushwoosh_hash", hash);
        }
        resultIntent.putExtras(bundle);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // ID 10 is the campaign slot.
        notificationCounter = 10;
        mNotificationManager.notify(notificationCounter, notification);
    }

    /**
     * Overload with no hash; it passes null on.
     */
    private void showNotificationCategory(String title, String contentText, String idCategory, String nameCategory) {
        showNotificationCategory(title, contentText, idCategory, nameCategory, null);
    }
    /**
     * Builds the same filter-screen intent as the manufacturer variant; only the "filter_type"
     * value and the ID 9 differ.
     */
    private void showNotificationCategory(String title, String contentText, String idCategory, String nameCategory, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Opens the product list filtered by category
        Intent resultIntent = new Intent().setClass(this, ProductsFilterActivity.class);
        // ProductsFilterActivity reads the filter ID, name and type from these keys.
        final Bundle bundle = new Bundle();
        bundle.putString("filter_id", idCategory);
        bundle.putString("filter_name", nameCategory);
        // This type string picks category filtering; the manufacturer variant sends a different
        // one.
        bundle.putString("filter_type", "wsfilter/catproducts");
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);
        if (hash != null) {
            bundle.putString("pushwoosh_hash", hash);
        }
        resultIntent.putExtras(bundle);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // ID 9 is the category slot.
        notificationCounter = 9;
        mNotificationManager.notify(notificationCounter, notification);
    }

    /**
     * Overload with no hash; it passes null on.
     */
    private void showNotificationManufacturer(String title, String contentText, String idBrand, String nameBrand) {
        showNotificationManufacturer(title, contentText, idBrand, nameBrand, null);
    }
    /**
     * Opens ProductsFilterActivity filtered by brand. It targets the same component as the
     * category variant, so with request code 0 and FLAG_UPDATE_CURRENT the later of the two
     * overwrites the pending extras of the earlier one.
     */
    private void showNotificationManufacturer(String title, String contentText, String idBrand, String nameBrand, String hash) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //Opens the product list filtered by manufacturer
        Intent resultIntent = new Intent().setClass(this, ProductsFilterActivity.class);
        // Same keys as the category variant; only the filter type differs.
        final Bundle bundle = new Bundle();
        bundle.putString("filter_id", idBrand);
        bundle.putString("filter_name", nameBrand);
        // This type string picks manufacturer filtering in the filter screen.
        bundle.putString("filter_type", "wsfilter/manproducts");
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);
        if (hash != null) {
            bundle.putString("pushwoosh_hash", hash);
        }
        resultIntent.putExtras(bundle);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotificationChannel(mNotificationManager);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID) // don't forget create a notification channel first
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(resultPendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // ID 8 is the manufacturer slot.
        notificationCounter = 8;
        mNotificationManager.notify(notificationCounter, notification);
    }
}
