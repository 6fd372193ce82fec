/*
 * Shows a product passed in the launching intent, collects an attribute choice, per-criterion
 * ratings, a comment and terms acceptance, and posts them as JSON to the review endpoint. onCreate
 * binds the views and reads the "data" extra, then showData fills the screen and wires the send
 * button. The send button checks the terms box before sendReview builds the body and queues a
 * Volley request tagged SEND_REVIEW. The success and error listeners close the loading dialog
 * stored in mDialog, then either show a confirmation dialog that ends the activity with RESULT_OK
 * or show a message. Back and the toolbar home button end the activity with RESULT_CANCELED.
 */
package com.symerix.catalog.products.product;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.reviews.AttToReview;
import com.symerix.utils.reviews.DataToReview;
import com.symerix.utils.reviews.LayoutEditableReviews;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Activity for writing and sending a product review
 */
public class ReviewProductActivity extends BaseSymerixActivity {
    private TextView productTitle;
    private NetworkImageView imgProduct;
    private TextView tvCharCounter;
    private TextView tvSetReview;
    private EditText etComment;
    private LayoutEditableReviews layoutEditableReviews;

    private LinearLayout layoutAttributes;
    private TextView tvAttributesTitle;
    private Spinner spinnerAttributes;

    private CheckBox cbTerms;
    /**
     * Set only in onCreate from the "data" extra and read by showData, sendReview's success
     * listener and the analytics calls, so it stays null when the activity starts without extras.
     */
    private DataToReview dataToReview;
    /**
     * Progress dialog of the latest send, replaced on each showLoadingDialog call and dismissed by
     * whichever path ends the send.
     */
    private ProgressDialog mDialog;

    /**
     * Caps the comment through a LengthFilter and seeds the remaining-characters counter, so the
     * counter runs from 11700 down to 0 and never goes negative.
     */
    private static final int MAX_NUMBER_OF_CHARACTERS=11700;

    /**
     * Requires dataToReview to be set and every view field to be bound, so onCreate calls it only
     * after the findViewById lookups and only when extras exist.
     */
    private void showData(){
        //Image
        imgProduct.setImageUrl(dataToReview.getProduct().getImage(), VolleySingleton.getInstance(this).getImageLoader());
        // Shown while the image loads and if the load fails.
        imgProduct.setDefaultImageResId(R.drawable.loading_img);
        imgProduct.setErrorImageResId(R.drawable.loading_img_error);
        //Title
        productTitle.setTypeface(FontCache.get("opensans_regular.ttf", this), Typeface.NORMAL);
        productTitle.setText(dataToReview.getProduct().getName()+" "+dataToReview.getProduct().getPresentation());
        //Attributes
        ArrayList<AttToReview> listAttributes=dataToReview.getAttributes();
        // The attribute section is made visible only for a non-empty list; otherwise its
        // visibility stays as the layout defines it and the spinner gets no adapter.
        if (listAttributes!=null && listAttributes.size()>0){
            layoutAttributes.setVisibility(View.VISIBLE);
            // The section title comes from the first attribute; a null, empty or literal "null"
            // title hides the section, but the adapter is still installed, so sendReview still
            // reads a selected attribute.
            String attributesTitle=(dataToReview.getAttributes().get(0)).getTitle();
            if (attributesTitle!=null && !attributesTitle.matches("") && !attributesTitle.matches("null"))
                tvAttributesTitle.setText(attributesTitle+":");
            else
                layoutAttributes.setVisibility(View.GONE);
            // Each row is inflated from spinnerrow_pink and its text comes from
            // AttToReview.toString(); the cast in getView requires that layout's root to be a
            // TextView.
            ArrayAdapter<AttToReview> adapterE=new ArrayAdapter<AttToReview>(this,R.layout.spinnerrow_pink, R.id.tv_spinner, dataToReview.getAttributes()){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView)v).setTypeface(FontCache.get("helvetica_neue_medium.otf", ReviewProductActivity.this), Typeface.NORMAL);
                    return v;
                }
            };
            // Open-list rows use a separate layout, and the font override above applies only to
            // the closed spinner view.
            adapterE.setDropDownViewResource(R.layout.spinnerrow_drop_black);
            spinnerAttributes.setAdapter(adapterE);

            // With a single attribute the spinner is locked on it, and that one item is what
            // sendReview sends.
            if (dataToReview.getAttributes().size()==1){
                spinnerAttributes.setBackgroundResource(R.color.White);
                spinnerAttributes.setClickable(false);
                spinnerAttributes.setEnabled(false);
            }
        }

        TextView tvReviewComments=(TextView) findViewById(R.id.tv_review_comment_title);
        tvReviewComments.setTypeface(FontCache.get("opensans_semibold.ttf",this), Typeface.NORMAL);
        //Selections
        layoutEditableReviews.inflateReviews(dataToReview.getCriterias());


        tvSetReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the terms box checked nothing is sent; the toast explains why and the
                // page scrolls down.
                if (!cbTerms.isChecked()){
                    Toast.makeText(ReviewProductActivity.this, getString(R.string.customer_reviews_error_terms), Toast.LENGTH_SHORT).show();
                    ScrollView scroll_all=(ScrollView) findViewById(R.id.scroll_review_product);
                    scroll_all.scrollTo(0,scroll_all.getBottom());
                }
                else
                    sendReview();
            }
        });
    }

    private void showError(String msg){
        Toast.makeText(ReviewProductActivity.this,msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels any earlier send, shows the loading dialog, hides the keyboard, then builds the body
     * and queues the request; the dialog stays up until a listener or the catch below closes it.
     */
    void sendReview(){
        // Drops any still-queued send with the same tag, so only one review request is in flight.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("SEND_REVIEW");
        showLoadingDialog(getString(R.string.product_sending_review));
        InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        String urlRequest=ApiConfig.API_URL + "wsreviews/addreview";

        JSONObject jsonRequest=new JSONObject();
        JSONArray jsonCriterias;
        // Any exception while building the body aborts before queuing; an empty attribute list
        // leaves no selected item, so getId throws and the generic error is shown.
        try {
            String comment=etComment.getText().toString();
            AttToReview selectedAtt=(AttToReview)spinnerAttributes.getSelectedItem();
            jsonCriterias=layoutEditableReviews.getSelections();
            jsonRequest.put("comment",comment);
            jsonRequest.put("attribute_id",selectedAtt.getId());
            jsonRequest.put("criteria",jsonCriterias);

        } catch (Exception e){
            showError(getString(R.string.comm_generic_error));
            if (mDialog !=null && mDialog.isShowing())
                mDialog.dismiss();
            return;
        }
        // The listeners run on delivery of the response; the body holds comment, attribute_id and
        // the criteria array.
        Request<JSONObject> request=new JsonObjectRequest(this,Request.Method.POST, urlRequest,null,jsonRequest,successListener,errorListener);
        // The tag lets both the cancelAll above and the loading dialog's cancel listener remove
        // this request.
        request.setTag("SEND_REVIEW");
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Expects a "result" object whose boolean "error" decides success and whose "description"
     * holds the server's message.
     */
    private final Response.Listener<JSONObject> successListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (mDialog!=null && mDialog.isShowing())
                mDialog.dismiss();
            //Show results
            try {
                // A missing "result" makes optJSONObject return null, and the resulting exception
                // lands in the outer catch as an unexpected error.
                if (!response.optJSONObject("result").optBoolean("error")){//Sent:
                    try {
                        // Success analytics get the product id and the mean of the chosen ratings;
                        // analytics exceptions are ignored.
                        FacebookAnalyticsSingleton.getInstance(ReviewProductActivity.this).eventReviewSend(dataToReview.getProduct().getId(),layoutEditableReviews.calculateSelectionMean(),true);
                    } catch (Exception ignored){}
                    //Dialog
                    FragmentManager fm = getSupportFragmentManager();
                    ProductReviewedOkDialog dialog  = new ProductReviewedOkDialog();
                    // Not cancelable, so the activity can only be left through the dialog's
                    // button, which returns RESULT_OK.
                    dialog.setCancelable(false);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK,returnIntent);
                            finish();
                            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                        }
                    });
                    dialog.show(fm, "fragment_ProductReviewedOkDialog");
                    // Returning here keeps the failure analytics below from also running for a
                    // successful send.
                    return;
                }
                else //SHOW ERROR
                    showError(response.optJSONObject("result").optString("description"));
            } catch (Exception e){
                showError(getString(R.string.comm_unexpected_error));
                // Parse failures return before the analytics call, so they are not recorded as a
                // failed send.
                return;
            }
            // Reached only when the server answered with error set to true.
            try {
                FacebookAnalyticsSingleton.getInstance(ReviewProductActivity.this).eventReviewSend(dataToReview.getProduct().getId(),layoutEditableReviews.calculateSelectionMean(),false);
            } catch (Exception ignored){}
        }
    };

    private final Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network and HTTP failures close the loading dialog and show one generic message,
            // whatever the cause.
            if (mDialog !=null && mDialog.isShowing())
                mDialog.dismiss();
            showError(getString(R.string.comm_generic_error));
        }
    };

    /**
     * Leaves with RESULT_CANCELED and the reverse slide animation, the same as the toolbar home
     * button.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_product);

        //************* SETTING TOOLBAR ****************
        toolbar =  (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.product_review_title));
        //TITLE
        imgProduct=(NetworkImageView) findViewById(R.id.img_review_product);
        productTitle=(TextView) findViewById(R.id.tv_review_product_title);
        //COMMENT SELECTED
        tvCharCounter=(TextView)findViewById(R.id.tv_review_comment_chars_left);
        tvCharCounter.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        // The counter starts full because the comment box starts empty.
        tvCharCounter.setText(String.valueOf(MAX_NUMBER_OF_CHARACTERS));
        etComment=(EditText)findViewById(R.id.et_review_comment);
        etComment.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        etComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NUMBER_OF_CHARACTERS) });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left, e.g. 300 typed characters leaves 11400.
                tvCharCounter.setText(String.valueOf(MAX_NUMBER_OF_CHARACTERS-etComment.length()));
            }
        });
        //ATT LAYOUT
        layoutAttributes=(LinearLayout)findViewById(R.id.layout_product_review_attribute);
        tvAttributesTitle=(TextView)findViewById(R.id.tv_product_review_attribute);
        spinnerAttributes=(Spinner) findViewById(R.id.spinner_product_review_attribute);
        //SELECTIONS REVIEW
        layoutEditableReviews=(LayoutEditableReviews)findViewById(R.id.layout_product_editable_reviews);
        //SEND REVIEW
        tvSetReview=(TextView)findViewById(R.id.tv_set_product_review);
        tvSetReview.setTypeface(FontCache.get("helvetica_neue_bold.otf", this), Typeface.NORMAL);
        //TERMS & CONDITION CHECKBOX
        cbTerms=(CheckBox)findViewById(R.id.cb_product_review_terms);
        TextView tvTerms=(TextView)findViewById(R.id.tv_product_review_terms);
        // Opens the review terms page in the user's language through StaticWebActivity, passing
        // its url and title in the extras.
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper preferencesHelper = new PreferencesHelper(ReviewProductActivity.this);
                Intent newIntent = new Intent().setClass(ReviewProductActivity.this, StaticWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", StaticWebURL.getURL(StaticWebURL.TYPE_REVIEW_TERMS,preferencesHelper.getUserLang()));
                bundle.putString("title", getString(R.string.customer_reviews_terms_title));
                newIntent.putExtras(bundle);
                startActivity(newIntent);
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        // Extras are read and the views filled on every creation, since neither is kept in the saved state.
        if (getIntent() != null) {
            //Get data to show
            Bundle extras=getIntent().getExtras();
            // Without extras dataToReview stays null and showData is skipped, so the screen keeps
            // its layout defaults.
            if (extras!=null){
                dataToReview=(DataToReview) extras.getSerializable("data");
                showData();
            }
        }
        try {
            // Records the visit; any exception, including one from a null dataToReview, is
            // swallowed.
            FacebookAnalyticsSingleton.getInstance(ReviewProductActivity.this).eventReviewNavigation(dataToReview.getProduct().getId());
        } catch (Exception ignored){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The cart and chat actions are hidden on this screen.
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        menuItem.setVisible(false);
        MenuItem chatItem = menu.findItem(R.id.action_chat);
        chatItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow cancels the review the same way as the back button.
        if (id == android.R.id.home){
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    //Dialogs
    void showLoadingDialog(String msg){
        mDialog = new ProgressDialog(ReviewProductActivity.this);
        mDialog.setMessage(msg);
        // Cancelling the dialog cancels every SEND_REVIEW request, so no listener fires for a send
        // the user abandoned.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VolleySingleton.getInstance(ReviewProductActivity.this).getRequestQueue().cancelAll("SEND_REVIEW");
            }
        });
        mDialog.show();
    }

}
