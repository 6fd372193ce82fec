/*
 * Shows a product passed in through the launching intent next to a form where the user reports a
 * lower price found elsewhere, and posts that form as JSON to the API's best price endpoint.
 * onCreate binds the widgets, reads the "product" and "icon" extras and calls showProduct to fill
 * the header. Tapping the send view runs sendBestPrice, which swaps the send view for a progress
 * bar, builds the payload from the five fields and queues a Volley POST. Both listeners restore
 * the send view and report the outcome with a toast. The info row opens a static web page chosen
 * by the stored user language.
 */
package com.symerix.catalog.products.product;

import com.symerix.config.ApiConfig;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.staticweb.StaticWebActivity;
import com.symerix.staticweb.StaticWebURL;
import com.symerix.utils.font.FontCache;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class BestPriceActivity extends BaseSymerixActivity {

    private ActionBar mActionBar;
    /**
     * Set only from the "product" extra in onCreate; showProduct and generateBestPricePayload
     * dereference it, so both need that extra to have been supplied.
     */
    private SimpleProduct product;
    /**
     * Image URL for the header icon, read from the "icon" extra and handed to imgIcon's loader.
     */
    private String bestPriceIcon;

    private TextView tvProductTitle;
    private TextView tvProductManufacturer;
    private TextView tvProductPrice;
    private TextView tvTextA;
    private TextView tvTextB;
    private EditText etMail;
    private EditText etPhone;
    private EditText etUrl;
    private EditText etPrice;
    private EditText etUnits;
    private TextView tvInfo;
    private LinearLayout layoutInfo;
    private NetworkImageView imgProduct;
    private NetworkImageView imgIcon;
    private TextView tvSend;
    private ProgressBar pbSending;

    /**
     * Returns 0 when every check passes, otherwise a code from 1 to 5 for the first failing field,
     * checked in the order mail, phone, url, price, units.
     */
    private int checkForm()
    {
        if(etMail.getText()==null || etMail.getText().toString().contains("@"))
            return 1;
        else if(etPhone.getText()==null)
            return 2;
        else if(etUrl.getText()==null)
            return 3;
        else if(etPrice.getText()==null)
            return 4;
        else if(etUnits.getText()==null)
            return 5;

        return 0;
    }

    private JSONObject generateBestPricePayload()
    {
        // Every form value is sent as the raw typed string, so price and units are not converted
        // to numbers here.
        JSONObject pld = new JSONObject();
        try {
            pld.put("pid",product.getId());
            pld.put("email",etMail.getText().toString());
            pld.put("telephone",etPhone.getText().toString());
            pld.put("product_url",etUrl.getText().toString());
            pld.put("best_price_found",etPrice.getText().toString());
            pld.put("units",etUnits.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pld;
    }

    private void openStaticWeb(String name, String url)
    {
        // The page address and title travel to StaticWebActivity under the "url" and "title"
        // extras.
        Intent intent = new Intent().setClass(this, StaticWebActivity.class);
        Bundle pars = new Bundle();
        pars.putString("url",url);
        pars.putString("title",name);
        intent.putExtras(pars);
        startActivity(intent);
        // The horizontal fade used here is reversed by the _inv animations in onBackPressed and
        // the home button handler.
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    private void sendBestPrice()
    {
        // The send view stays hidden while the request is in flight so it cannot be tapped again;
        // both listeners make it visible again.
        pbSending.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);

        JSONObject payload = generateBestPricePayload();
        if(payload == null)
        {
            pbSending.setVisibility(View.GONE);
            tvSend.setVisibility(View.VISIBLE);
            return;
        }

        String bestPriceUrl = ApiConfig.API_URL + "wsproduct/bestprice";
        JsonObjectRequest bestPriceRequest = new JsonObjectRequest(this, Request.Method.POST, bestPriceUrl, null,
                payload, bestPriceSuccessListener, bestPriceErrorListener);
        // The request goes on the shared Volley queue, which delivers its result to one of the two
        // listeners below on the main thread.
        VolleySingleton.getInstance(this).getRequestQueue().add(bestPriceRequest);
    }

    private final Response.Listener<JSONObject> bestPriceSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbSending.setVisibility(View.GONE);
            tvSend.setVisibility(View.VISIBLE);

            try {
                // The server wraps its status in a "result" object with "error" and "description";
                // a reply without "result" makes optJSONObject return null, and the resulting
                // exception lands in the catch with the generic message.
                if (response.optJSONObject("result").optBoolean("error"))
                {
                    showError(response.optJSONObject("result").optString("description"));
                }else {
                    // optString returns an empty string for a missing key, so a success without a
                    // "response" text falls back to "OK!".
                    String text = response.optString("response");
                    if(text == null || text.isEmpty())
                    {
                        text = "OK!";
                    }
                    Toast.makeText(BestPriceActivity.this,text,Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    private final Response.ErrorListener bestPriceErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            pbSending.setVisibility(View.GONE);
            tvSend.setVisibility(View.VISIBLE);

            showError(getString(R.string.comm_generic_error));
        }
    };

    private void showError(String msg)
    {
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the header from product, which must already be set; for example a presentation of "20
     * tablets" gives "<capitalized name> - 20 tablets" as the title.
     */
    private void showProduct()
    {
        String name = product.getName();
        name = Capitalize.capitalize(name);
        // matches("") is true only for the empty string, so an empty presentation adds no " - "
        // suffix.
        if(product.getPresentation()!=null && !product.getPresentation().matches(""))
            name = name + " - " + product.getPresentation();

        // Set title
        tvProductTitle.setText(name);
        // Fonts are looked up in FontCache by their asset file name.
        tvProductTitle.setTypeface(FontCache.get("opensans_semibold.ttf",this), Typeface.NORMAL);

        // Set manufacturer
        tvProductManufacturer.setText(product.getManufacturerName());
        tvProductManufacturer.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

        // Set price
        tvProductPrice.setText(product.getPrice());
        tvProductPrice.setTypeface(FontCache.get("helvetica_neue_regular.otf", this), Typeface.NORMAL);

        tvTextA.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        tvTextB.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        tvInfo.setTypeface(FontCache.get("helvetica_neue_roman.otf",this), Typeface.NORMAL);

        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at tap time, so the user language in preferences is read when
                // the row is clicked, not when the screen opened.
                String url = StaticWebURL.getURL(StaticWebURL.TYPE_BEST_PRICE,new PreferencesHelper(BestPriceActivity.this).getUserLang());
                openStaticWeb(getString(R.string.company_option_best_price),url);
            }
        });

        // Both images load asynchronously through the shared ImageLoader of the Volley singleton.
        imgProduct.setImageUrl(product.getImage(),VolleySingleton.getInstance(this).getImageLoader());
        imgIcon.setImageUrl(bestPriceIcon,VolleySingleton.getInstance(this).getImageLoader());
    }

    @Override
    public void onBackPressed() {
        // Closes with the same reverse animation as the toolbar up button in
        // onOptionsItemSelected.
        this.finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_price);

        // Set up the action bar.
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so
        // mActionBar is non-null here.
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.best_price_title));

        // Link widgets
        tvProductTitle = (TextView) findViewById(R.id.tv_best_price_title);
        tvProductManufacturer = (TextView) findViewById(R.id.tv_best_price_manufacturer);
        tvProductPrice = (TextView) findViewById(R.id.tv_best_price_price);
        tvTextA = (TextView) findViewById(R.id.tv_best_price_text_a);
        tvTextB = (TextView) findViewById(R.id.tv_best_price_text_b);
        tvInfo = (TextView) findViewById(R.id.tv_best_price_info);
        layoutInfo = (LinearLayout) findViewById(R.id.layout_best_price_info);
        imgProduct = (NetworkImageView) findViewById(R.id.img_best_price_product);
        imgIcon = (NetworkImageView) findViewById(R.id.img_best_price_icon);
        etMail = (EditText) findViewById(R.id.et_best_price_email);
        etMail.setTypeface(FontCache.get("helvetica_neue_roman.otf",this), Typeface.NORMAL);
        etPhone = (EditText) findViewById(R.id.et_best_price_phone);
        etPhone.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        etUrl = (EditText) findViewById(R.id.et_best_price_url);
        etUrl.setTypeface(FontCache.get("helvetica_neue_roman.otf",this), Typeface.NORMAL);
        etPrice = (EditText) findViewById(R.id.et_best_price_price);
        etPrice.setTypeface(FontCache.get("helvetica_neue_roman.otf",this), Typeface.NORMAL);
        etUnits = (EditText) findViewById(R.id.et_best_price_units);
        etUnits.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);
        tvSend = (TextView) findViewById(R.id.tv_best_price_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBestPrice();
            }
        });
        pbSending = (ProgressBar) findViewById(R.id.pb_best_price_send);

        // Process bundle
        if(product == null)
        {
            Bundle pars = getIntent().getExtras();
            if(pars!=null)
            {
                product = (SimpleProduct) pars.getSerializable("product");
                bestPriceIcon = pars.getString("icon");
                showProduct();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Returning true shows the menu as the superclass populated it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in onCreate.
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv,R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
