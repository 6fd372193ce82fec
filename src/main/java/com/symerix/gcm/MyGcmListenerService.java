/*
 * Turns incoming GCM data messages into Android notifications. onMessageReceived hands the data
 * bundle to showNotification, which parses the JSON string under "Payload", reads its integer
 * "type" and routes to a show method. Each show method builds an Intent for a target screen, wraps
 * it in a PendingIntent, ensures the notification channel exists and posts on it, using the
 * bundle's "Title" and "message" as title and text. Several show methods post only when
 * PreferencesHelper reports a logged-in user, and the referral path sends a local broadcast
 * instead while ReferralsActivity.active is set. Each show method posts with its own fixed id,
 * recorded in the static notificationCounter, so a new push of the same kind replaces the earlier
 * one.
 */
package com.symerix.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.symerix.R;
import com.symerix.account.ntcard.NTCardActivity;
import com.symerix.account.orders.OrderActivity;
import com.symerix.account.referrals.ReferralsActivity;
import com.symerix.catalog.filters.ProductsFilterActivity;
import com.symerix.cms.CampaignProductsActivity;
import com.symerix.company.contact.ContactActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.productList.ProductListViewPager;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /***
     *  JSONObject tags
     */
    // Common tags
    private static final String TAG_TITLE = "Title";
    private static final String TAG_MSG = "message";
    /**
     * Bundle key holding the JSON string that showNotification parses; a message whose bundle
     * lacks it is dropped without any notification.
     */
    private static final String TAG_PAYLOAD = "Payload";

    // Payload keys
    private static final String KEY_TYPE = "type";
    private static final String KEY_ALERT = "alert";
    /**
     * The product, order and ticket ids are read with getString by their switch cases; a missing
     * field makes getString throw, and the catch in showNotification then drops the push.
     */
    private static final String KEY_PRODUCT_ID = "pID";
    private static final String KEY_ORDER_ID = "oID";
    private static final String KEY_CAMPAIGN_ID = "cCode";
    private static final String KEY_TICKET_ID = "ticketID";
    private static final String KEY_CATEGORY_ID = "cID";
    private static final String KEY_MANUFACTURER_ID = "mID";
    private static final String KEY_CAMPAIGN_NAME = "cTitle";
    private static final String KEY_CATEGORY_NAME = "cName";
    private static final String KEY_MANUFACTURER_NAME = "mName";


    // Marketing Tags
    private static final String MARKETING_TAG_TITLE = "header";
    private static final String MARKETING_TAG_MSG = "title";
    private static final String MARKETING_TAG_PAYLOAD = "payload";

    /**
     * Push Types
     */
    private static final int TYPE_NEW_ORDER = 1;
    /**
     * Values of the payload "type" field matched in showNotification; the show methods also reuse
     * some of these constants as notification ids, so TYPE_CONTACT (3) is both a type and the
     * contact notification's id.
     */
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_CONTACT = 3;
    private static final int TYPE_GOOGLE_PLAY = 4;
    private static final int TYPE_TICKET = 5;

    /**
     * Referral event types 6 to 13: every one except REFERER_CREDIT (12) goes to
     * showNotificationReferrer, and 12 goes to showNotificationReferrerCredit.
     */
    private static final int PREFERRAL_REQUEST = 6;
    private static final int PREFERRAL_CANCELLED_BY_REFERRER = 7;
    private static final int PREFERRAL_CANCELLED_BY_REFERRAL = 8;
    private static final int PREFERRAL_ACCEPTED = 9;
    private static final int PREFERRAL_REMOVED = 10;
    private static final int NEW_REFERRER = 11;
    private static final int REFERER_CREDIT = 12;
    private static final int REFERER_FIRST_ORDER = 13;

    /**
     * For types 14 to 16 showNotification reads nothing beyond "type" and posts the generic
     * notification that opens MainBottomNavigation.
     */
    private static final int TYPE_MANUFACTURER = 14;
    private static final int TYPE_CATEGORY = 15;
    private static final int TYPE_CAMPAIGN = 16;

    /**
     * Static, so shared by every instance of the service; each show method assigns its fixed id
     * here right before notify, so the value is the id of the last notification posted, e.g. 3
     * after a contact push.
     */
    private static int notificationCounter = 0;
    /**
     * The same id names the channel created in createNotificationChannel and the channel each
     * builder posts to; changing it on one side only would send notifications to a channel that
     * was never created.
     */
    private static final String CHANNEL_ID = "my_channel_01";

    /**
     * Set only in showNotificationReferrer, just before it is used there.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Action of the local broadcast sent while ReferralsActivity.active is true; a receiver must
     * be registered with LocalBroadcastManager for this exact action to get the "msg" extra.
     */
    public static final String BROADCAST_REFERRAL = "com.symerix.broadcast.REFERRALS";


    /**
     * Creates or refreshes the high-importance channel CHANNEL_ID; every show method calls it
     * before building, since on Android O and later a notification posted to a channel that does
     * not exist is not shown.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {

        // NotificationChannel exists only from API 26 (O); below that the builder ignores the
        // channel id and nothing needs creating.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        CharSequence name = "my_channel";
        String description = "This is my channel";
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as a heads-up
        // banner where the device allows it.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(getResources().getColor(R.color.Pink4));
        mChannel.enableVibration(true);
        // The array alternates off and on times in milliseconds, starting with a delay: wait 100,
        // vibrate 200, pause 300, vibrate 400, pause 500, and so on through the nine values.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mChannel.setShowBadge(false);
        // If a channel with this id already exists, the system keeps its lights, vibration and
        // importance and only updates name and description, so edits to those settings here reach
        // only devices where the channel has not been created yet.
        notificationManager.createNotificationChannel(mChannel);
    }


    /**
     * Two-argument form used by showNotification for category, manufacturer, campaign and unknown
     * types; it passes no "pushwoosh_hash" value, so the opened MainBottomNavigation gets no
     * extras.
     */
    private void showGenericNotification(String msg_title, String message) {
        showGenericNotification(msg_title, message, null);
    }

    /**
     * Forwards with no "pushwoosh_hash", leaving the caller's intent without added extras.
     */
    private void showIntentNotification(String msg_title, String message, Intent intent) {
        showIntentNotification(msg_title, message, intent, null);
    }

    /**
     * Dispatches one push: reads "Payload" as JSON, switches on its integer "type" and passes the
     * bundle's "Title" and "message" strings to the matching show method; types with an id also
     * pass that id from the payload. Null title or text from the bundle are handed on as they are.
     */
    private void showNotification(Bundle data) {

        try {

            String payload = data.getString(TAG_PAYLOAD);

            // getString returns null when the key is absent, so such messages end here silently.
            if (payload == null) return;

            // Throws JSONException if the string is not a JSON object; the catch below then drops
            // the push.
            JSONObject payloadJSON = new JSONObject(payload);

            // getInt throws when "type" is missing or cannot be read as a number, which also ends
            // in the catch with no notification.
            switch (payloadJSON.getInt(KEY_TYPE)) {

                case TYPE_NEW_ORDER:
                    showNotificationOrder(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG),
                            payloadJSON.getString(KEY_ORDER_ID));
                    break;

                case TYPE_PRODUCT:
                    showNotificationProduct(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG),
                            payloadJSON.getString(KEY_PRODUCT_ID));
                    break;

                case TYPE_CONTACT:
                    showNotificationContact(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                case TYPE_GOOGLE_PLAY:
                    showNotificationGooglePlay(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                case TYPE_TICKET:
                    showNotificationTicket(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG),
                            payloadJSON.getString(KEY_TICKET_ID));
                    break;

                // These case labels fall through to one call, so the seven referral events share
                // one notification id and one target screen: a request push followed by an
                // accepted push leaves only the second visible.
                case PREFERRAL_REQUEST:
                case PREFERRAL_CANCELLED_BY_REFERRER:
                case PREFERRAL_CANCELLED_BY_REFERRAL:
                case PREFERRAL_ACCEPTED:
                case PREFERRAL_REMOVED:
                case NEW_REFERRER:
                case REFERER_FIRST_ORDER:
                    showNotificationReferrer(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                case REFERER_CREDIT:
                    showNotificationReferrerCredit(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                // Category, manufacturer and campaign pushes read nothing beyond "type" here and
                // share the generic notification, id 0, with unknown types.
                case TYPE_CATEGORY:
                    showGenericNotification(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                case TYPE_MANUFACTURER:
                    showGenericNotification(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                case TYPE_CAMPAIGN:
                    showGenericNotification(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
                    break;

                // Any type not listed, e.g. 0 or 17, also produces the generic notification, so a
                // type the switch does not know still reaches the user.
                default:
                    showGenericNotification(data.getString(TAG_TITLE),
                            data.getString(TAG_MSG));
            }

        } catch (Exception e) {
            // Catches parsing failures and any runtime exception from the show methods, so an
            // exception from one bad push is printed and goes no further than this method.
            e.printStackTrace();
        }

    }

    /**
     * Forwards with no "pushwoosh_hash"; the five-argument form uses its first argument as the
     * notification title and its second as the body text.
     */
    private void showNotificationCampaign(String msg_body, String msg_title,
                                          String id_campaign, String name_campaign) {
        showNotificationCampaign(msg_body, msg_title, id_campaign, name_campaign, null);
    }

    /**
     * Same forwarding as the campaign form: first argument becomes the title, second the body, and
     * name_filter becomes the "filter_name" extra.
     */
    private void showNotificationCategory(String msg_body, String msg_title,
                                          String id_filter, String name_filter) {
        showNotificationCategory(msg_body, msg_title, id_filter, name_filter, null);
    }

    /**
     * Opens ContactActivity; unlike the order, referral, credit and ticket paths it posts even
     * when no user is logged in.
     */
    private void showNotificationContact(String msg_title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent().setClass(this, ContactActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntent matching ignores extras. All
        // notifications that open the same screen with request code 0 therefore share one PendingIntent, and the
        // newest extras overwrite older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        // From Android O the channel's settings decide sound and vibration; these default flags
        // only matter on earlier versions.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationCounter = TYPE_CONTACT;
        // notify with an id already showing replaces that notification instead of adding one, so a
        // second contact push overwrites the first.
        notificationManager.notify(notificationCounter, notification);
    }

    private void showNotificationGooglePlay(String msg_title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String appPackageName = getPackageName();
        // Targets this app's own store listing through a market: URI; the PendingIntent has no
        // component, so despite request code 0 it does not match the screen-opening PendingIntents
        // in the other methods.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 5 belongs only to this method; the ticket notification posts with 4.
        notificationCounter = 5;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Forwards with no "pushwoosh_hash"; the first argument becomes the title and the second the
     * body.
     */
    private void showNotificationManufacturer(String msg_body, String msg_title,
                                              String id_filter, String name_filter) {
        showNotificationManufacturer(msg_body, msg_title, id_filter, name_filter, null);
    }

    /**
     * Opens OrderActivity for the given order, but only for a logged-in user; otherwise the push
     * is dropped with nothing shown.
     */
    private void showNotificationOrder(String msg_title, String message, String id_order) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesHelper pref = new PreferencesHelper(this);

        if (pref.isLogged()) {
            Intent intent = new Intent().setClass(this, OrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id_order", id_order);
            intent.putExtras(bundle);
            // All order notifications share this PendingIntent; with FLAG_UPDATE_CURRENT a push
            // for order 42 after one for order 17 rewrites the extra to 42, and since both use id
            // 1 only the newer notification remains anyway.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            createNotificationChannel(notificationManager);

            // create notification
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(msg_title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(pendingIntent)
                    .build();

            // notification flags
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationCounter = TYPE_NEW_ORDER;
            notificationManager.notify(notificationCounter, notification);
        }
    }

    /**
     * Forwards with no name_filter; the first argument, named msg_body here, ends up as the
     * notification title and the second as its text.
     */
    private void showNotificationProduct(String msg_body, String msg_title, String id_product) {
        showNotificationProduct(msg_body, msg_title, id_product, null);
    }

    /**
     * Two outcomes: if ReferralsActivity is marked active, the message is broadcast locally and no
     * notification is posted; otherwise a logged-in user gets a notification that opens
     * ReferralsActivity.
     */
    private void showNotificationReferrer(String msg_title, String message) {
        if (ReferralsActivity.active) {
            // Only the message text travels, under "msg"; the title is not sent, and this branch
            // does not check login.
            Intent intent = new Intent(BROADCAST_REFERRAL);
            intent.putExtra("msg", message);

            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.sendBroadcast(intent);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            PreferencesHelper pref = new PreferencesHelper(this);
            // With ReferralsActivity not active and no logged-in user, the push is dropped.
            if (pref.isLogged()) {
                Intent intent = new Intent().setClass(this, ReferralsActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                createNotificationChannel(notificationManager);

                // create notification
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(msg_title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setColor(getResources().getColor(R.color.Pink4))
                        .setGroup("SYMERIX")
                        .setContentIntent(pendingIntent)
                        .build();

                // notification flags
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Id 6 is shared by all seven referral types routed here.
                notificationCounter = PREFERRAL_REQUEST;
                notificationManager.notify(notificationCounter, notification);
            }
        }
    }

    /**
     * For a logged-in user, opens NTCardActivity with the int extra "tab" set to 1; otherwise
     * nothing is shown.
     */
    private void showNotificationReferrerCredit(String msg_title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesHelper pref = new PreferencesHelper(this);

        if (pref.isLogged()) {
            Intent intent = new Intent().setClass(this, NTCardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tab", 1);
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            createNotificationChannel(notificationManager);

            // create notification
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(msg_title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(pendingIntent)
                    .build();

            // notification flags
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 7 is the value of PREFERRAL_CANCELLED_BY_REFERRER; the referral notification from
            // showNotificationReferrer uses 6, so a credit notice and a referral notice can be
            // visible together.
            notificationCounter = PREFERRAL_CANCELLED_BY_REFERRER;
            notificationManager.notify(notificationCounter, notification);
        }
    }

    /**
     * Ticket path for logged-in users: bumps the stored ticket message count, tells
     * MainBottomNavigation over a local broadcast, then posts a notification that reopens it.
     */
    private void showNotificationTicket(String msg_title, String message, String id_ticket) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesHelper pref = new PreferencesHelper(this);

        // Solo si el usuario esta logeado se muestra la notificación
        if (pref.isLogged()) {
            Intent intent = new Intent().setClass(this, MainBottomNavigation.class);
            intent.putExtra("com.symerix.version2.views.MainActivity", true);
            // The broadcast carries no extras, so the new count lives only in preferences;
            // incrementing first means it is already stored when the broadcast goes out.
            pref.incrementTicketsMessages();

            // Se envía el aviso a MainBottomNavigation
            Intent intentV2 = new Intent("com.symerix.version2.MainBottomNavigation.broadcast_ticket");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentV2);

            // Request code TYPE_TICKET (5) keeps this PendingIntent apart from the generic one,
            // which targets the same MainBottomNavigation with code 0; if they were shared, a
            // later generic push would rewrite the extras through FLAG_UPDATE_CURRENT and drop the
            // boolean extra set above.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, TYPE_TICKET, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            createNotificationChannel(notificationManager);

            // create notification
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(msg_title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(getResources().getColor(R.color.Pink4))
                    .setGroup("SYMERIX")
                    .setContentIntent(pendingIntent)
                    .build();

            // notification flags
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 4, used by no other show method.
            notificationCounter = 4;
            notificationManager.notify(notificationCounter, notification);
        }
    }

    /**
     * The sender id in from is not checked; every message goes to showNotification.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        showNotification(data);
    }

    /**
     * Opens MainBottomNavigation; a non-null name_filter is passed as the "pushwoosh_hash" extra,
     * while null leaves the intent without extras.
     */
    private void showGenericNotification(String msg_title, String message, String name_filter) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent().setClass(this, MainBottomNavigation.class);


        // send intent params
        if (name_filter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pushwoosh_hash", name_filter);
            intent.putExtras(bundle);
        }
        // Shares request code 0 and target with every other generic push, and with id 0 reused
        // below, only the newest generic notification stays on screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 0 for all generic notifications.
        notificationCounter = 0;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Posts a notification that starts the caller's intent; a non-null name_filter is added to
     * that same Intent object as "pushwoosh_hash", so the caller's intent is changed too.
     */
    private void showIntentNotification(String msg_title, String message, Intent intent, String name_filter) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // send intent params
        if (name_filter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pushwoosh_hash", name_filter);
            intent.putExtras(bundle);
        }
        // Whether this PendingIntent is shared depends on the caller's intent: one equal in
        // action, data and component to another request-code-0 intent reuses it and has its extras
        // replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 11 for every notification from this method.
        notificationCounter = NEW_REFERRER;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Opens CampaignProductsActivity for one campaign; the extras mark the list as coming from
     * "push_notification" at position 0, and "pushwoosh_hash" is added only when name_filter is
     * non-null.
     */
    private void showNotificationCampaign(String msg_title, String message, String id_campaign, String name_campaign, String name_filter) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent().setClass(this, CampaignProductsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("id_campaign", id_campaign);
        bundle.putString("name_campaign", name_campaign);
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);

        // send intent params
        if (name_filter != null) {
            bundle.putString("pushwoosh_hash", name_filter);
        }
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 10, used only by campaign notifications.
        notificationCounter = 10;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Opens ProductsFilterActivity filtered by a category: id_filter and name_filter become
     * "filter_id" and "filter_name", while name_filter_push is the optional "pushwoosh_hash".
     */
    private void showNotificationCategory(String msg_title, String message, String id_filter, String name_filter, String name_filter_push) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent().setClass(this, ProductsFilterActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("filter_id", id_filter);
        bundle.putString("filter_name", name_filter);
        // "filter_type" is what separates this from the manufacturer form, which sends
        // "wsfilter/manproducts" to the same activity.
        bundle.putString("filter_type", "wsfilter/catproducts");
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);

        // send intent params
        if (name_filter_push != null) {
            bundle.putString("pushwoosh_hash", name_filter_push);
        }
        intent.putExtras(bundle);

        // Category and manufacturer notifications both target ProductsFilterActivity with request
        // code 0, so they share one PendingIntent; the later one's filter extras replace the
        // earlier one's even though their ids, 9 and 8, keep both notifications visible.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 9, used only by category notifications.
        notificationCounter = PREFERRAL_ACCEPTED;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Same as the category form except for "filter_type"; posts with id 8.
     */
    private void showNotificationManufacturer(String msg_title, String message, String id_filter, String name_filter, String name_filter_push) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent().setClass(this, ProductsFilterActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("filter_id", id_filter);
        bundle.putString("filter_name", name_filter);
        bundle.putString("filter_type", "wsfilter/manproducts");
        bundle.putString("list_source", "push_notification");
        bundle.putInt("list_position", 0);

        // send intent params
        if (name_filter_push != null) {
            bundle.putString("pushwoosh_hash", name_filter_push);
        }
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationCounter = PREFERRAL_CANCELLED_BY_REFERRAL;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Opens ProductListViewPager on the product given by id_product.
     */
    private void showNotificationProduct(String msg_title, String message, String id_product, String name_filter) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent().setClass(this, ProductListViewPager.class);
        Bundle bundle = new Bundle();
        // The extra key is a full string literal; the receiving screen must read this exact key.
        bundle.putString("com.symerix.version2.productList.idProduct", id_product);
        intent.putExtras(bundle);

        // Every product notification shares this PendingIntent and id 2, so a second product push
        // replaces both the notification and the product id the first would have opened.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(notificationManager);

        // create notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(msg_title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.Pink4))
                .setGroup("SYMERIX")
                .setContentIntent(pendingIntent)
                .build();

        // notification flags
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationCounter = TYPE_PRODUCT;
        notificationManager.notify(notificationCounter, notification);
    }
}
