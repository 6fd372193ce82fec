package com.symerix.account.referrals;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.youtube.player.YouTubePlayer;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.dialogs.AreYouSureDialog;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.gridviews.GridViewWithHeaderAndFooter;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.CircularNetworkImageView;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the customer's referrals and their single preferral relation, with the invite
 * actions. Confirmations come back through OnAreYouSureResponse with dialog codes 0 to 3.
 */
public class ReferralsActivity
        extends BaseSymerixActivity
        implements AreYouSureDialog.OnAreYouSureResponseListener {

    // Instance variables for components and fields
    GridViewWithHeaderAndFooter referralsGrid;
    ArrayList<Referral> referrals;
    ReferralsAdapter adapter;
    BroadcastReceiver receiver;
    /**
     * The most recent progress dialog; every response and error handler dismisses it if it is
     * showing.
     */
    private ProgressDialog mDialog;
    Menu menu;
    // Last referral cliked
    private int lastSelectedItem = 0;
    // Message for the alert
    String alertMessage = null;
    // Preferred referral
    Preferral preferral;
    // Own variables for youtube player
    boolean howWorksVisible = false;
    /**
     * Read only in onBackPressed.
     */
    boolean fullscreen = false;
    YouTubePlayer youTubePlayer;
    public final static String API_KEY = "YOUR_API_KEY";
    String videoId = "";
    // Customer limitations and rebates
    boolean canInvite = false;
    String firstOrderRefererRebate = "";
    String refererRebate = "";
    String preferrerRebate = "";
    // Activity up/down status
    public static boolean active = false;

    // Shared error listener for the API calls
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Shared by every request of this screen. On a network or HTTP failure it closes whichever
        // dialog mDialog holds and shows one generic message, with no retry.
        @Override
        public void onErrorResponse(VolleyError error) {
            // Dissmiss the progress dialog if is shown
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            // Inform the user about the error.
            Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
        }
    };

    // onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super class onCreate
        super.onCreate(savedInstanceState);

        // Associate layout xml
        setContentView(R.layout.activity_referrals);

        // Customised Actionbar
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        // Customise title bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.referrals_title));

        // Gridview association
        referralsGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_referrals);

        // Broadcast receiver to the broadcast manager
        receiver = new BroadcastReceiver() {
            // The alert text arrives in the "msg" extra. It is stored before reloading so
            // loadReferrals skips the progress dialog and the response handler shows the banner. A
            // missing extra gives null and a plain reload.
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get the message from the intent
                alertMessage = intent.getStringExtra("msg");
                // Load the referrals
                loadReferrals();
            }
        };

        // Loading the referrals
        loadReferrals();

    }

    // Optionsmenu
    // Associate layout xml
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the load response can reveal the invite items later.
        this.menu = menu;
        final MenuInflater inflater = getMenuInflater();
        // Associate the new actionbar items
        inflater.inflate(R.menu.invite_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Optionsmenu
    // Adjust menu options
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hiding Shoppingcar and chat icons
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);
        return true;
    }

    // Optionsmenu
    // Listener (item selected)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.invite_menu:
                // The parent invite item reacts only when inviting is not allowed; otherwise it
                // does nothing and true is returned.
                if (!canInvite) {
                    // Display message you have no order
                    Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_you_dont_have_order), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.invite_facebook:
                if (canInvite) {
                    // The number is the ref_type sent to the server and later picks the share
                    // channel: 1 clipboard, 2 Facebook, 3 WhatsApp, 4 email.
                    invite(2);
                } else {
                    // Display message you have no order
                    Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_you_dont_have_order), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.invite_whatsapp:
                if (canInvite) {
                    invite(3);
                } else {
                    // Display message you have no order
                    Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_you_dont_have_order), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.invite_email:
                if (canInvite) {
                    invite(4);
                } else {
                    // Display message you have no order
                    Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_you_dont_have_order), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.invite_other:
                if (canInvite) {
                    invite(1);
                } else {
                    // Display message you have no order
                    Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_you_dont_have_order), Toast.LENGTH_LONG).show();
                }
                break;
            // If return button pressed go to the main activity before closing this activity
            case android.R.id.home:
                // Same rule as for back: when this is the only activity in the task, open the main
                // screen before finishing.
                if (isLastStack()) {
                    Intent intent = new Intent().setClass(ReferralsActivity.this, MainBottomNavigation.class);
                    // NEW_TASK with CLEAR_TOP lets a finishing activity start the main screen and
                    // clears anything above an existing instance of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                break;
            // Other options are handled by the super class
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * isTaskRoot is true when no other activity of this task lies below this one.
     */
    private boolean isLastStack() {
        // Check if this is the last activity in the task
        return isTaskRoot();
    }

    // Loading the refferals (API call)
    // Update UI
    private void loadReferrals() {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            // When a broadcast supplied an alert message, the banner takes the place of the
            // progress dialog, which was not shown for this load. Every handler in this class then
            // tests the preferral keys in the same order: favourite, then pending_request, then
            // pending_accept. The first whose value is neither "false" nor "null"
            // (case-insensitive) wins, and a JSON null reads back as the text "null" through
            // optString. With none of them, the card gets state 0.
            @Override
            public void onResponse(JSONObject response) {

                // Show alert if is necessary
                if (alertMessage != null) {
                    // Display the alert
                    showAlert();
                } else {
                    // Dissmiss the progress dialog if is shown
                    if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                }

                // A missing "result" or "response" object makes the following calls throw, which
                // ends in the generic error toast below instead of a crash. optBoolean yields
                // false when "error" is absent, so that case is read as success.
                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");

                        // Obtain the referral video id
                        videoId = jsonResponse.optString("video_id");
                        // Obtain if can invite
                        canInvite = jsonResponse.optBoolean("can_invite");
                        // Adjusting actionbar buttons visibility
                        if (canInvite) {
                            // Items are only made visible here, never hidden again.
                            menu.findItem(R.id.invite_facebook).setVisible(true);
                            menu.findItem(R.id.invite_whatsapp).setVisible(true);
                            menu.findItem(R.id.invite_email).setVisible(true);
                            menu.findItem(R.id.invite_other).setVisible(true);
                        }

                        // Obtain referral rebates and set view
                        firstOrderRefererRebate = jsonResponse.optString("first_order_referer_rebate");
                        refererRebate = jsonResponse.optString("referer_rebate");
                        preferrerRebate = jsonResponse.optString("preferrer_rebate");
                        ((TextView) findViewById(R.id.tv_referrals_first_order_referer_rebate)).setText(firstOrderRefererRebate);
                        ((TextView) findViewById(R.id.tv_referrals_referer_rebate)).setText(refererRebate);
                        ((TextView) findViewById(R.id.tv_referrals_preferrer_rebate)).setText(preferrerRebate);

                        // Obtain list of referrals
                        // Show list or msg accordingly
                        showReferrals(jsonResponse.optJSONArray("referrals"));

                        // Obtain favourite preferrals
                        if (!jsonResponse.optString("favourite").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("favourite").equalsIgnoreCase("null")) {
                            // Set status for favourite preferral
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("favourite"), Preferral.STATE_BINDED);
                        } else if (!jsonResponse.optString("pending_request").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_request").equalsIgnoreCase("null")) {
                            // Obtain pending request
                            // Set status for buton A Cancel request
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_request"), Preferral.STATE_PENDING_REQUEST);
                        } else if (!jsonResponse.optString("pending_accept").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_accept").equalsIgnoreCase("null")) {
                            // Obtain pending accept
                            // Set status for buton A Cancel accept and B accept
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_accept"), Preferral.STATE_PENDING_ACCEPT);
                        } else {
                            // Set status for preferral without favourite
                            // Set status for first favourite preferral
                            // Show preferral
                            showPreferral(null, Preferral.STATE_NONE);
                        }
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show the loading dialog only when there is no alert
        if (alertMessage == null) {
            // Show a progress dialog to indicate that loading is in progress.
            showLoadingDialog(getString(R.string.loading_referrals));
        }

        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.GET,
                ApiConfig.API_URL + "wscustomer/referrals", null, null, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Open a static web page
    private void openStaticWeb(String title, String url) {
        Intent intent = new Intent().setClass(ReferralsActivity.this, StaticWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    // Alert banner
    // Update UI
    private void showAlert() {
        // Setting up the information alert
        TextView alertTextView = (TextView) findViewById(R.id.tv_referrals_alert);
        alertTextView.setText(alertMessage);
        alertTextView.setTypeface(FontCache.get("opensans_regular.ttf", ReferralsActivity.this), Typeface.NORMAL);
        // Animation of entrance
        final LinearLayout alertLayout = (LinearLayout) findViewById(R.id.layout_referrals_alert);
        // Slides in from one full width to the left over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);  // animation duration
        alertLayout.setAnimation(animation);
        alertLayout.setVisibility(View.VISIBLE);
        // Schedule the exit from screen
        new Handler().postDelayed(new Runnable() {
            // Runs 5000 ms after being posted, then slides the banner out to the right and removes
            // it.
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(500);  // animation duration
                alertLayout.setAnimation(animation);
                alertLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    // Perform invitation action
    private void performInvitation(int ref_type, JSONObject response) {
        // Get depending type of sharing
        switch (ref_type) {
            // Each branch reads its fields from the newreferral response. optString gives "" for a
            // missing field, so a blank link is shared instead of an error.
            case 1:
                // OTHER COPY TO CLIPBOARD
                // Get the strings
                String invite_link = response.optString("app_invite_link");
                // Copy the link to the clipboard
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // android.text.ClipboardManager is the only clipboard API before API 11; newer
                    // devices use ClipData.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(invite_link);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", invite_link);
                    clipboard.setPrimaryClip(clip);
                }
                // Display successful
                Toast.makeText(ReferralsActivity.this, getString(R.string.referrals_invite_other_success), Toast.LENGTH_LONG).show();
                break;
            case 2:
                // FACEBOOK INVITATION DIALOG
                // Get the strings
                invite_link = response.optString("app_invite_link");
                String img_url = response.optString("invite_img_url");
                // When the Facebook dialog cannot be shown, nothing happens and no message
                // appears.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(invite_link)
                            .setPreviewImageUrl(img_url)
                            .build();
                    AppInviteDialog.show(ReferralsActivity.this, content);
                }
                break;
            case 3:
                // WHATSAPP INVITATION
                // Get the strings
                invite_link = response.optString("app_invite_link");
                img_url = response.optString("invite_img_url");
                String invite_text = response.optString("invite_text");
                // The shared text is the invite text, one space, then the link. The image download
                // runs off the main thread because it opens a network stream.
                new SendWhatsappInvitationTask(invite_text + " " + invite_link).execute(img_url);
                break;
            case 4:
                // EMAIL INVITATION
                // Get the strings
                invite_link = response.optString("app_invite_link");
                invite_text = response.optString("invite_text");
                Intent itSend = new Intent(Intent.ACTION_SEND);
                // The body is HTML turned into a Spanned by Html.fromHtml, so mail apps that keep
                // spans show the link and bold text.
                itSend.setType("text/html");
                itSend.putExtra(Intent.EXTRA_SUBJECT, "MyShop");
                // Build the email text
                String mensaje =
                        "<p>" +
                                invite_text +
                                "</p>\t\n" +
                                "\t<font color=\"#fa2398\" size=\"4\">&#9658;</font> <font color=\"#fa2398\" size=\"3\"><a href=\"" +
                                invite_link +
                                "\"><font color=\"#fa2398\" size=\"3\"><b>" +
                                "<font color=\"#fa2398\" size=\"3\">" +
                                invite_link +
                                "</font>" +
                                "</b></font></a></font>\n" +
                                "\t<br>";
                itSend.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(mensaje));
                // Display dialog box
                startActivity(Intent.createChooser(itSend, "Email:"));
                break;
            default:
                break;
        }
    }

    // AsyncTask for sendin images in whatsapp
    private class SendWhatsappInvitationTask extends AsyncTask<String, Void, Boolean> {

        String invitation_text = "";

        public SendWhatsappInvitationTask(String invitation_text) {
            this.invitation_text = invitation_text;
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            // Only the first URL is used.
            String url = urls[0];
            try {

                // Decode image url
                URL imageUrl = new URL(url);
                // Get immage
                InputStream imageStream = imageUrl.openStream();
                Bitmap immage;
                try {
                    immage = BitmapFactory.decodeStream(imageStream);
                } finally {
                    imageStream.close();
                }
                // Save image in the media store
                String immagePath = MediaStore.Images.Media.insertImage(getContentResolver(), immage, url, null);
                // Get URI
                Uri immageUri = Uri.parse(immagePath);

                // Build intent
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, invitation_text);
                share.putExtra(Intent.EXTRA_STREAM, immageUri);
                share.setType("image/*");
                // Limited to the WhatsApp package. If it is not installed, startActivity throws
                // and the task returns false.
                share.setPackage("com.whatsapp");
                startActivity(share);

            } catch (Exception e) {
                // Debug error
                e.printStackTrace();
                // Return false to post execute
                return false;
            }

            return true;

        }

        /**
         * The result is not used, so a failed share leaves no message on screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    // Invite (API call)
    private void invite(final int ref_type) {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dissmiss the progress dialog if is shown
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");
                        // Perform invite action
                        performInvitation(ref_type, jsonResponse);
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show a progress dialog to indicate that loading is in progress.
        showLoadingDialog(getString(R.string.referrals_inviting));

        // Build the request json
        JSONObject params = new JSONObject();
        try {
            // Same code that performInvitation switches on, so the response for it must carry the
            // fields that branch reads.
            params.put("ref_type", ref_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.POST,
                ApiConfig.API_URL + "wscustomer/newreferral", null, params, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Preferrer accept (API call)
    // Update UI
    private void acceptRequestPeferral(final String id) {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dissmiss the progress dialog if is shown
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");
                        // Obtain list of referrals
                        showReferrals(jsonResponse.optJSONArray("referrals"));
                        // Obtain favourite preferrals
                        if (!jsonResponse.optString("favourite").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("favourite").equalsIgnoreCase("null")) {
                            // Set status for favourite preferral
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("favourite"), Preferral.STATE_BINDED);
                        } else if (!jsonResponse.optString("pending_request").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_request").equalsIgnoreCase("null")) {
                            // Obtain pending request
                            // Set status for buton A Cancel request
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_request"), Preferral.STATE_PENDING_REQUEST);
                        } else if (!jsonResponse.optString("pending_accept").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_accept").equalsIgnoreCase("null")) {
                            // Obtain pending accept
                            // Set status for buton A Cancel accept and B accept
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_accept"), Preferral.STATE_PENDING_ACCEPT);
                        } else {
                            // Set status for preferral without favourite
                            // Set status for first favourite preferral
                            // Show preferral
                            showPreferral(null, Preferral.STATE_NONE);
                        }
                        // Display OK message
                        Toast.makeText(ReferralsActivity.this, jsonResponse.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show a progress dialog to indicate that loading is in progress.
        showLoadingDialog(getString(R.string.loading_accept_preferral));

        // Build the request json
        JSONObject params = new JSONObject();
        try {
            params.put("referrer_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.POST,
                ApiConfig.API_URL + "wscustomer/acceptpreferral", null, params, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Preferrer cancel request / accept (API call)
    // Update UI
    private void cancelRequestPeferral(final String id, final boolean isFromRequest) {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dissmiss the progress dialog if is shown
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");
                        // Obtain list of referrals
                        showReferrals(jsonResponse.optJSONArray("referrals"));
                        // Obtain favourite preferrals
                        if (!jsonResponse.optString("favourite").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("favourite").equalsIgnoreCase("null")) {
                            // Set status for favourite preferral
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("favourite"), Preferral.STATE_BINDED);
                        } else if (!jsonResponse.optString("pending_request").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_request").equalsIgnoreCase("null")) {
                            // Obtain pending request
                            // Set status for buton A Cancel request
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_request"), Preferral.STATE_PENDING_REQUEST);
                        } else if (!jsonResponse.optString("pending_accept").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_accept").equalsIgnoreCase("null")) {
                            // Obtain pending accept
                            // Set status for buton A Cancel accept and B accept
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_accept"), Preferral.STATE_PENDING_ACCEPT);
                        } else {
                            // Set status for preferral without favourite
                            // Set status for first favourite preferral
                            // Show preferral
                            showPreferral(null, Preferral.STATE_NONE);
                        }
                        // Display OK message
                        Toast.makeText(ReferralsActivity.this, jsonResponse.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show a progress dialog to indicate that loading is in progress.
        showLoadingDialog(getString(R.string.loading_cancel_preferral));

        // Build the request json
        JSONObject params = new JSONObject();
        try {
            if (isFromRequest) {
                params.put("referrer_id", id);
            } else {
                params.put("referral_id", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.POST,
                ApiConfig.API_URL + "wscustomer/cancelpreferral", null, params, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Preferrer unbind (API call)
    // Update UI
    private void unbindPeferral(final String id) {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dissmiss the progress dialog if is shown
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");
                        // Obtain list of referrals
                        showReferrals(jsonResponse.optJSONArray("referrals"));
                        // Obtain favourite preferrals
                        if (!jsonResponse.optString("favourite").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("favourite").equalsIgnoreCase("null")) {
                            // Set status for favourite preferral
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("favourite"), Preferral.STATE_BINDED);
                        } else if (!jsonResponse.optString("pending_request").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_request").equalsIgnoreCase("null")) {
                            // Obtain pending request
                            // Set status for buton A Cancel request
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_request"), Preferral.STATE_PENDING_REQUEST);
                        } else if (!jsonResponse.optString("pending_accept").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_accept").equalsIgnoreCase("null")) {
                            // Obtain pending accept
                            // Set status for buton A Cancel accept and B accept
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_accept"), Preferral.STATE_PENDING_ACCEPT);
                        } else {
                            // Set status for preferral without favourite
                            // Set status for first favourite preferral
                            // Show preferral
                            showPreferral(null, Preferral.STATE_NONE);
                        }
                        // Display OK message
                        Toast.makeText(ReferralsActivity.this, jsonResponse.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show a progress dialog to indicate that loading is in progress.
        showLoadingDialog(getString(R.string.loading_unbind_preferral));

        // Build the request json
        JSONObject params = new JSONObject();
        try {
            params.put("bind_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.POST,
                ApiConfig.API_URL + "wscustomer/unbindpreferral", null, params, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Preferrer request (API call)
    // Update UI
    private void requestPeferral(final String id) {

        // Response listeners
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dissmiss the progress dialog if is shown
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

                try {
                    // Obtain json result
                    JSONObject jsonResult = response.optJSONObject("result");
                    // Check error
                    if (jsonResult.optBoolean("error")) {
                        // Show error description.
                        Toast.makeText(ReferralsActivity.this, jsonResult.optString("description"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Obtain json response
                        JSONObject jsonResponse = response.optJSONObject("response");
                        // Obtain list of referrals
                        showReferrals(jsonResponse.optJSONArray("referrals"));
                        // Obtain favourite preferrals
                        if (!jsonResponse.optString("favourite").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("favourite").equalsIgnoreCase("null")) {
                            // Set status for favourite preferral
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("favourite"), Preferral.STATE_BINDED);
                        } else if (!jsonResponse.optString("pending_request").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_request").equalsIgnoreCase("null")) {
                            // Obtain pending request
                            // Set status for buton A Cancel request
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_request"), Preferral.STATE_PENDING_REQUEST);
                        } else if (!jsonResponse.optString("pending_accept").equalsIgnoreCase("false") &&
                                !jsonResponse.optString("pending_accept").equalsIgnoreCase("null")) {
                            // Obtain pending accept
                            // Set status for buton A Cancel accept and B accept
                            // Show preferral
                            showPreferral(jsonResponse.optJSONObject("pending_accept"), Preferral.STATE_PENDING_ACCEPT);
                        } else {
                            // Set status for preferral without favourite
                            // Set status for first favourite preferral
                            // Show preferral
                            showPreferral(null, Preferral.STATE_NONE);
                        }
                        // Display OK message
                        Toast.makeText(ReferralsActivity.this, jsonResponse.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Inform the user about the error.
                    Toast.makeText(ReferralsActivity.this, getString(R.string.sign_in_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Show a progress dialog to indicate that loading is in progress.
        showLoadingDialog(getString(R.string.loading_request_preferral));

        // Build the request json
        JSONObject params = new JSONObject();
        try {
            params.put("referral_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Performing request to API
        JsonObjectRequest req = new JsonObjectRequest(ReferralsActivity.this, Request.Method.POST,
                ApiConfig.API_URL + "wscustomer/newpreferral", null, params, responseListener, errorListener);

        // Add request to the queue.
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    // Update UI
    private void showReferrals(JSONArray array) {

        // Header view count (result not used)
        referralsGrid.getHeaderViewCount();

        // Prepared the array of referrals to show
        referrals = new ArrayList<Referral>();

        // Conditions container whose button gets the listener
        View conditionsView;

        // A null or empty array shows the tutorial and the empty conditions block instead of the
        // grid.
        if (array != null && array.length() != 0) {

            // Show gridview
            referralsGrid.setVisibility(View.VISIBLE);
            // Hide tutorial
            findViewById(R.id.layout_referrals_empty).setVisibility(View.GONE);
            // Showing YouTubeVideo
            try {
                // A failure while building the video is ignored so the referral list still
                // renders.
                openVideo();
            } catch (Exception e) {
            }
            // Show or hide how works box
            if (howWorksVisible) {
                findViewById(R.id.layout_referrals_how_works).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_referrals_how_works).setVisibility(View.GONE);
            }
            // Loop to transform the json array into the list of referrals
            for (int i = 0; i < array.length(); i++) {
                // Elements are converted in server order. optJSONObject gives null for an element
                // that is not an object, and that null is what generateReferral receives.
                referrals.add(Referral.generateReferral(array.optJSONObject(i)));
            }

            // Use referrals conditions and hide empty conditions
            conditionsView = findViewById(R.id.referrals_conditions);
            findViewById(R.id.referrals_empty_conditions).setVisibility(View.GONE);
        } else {
            // Show tutorial
            showTutorial();

            // Use empty conditions and hide referrals conditions
            conditionsView = findViewById(R.id.referrals_empty_conditions);
            findViewById(R.id.referrals_conditions).setVisibility(View.GONE);

        }

        // Showing conditions
        conditionsView.setVisibility(View.VISIBLE);
        conditionsView.findViewById(R.id.tv_footer_button_conditions_referrals).setOnClickListener(new View.OnClickListener() {
            // The listener goes on whichever conditions block was kept visible above.
            @Override
            public void onClick(View view) {
                // Get the url using current language
                String url = StaticWebURL.getURL(StaticWebURL.TYPE_REFERRAL, new PreferencesHelper(ReferralsActivity.this).getUserLang());
                // The page is chosen by the fixed index and the user's language setting.
                openStaticWeb(getString(R.string.referrals_title), url);
            }
        });

        // Set class adapater to show referrals
        adapter = new ReferralsAdapter(ReferralsActivity.this, referrals);
        // A new adapter replaces the old one on every response, so the grid reflects only the
        // latest list.
        referralsGrid.setAdapter(adapter);
        referralsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The display name is the first name plus the upper-cased initial of the last name,
            // e.g. "Ana" and "lopez" give "Ana L.". This expects a non-empty last name for
            // substring(0, 1).
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                // Show animation
                Animation zoomAnim = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.referral_clicked_anim);
                view.findViewById(R.id.layout_row_image_referral).startAnimation(zoomAnim);
                // Last referral clcked
                lastSelectedItem = pos;
                // Name of the selected referral
                String name = referrals.get(pos).getFirstName() + " " + referrals.get(pos).getLastName().substring(0, 1).toUpperCase() + ".";
                // Check if selected referral can be ask for preferral
                switch (preferral.getState()) {
                    // A new request can be made only when there is no current relation, and only
                    // to a referral who is available and has orders. The other states just explain
                    // why not.
                    case Preferral.STATE_NONE:
                        // Have no favourite preferral
                        if (referrals.get(pos).isAvailable() && referrals.get(pos).isHasOrders()) {
                            // Can ask
                            // Shoe sure dialog box
                            FragmentManager fm = getSupportFragmentManager();
                            // Names go through replaceAll, so '$' and '\' in a name are read as
                            // replacement syntax.
                            String title = getString(R.string.preferral_sure_invite_title).replaceAll("DNAME", name);
                            String text = getString(R.string.preferral_sure_invite_text).replaceAll("DNAME", name);
                            // Code 0 makes OnAreYouSureResponse request a preferral for
                            // referrals.get(lastSelectedItem), looked up against the list that is
                            // current when the user confirms.
                            AreYouSureDialog dialog = AreYouSureDialog.newInstance(title, text, 0);
                            dialog.show(fm, "fragment_Areyousure");
                        } else if (!referrals.get(pos).isAvailable()) {
                            // Error mesaje for banned referral
                            Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_blocked).replaceAll("DNAME", name), Toast.LENGTH_LONG).show();
                        } else {
                            // Error mesaje for referral with no validated order
                            Toast.makeText(ReferralsActivity.this, getString(R.string.referral_error_has_no_order).replaceAll("DNAME", name), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case Preferral.STATE_BINDED:
                        // Binded alert with accept reaptible message
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        // Shows the unbind date as day/month/year, formatted with the device's
                        // default locale.
                        String message = getString(R.string.referral_error_binded).replaceAll("DDATE", df.format(preferral.getUnbindDate()));
                        Toast.makeText(ReferralsActivity.this, message, Toast.LENGTH_LONG).show();
                        break;
                    case Preferral.STATE_PENDING_REQUEST:
                        // Pending request prevent any other action
                        message = getString(R.string.referral_error_pending_request).replaceAll("DNAME", name);
                        Toast.makeText(ReferralsActivity.this, message, Toast.LENGTH_LONG).show();
                        break;
                    case Preferral.STATE_PENDING_ACCEPT:
                        // Pending accept alert with accept reaptible message
                        message = getString(R.string.referral_error_pending_accept).replaceAll("DNAME", name);
                        Toast.makeText(ReferralsActivity.this, message, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    // Preferral box visual
    private void showPreferral(JSONObject data, int state) {
        // Prepare the model
        preferral = Preferral.generatePreferral(data, state);
        // This reads adapter, so showReferrals must run first; every response handler calls it
        // before this method. The card is hidden only when there is no preferral relation (state
        // 0) and the referral list is empty. State 0 with referrals still shows the card in its
        // empty form.
        if (state != Preferral.STATE_NONE || adapter.getCount() != 0) {
            if (canInvite){
                // With invites allowed, state 1 picks the "one" texts and every other state the
                // "zero" texts. Without invites, the no-order texts apply in every state.
                if (state == Preferral.STATE_BINDED){
                    ((TextView) findViewById(R.id.tv_referrals_subtitle_empty)).setText(Html.fromHtml(getString(R.string.referrals_subtitle_empty_one)));
                    ((TextView) findViewById(R.id.tv_referrals_title_empty)).setText(Html.fromHtml(getString(R.string.referrals_title_empty_one)));
                }
                else{
                    ((TextView) findViewById(R.id.tv_referrals_subtitle_empty)).setText(Html.fromHtml(getString(R.string.referrals_subtitle_empty_zero)));
                    ((TextView) findViewById(R.id.tv_referrals_title_empty)).setText(Html.fromHtml(getString(R.string.referrals_title_empty_zero)));
                }
            }
            else{
                ((TextView) findViewById(R.id.tv_referrals_subtitle_empty)).setText(Html.fromHtml(getString(R.string.referrals_subtitle_empty_no_order)));
                ((TextView) findViewById(R.id.tv_referrals_title_empty)).setText(Html.fromHtml(getString(R.string.referrals_title_empty_no_order)));
            }
            // Set card view visible
            findViewById(R.id.card_preferral).setVisibility(View.VISIBLE);
            // Preferral profile icon and image links
            TextView profileTextView = (TextView) findViewById(R.id.tv_preferral_initial);
            CircularNetworkImageView profileImageEmpty = (CircularNetworkImageView) findViewById(R.id.img_preferral);
            // Check if customer has image
            if (preferral.getProfileImage() != null && !preferral.getProfileImage().matches("") && !preferral.getProfileImage().matches("null")) {
                // Hide character
                profileTextView.setVisibility(View.GONE);
                profileImageEmpty.setVisibility(View.VISIBLE);
                // Load profile picture
                profileImageEmpty.setImageUrl(preferral.getProfileImage(), VolleySingleton.getInstance(this).getImageLoader());
            } else {
                if (preferral.getName() != null) {
                    // Hide network image
                    profileTextView.setVisibility(View.VISIBLE);
                    profileImageEmpty.setVisibility(View.GONE);
                    // Customer has name but not picture
                    // Set the first name character
                    profileTextView.setText(preferral.getName().substring(0, 1).toUpperCase());
                    // Now take the background and change its color
                    GradientDrawable bgShape = (GradientDrawable) profileTextView.getBackground().mutate();
                    // mutate() gives this view its own drawable state, so changing the colour does
                    // not recolour other views that share the same background resource.
                    bgShape.setColor(ReferralsAdapter.generateRandomColor(preferral.getCustomerId(), preferral.getName(), preferral.getLastName()));
                    bgShape.invalidateSelf();
                } else {
                    // Hide character
                    profileTextView.setVisibility(View.GONE);
                    // Clear the network image and load the empty profile picture
                    profileImageEmpty.setImageUrl(null, VolleySingleton.getInstance(this).getImageLoader());
                    profileImageEmpty.setImageResource(R.drawable.sin_preferido);
                    profileImageEmpty.setVisibility(View.VISIBLE);
                }
            }
            // How works listener
            findViewById(R.id.tv_preferral_how_works_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show how works instructions
                    howWorksVisible = true;
                    // Fade-in animation
                    Animation animFadeIn = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.cart_alpha_in);
                    findViewById(R.id.layout_referrals_how_works).setAnimation(animFadeIn);
                    findViewById(R.id.layout_referrals_how_works).setVisibility(View.VISIBLE);
                    // The player is used only when set; the panel opens either way.
                    if (youTubePlayer != null) {
                        youTubePlayer.loadVideo(videoId);
                    }
                }
            });
            // How works listener
            findViewById(R.id.tv_preferral_how_works_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide how works instructions
                    howWorksVisible = false;
                    // Fade-out animation
                    Animation animFadeOut = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.cart_alpha_out);
                    findViewById(R.id.layout_referrals_how_works).setAnimation(animFadeOut);
                    findViewById(R.id.layout_referrals_how_works).setVisibility(View.GONE);
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                }
            });
            // Get the name string to adapt the texts
            String name = "-";
            // "-" is used when either name is missing, so texts with DNAME still read.
            if (preferral != null && preferral.getName() != null && preferral.getLastName() != null) {
                name = preferral.getName() + " " + preferral.getLastName().substring(0, 1).toUpperCase() + ".";
            }

            // Check state to set the correct corresponding view
            switch (state) {
                // preferrerRebate is set only by loadReferrals; the other handlers keep the value
                // from the last full load.
                case Preferral.STATE_NONE:
                    // ********************* EMPTY *********************
                    // Show working description
                    findViewById(R.id.tv_preferral_description).setVisibility(View.VISIBLE);
                    // Show how works button
                    findViewById(R.id.tv_preferral_how_works_open).setVisibility(View.VISIBLE);
                    // Hide binded layout
                    findViewById(R.id.layout_preferral_binded).setVisibility(View.GONE);
                    // Set description text and hide button layout
                    String description_text = getString(R.string.preferrals_empty_description).replaceAll("DDISCOUNT", preferrerRebate);
                    ((TextView) findViewById(R.id.tv_preferral_description)).setText(Html.fromHtml(description_text));
                    findViewById(R.id.layout_preferral_buttons).setVisibility(View.GONE);
                    break;
                case Preferral.STATE_BINDED:
                    // ********************* BINDED *********************
                    // Hide how works button
                    findViewById(R.id.tv_preferral_how_works_open).setVisibility(View.GONE);
                    // Hide description text
                    findViewById(R.id.tv_preferral_description).setVisibility(View.GONE);
                    // Show binded layout and hide button layout
                    findViewById(R.id.layout_preferral_binded).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_preferral_buttons).setVisibility(View.GONE);
                    // Set preferral title
                    ((TextView) findViewById(R.id.tv_preferral_title)).setText(getString(R.string.my_preferral));
                    ((TextView) findViewById(R.id.tv_preferral_title)).setTypeface(FontCache.get("helvetica_neue_medium.otf", this), Typeface.NORMAL);
                    // Set preferral BINDED name
                    ((TextView) findViewById(R.id.tv_preferral_name)).setText(preferral.getName() + " " + preferral.getLastName());
                    ((TextView) findViewById(R.id.tv_preferral_name)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
                    // Set preferral binded date
                    if (preferral.getBindDate() != null) {
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        ((TextView) findViewById(R.id.tv_preferral_date)).setText(getString(R.string.my_preferral_date) + " " + df.format(preferral.getBindDate()));
                        ((TextView) findViewById(R.id.tv_preferral_date)).setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
                    } else {
                        // Hide extra date text
                        findViewById(R.id.tv_preferral_date).setVisibility(View.GONE);
                    }
                    // Button state (check unbind lock date and show button image)
                    if (preferral.isUnbindLock()) {
                        // Locked background
                        findViewById(R.id.layout_preferral_button_unbind).setBackgroundResource(R.drawable.desenlazar_preferido_off);
                        // While unbinding is locked, the button only says until when; no dialog
                        // opens.
                        findViewById(R.id.layout_preferral_button_unbind).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                                Toast.makeText(ReferralsActivity.this, getString(R.string.unbind_preferral_locked).replaceAll("DDATE", df.format(preferral.getUnbindDate())), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Unlocked background
                        findViewById(R.id.layout_preferral_button_unbind).setBackgroundResource(R.drawable.desenlazar_preferido_on);
                        // Set button listener
                        final String lbl = name;
                        // name is reassigned above, so it is not effectively final. A final copy
                        // is needed for the anonymous listener to capture it.
                        findViewById(R.id.layout_preferral_button_unbind).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shoe sure dialog box
                                FragmentManager fm = getSupportFragmentManager();
                                String title = getString(R.string.preferral_sure_unbind_title).replaceAll("DNAME", lbl);
                                String text = getString(R.string.preferral_sure_unbind_text).replaceAll("DNAME", lbl);
                                // Code 1 makes the confirmation call unbindPeferral with the
                                // preferral's bind id.
                                AreYouSureDialog dialog = AreYouSureDialog.newInstance(title, text, 1);
                                dialog.show(fm, "fragment_Areyousure");
                            }
                        });
                    }
                    break;
                case Preferral.STATE_PENDING_REQUEST:
                    // ********************* PENDING REQUEST *********************
                    // Show working description
                    findViewById(R.id.tv_preferral_description).setVisibility(View.VISIBLE);
                    // Hide how works button
                    findViewById(R.id.tv_preferral_how_works_open).setVisibility(View.GONE);
                    // Hide binded layout
                    findViewById(R.id.layout_preferral_binded).setVisibility(View.GONE);
                    // Set description text and show button layout
                    String description_request_text = getString(R.string.preferrals_request_description).replaceAll("DNAME", name);
                    ((TextView) findViewById(R.id.tv_preferral_description)).setText(Html.fromHtml(description_request_text));
                    // Show button layout
                    // Button single for cancel (a)
                    findViewById(R.id.layout_preferral_buttons).setVisibility(View.VISIBLE);
                    // Listeners are attached again on every call; setOnClickListener replaces the
                    // previous one, so they do not pile up.
                    findViewById(R.id.tv_preferral_button_a).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_preferral_button_a)).setText(getString(R.string.preferrals_button_cancel_request));
                    // Set button listener
                    final String lbl = name;
                    findViewById(R.id.tv_preferral_button_a).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shoe sure dialog box
                            FragmentManager fm = getSupportFragmentManager();
                            String title = getString(R.string.preferral_sure_cancel_request_title).replaceAll("DNAME", lbl);
                            String text = getString(R.string.preferral_sure_cancel_request_text).replaceAll("DNAME", lbl);
                            // Code 3 sends the cancel with the customer id as "referral_id".
                            AreYouSureDialog dialog = AreYouSureDialog.newInstance(title, text, 3);
                            dialog.show(fm, "fragment_Areyousure");
                        }
                    });
                    // Hide button B
                    findViewById(R.id.tv_preferral_button_b).setVisibility(View.GONE);
                    break;
                case Preferral.STATE_PENDING_ACCEPT:
                    // ********************* PENDING ACCEPT *********************
                    // Show working description
                    findViewById(R.id.tv_preferral_description).setVisibility(View.VISIBLE);
                    // Hide how works button
                    findViewById(R.id.tv_preferral_how_works_open).setVisibility(View.GONE);
                    // Hide binded layout
                    findViewById(R.id.layout_preferral_binded).setVisibility(View.GONE);
                    // Set description text and show button layout
                    String description_accept_text = getString(R.string.preferrals_accept_description).replaceAll("DDISCOUNT", preferrerRebate).replaceAll("DNAME", name);
                    ((TextView) findViewById(R.id.tv_preferral_description)).setText(Html.fromHtml(description_accept_text));
                    // Show button layout
                    // Button A (left) for cancel
                    findViewById(R.id.layout_preferral_buttons).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_preferral_button_a).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_preferral_button_a)).setText(getString(R.string.preferrals_button_cancel));
                    // Set button listener
                    final String labelName = name;
                    findViewById(R.id.tv_preferral_button_a).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shoe sure dialog box
                            FragmentManager fm = getSupportFragmentManager();
                            String title = getString(R.string.preferral_sure_cancel_invite_title).replaceAll("DNAME", labelName);
                            String text = getString(R.string.preferral_sure_cancel_invite_text).replaceAll("DNAME", labelName);
                            // Code 2 sends the cancel with the customer id as "referrer_id".
                            AreYouSureDialog dialog = AreYouSureDialog.newInstance(title, text, 2);
                            dialog.show(fm, "fragment_Areyousure");
                        }
                    });
                    // Button B (Right) for accept
                    findViewById(R.id.tv_preferral_button_b).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_preferral_button_b)).setText(getString(R.string.preferrals_button_accept));
                    // Set button listener
                    findViewById(R.id.tv_preferral_button_b).setOnClickListener(new View.OnClickListener() {
                        // The customer id is read from preferral at click time, so it comes from
                        // the card of the latest response.
                        @Override
                        public void onClick(View v) {
                            // Accept request peferral
                            acceptRequestPeferral(preferral.getCustomerId());
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Hide card view
            findViewById(R.id.card_preferral).setVisibility(View.GONE);
            // Set title preferral empty
            if (canInvite) {
                ((TextView) findViewById(R.id.tv_referrals_subtitle_empty)).setText(Html.fromHtml(getString(R.string.referrals_subtitle_empty_zero)));
                ((TextView) findViewById(R.id.tv_referrals_title_empty)).setText(Html.fromHtml(getString(R.string.referrals_title_empty_zero)));
            } else {
                ((TextView) findViewById(R.id.tv_referrals_subtitle_empty)).setText(Html.fromHtml(getString(R.string.referrals_subtitle_empty_no_order)));
                ((TextView) findViewById(R.id.tv_referrals_title_empty)).setText(Html.fromHtml(getString(R.string.referrals_title_empty_no_order)));
            }
        }
    }

    // Showing youtube video
    private void openVideo() {
        // Width and height of webview depending on screen resolution
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is taken in dp rather than pixels because the iframe is sized inside a WebView. 32
        // dp is taken off the width, and the height keeps a 1.33 ratio. Example: 1080 px at
        // density 3.0 is 360 dp, so w = 328 and h = (int)(328 / 1.33) = 246.
        int screenW = (int) ((metrics.widthPixels / metrics.density));
        int w = screenW - 32;
        int h = (int) (w / 1.33);
        String row = "<iframe width=\"DW\" height=\"DH\" src=\"DVIDEO\" frameborder=\"0\" allowfullscreen></iframe>";
        String source = "<html><body>DSOURCE</body></html>";
        String video = getString(R.string.referrals_id_video);
        // replaceAll treats its first argument as a regex and reads '$' and '\' in the replacement
        // as group references and escapes, so the inserted values must not contain them.
        row = row.replaceAll("DW", "" + w);
        row = row.replaceAll("DH", "" + h);
        row = row.replaceAll("DVIDEO", "https://www.youtube.com/embed/" + video);
        source = source.replaceAll("DSOURCE", row);

        WebView wv = (WebView) findViewById(R.id.youtube_referrals_webView);
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        // The embedded YouTube iframe needs JavaScript to play.
        wv.getSettings().setJavaScriptEnabled(true);
        // The page has no base URL, so the iframe source must be absolute, as built above.
        wv.loadData(source, "text/html", "utf-8");
    }

    // Showing tutorial behaviour
    private void showTutorial() {
        // Show tutorial
        findViewById(R.id.layout_referrals_empty).setVisibility(View.VISIBLE);
        // Hide referrals list
        referralsGrid.setVisibility(View.GONE);
        // Showing YouTubeVideo
        try {
            openVideo();
        } catch (Exception e) {
        }
        // Set the description text and replacements
        ((TextView) findViewById(R.id.tv_referrals_discount_a)).setText(Html.fromHtml(getString(R.string.referrals_text_discount_a)));
        ((TextView) findViewById(R.id.tv_referrals_discount_b)).setText(Html.fromHtml(getString(R.string.referrals_text_discount_b)));
        ((TextView) findViewById(R.id.tv_referrals_discount_c)).setText(Html.fromHtml(getString(R.string.referrals_text_discount_c)));
    }

    // ------------------ Are you sure dialog
    @Override
    public void OnAreYouSureResponse(boolean response, int dialogCode) {
        // Dialog codes pair with the buttons that open them: 0 from a referral cell, 1 from the
        // unbind button of a bound preferral, 2 from button A in the pending-accept state, and 3
        // from button A in the pending-request state. A negative answer does nothing.
        if (dialogCode == 0 && response) {
            // Request peferral
            requestPeferral(referrals.get(lastSelectedItem).getId());
        }
        if (dialogCode == 1 && response) {
            // Unbind peferral
            unbindPeferral(preferral.getBindId());
        }
        // Code 2 comes from the pending-accept card, so the customer id is sent as "referrer_id".
        // Code 3 below comes from the pending-request card and sends it as "referral_id".
        if (dialogCode == 2 && response) {
            // Cancel request / accept
            cancelRequestPeferral(preferral.getCustomerId(), true);
        }
        if (dialogCode == 3 && response) {
            // Cancel request / accept
            cancelRequestPeferral(preferral.getCustomerId(), false);
        }
    }

    // On start
    // Register receivers
    @Override
    public void onStart() {
        super.onStart();
        // Static flag readable by other classes; it is true only between onStart and onStop of
        // this screen.
        active = true;
        // Registered only between onStart and onStop, so broadcasts sent while the screen is
        // stopped are not received. The action string has to match the sender's exactly.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.symerix.broadcast.REFERRALS"));
    }

    // On stop
    // Unregister receivers
    @Override
    public void onStop() {
        // Unregisters the same receiver instance that onStart registered, keeping the two calls
        // paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
        active = false;
    }

    // Display loading
    void showLoadingDialog(String message) {
        // Each call builds a new dialog and overwrites mDialog, so the handlers can only dismiss
        // the most recently shown one.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(message);
        // Cancelling the loading dialog with back closes the whole screen, not just the dialog.
        // The request in flight is not cancelled here.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            }
        });
        mDialog.show();
    }

    // Override back button press
    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then closes the how-works panel if it is shown, and only
        // then leaves the screen.
        if (fullscreen) {
            // Leave fullscreen, but dont leave activity yet
            youTubePlayer.setFullscreen(false);
        } else {
            // check if we need to close youtube view
            if (youTubePlayer != null) {
                if (findViewById(R.id.layout_referrals_how_works).getVisibility() == View.VISIBLE) {
                    // hide how works instructions
                    howWorksVisible = false;
                    // Fade-out animation
                    Animation animFadeOut = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.cart_alpha_out);
                    findViewById(R.id.layout_referrals_how_works).setAnimation(animFadeOut);
                    findViewById(R.id.layout_referrals_how_works).setVisibility(View.GONE);
                    if (youTubePlayer.isPlaying()) {
                        youTubePlayer.pause();
                    }
                    // Returning here keeps the screen open; only the panel closes.
                    return;
                }
            } else {
                super.onBackPressed();
            }

            // When this screen is the task root, the main screen is started first so that leaving
            // does not exit the app.
            if (isLastStack()) {
                Intent intent = new Intent().setClass(ReferralsActivity.this, MainBottomNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }

    }

}
