package com.symerix.catalog.search;

import com.symerix.config.ApiConfig;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProductsFragment;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.utils.analytics.FirebaseAnalyticsSymerix;
import com.symerix.utils.font.FontCache;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.fragments.ScanActivity;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.version2.productList.ProductListViewPager;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that manages products search
 */
public class SearchActivity extends BaseSymerixActivity
        implements SimpleProductsFragment.OnProductSelectedListener {

    private static String TAG = "SearchActivity";
    EditText searchInput;
    private boolean compareMode;
    private boolean shopMode;
    private ProgressBar pbSearching;
    private ImageButton ibScanner;
    /**
     * The success listener reads this when a response arrives, so it holds the value from the most
     * recent searchProducts call.
     */
    private boolean isScanner = false;
    private SimpleProductsFragment productsFragment = null;

    /**
     * Cached search history. Null means it is not loaded, and lastSeenProducts then asks the
     * server for it.
     */
    private ArrayList<String> jsonArrayLastSeen;
    private TextView tvMode;
    /**
     * Last scanned code. It is sent along with the product id when a scan opens a product.
     */
    private String upc;

    // Listener for a successful product search
    private final Response.Listener<JSONObject> loadProductsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The progress bar is hidden before parsing, so it stays hidden even when parsing
            // throws.
            pbSearching.setVisibility(View.GONE);
            try {
                // Get response data if there is not an error
                if (!response.optJSONObject("result").optBoolean("error")) {
                    JSONObject resultResponse = response.optJSONObject("response");
                    JSONObject suggestions = resultResponse.optJSONObject("suggestions");
                    // This is set when the server answers with suggestion terms instead of
                    // results. In that case the product list is not touched.
                    boolean badSearch = false;

                    if (suggestions != null) {
                        // Change suggestions in suggestions fragment
                        JSONObject terms = suggestions.optJSONObject("terms");
                        // An empty terms object counts as no suggestions, and the products are
                        // shown instead.
                        if ((terms != null) && (terms.length() > 0)) {
                            Iterator<String> keys= terms.keys();
                            ArrayList<String> suggestions_list = new ArrayList<>();
                            String key;
                            JSONObject suggest;
                            while(keys.hasNext()) {
                                key = keys.next();
                                suggest = terms.getJSONObject(key);
                                suggestions_list.add(suggest.getString("text"));
                            }

                            tvMode.setText(getString(R.string.tab_search_suggestion));
                            productsFragment.changeSuggestions(suggestions_list, Boolean.FALSE, resultResponse.getString("qry"));
                            badSearch = true;
                        }
                    }

                    if (!badSearch) {
                        // If "product_pages" is missing, this throws. The catch below logs it,
                        // and for a scan shows the empty-result toast.
                        JSONArray products = resultResponse.getJSONArray("product_pages");

                        // If the source action is the scanner we forward to the first product found
                        if (isScanner) {
                            if (products.length() > 0) {
                                JSONObject productPageJSON = products.getJSONObject(0);
                                JSONArray productsArray = productPageJSON.getJSONArray("products");
                                // An empty first page throws, and the catch below shows the
                                // empty-result toast.
                                JSONObject productJSON = productsArray.getJSONObject(0);
                                goToProduct(productJSON.getString("product_id"), upc);
                            } else {
                                Toast.makeText(SearchActivity.this, getString(R.string.products_scanner_empty), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // Show the found products
                            tvMode.setText(getString(R.string.tab_search_products));
                            productsFragment.changeProducts(products);
                            FirebaseAnalyticsSymerix.viewSearchResultsEvent(SearchActivity.this, searchInput.getText().toString(), compareMode, shopMode);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                if (isScanner) {
                    Toast.makeText(SearchActivity.this, getString(R.string.products_scanner_empty), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // Listener for a failed product search
    private final Response.ErrorListener loadProductsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            pbSearching.setVisibility(View.GONE);
        }
    };

    // Listener for a successful attempt to load the search history
    private final Response.Listener<JSONObject> lastSeenProductsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (searchInput.getText().length() == 0) {
                pbSearching.setVisibility(View.GONE);
            }
            try {
                // Get response data if there is not an error
                if (!response.optJSONObject("result").optBoolean("error")) {
                    // Get the JSONArray with the previous searches
                    JSONArray jsonArray = response.optJSONObject("response").getJSONArray("history");
                    // The cache is replaced only after "history" has been read. A response without
                    // it leaves the cache null, so the next call fetches again.
                    jsonArrayLastSeen = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String perviousSearch = jsonArray.getString(i);
                        jsonArrayLastSeen.add(perviousSearch);
                    }

                    // Show suggestions in suggestions fragment
                    if (searchInput.getText().length() == 0) {
                        productsFragment.changeSuggestions(jsonArrayLastSeen, Boolean.TRUE, null);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    };

    // Listener for a failed attempt to load the search history
    private final Response.ErrorListener lastSeenProductsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            pbSearching.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        try {
            // Send event to FacebookSDK
            if (searchInput.getText().toString().length() > 0) {
                FacebookAnalyticsSingleton.getInstance(SearchActivity.this).eventSearch(searchInput.getText().toString(), false, "", compareMode, shopMode);
            }
        } catch (Exception ignored) {

        }
        // finish() is called directly, so the analytics failures swallowed above can never keep
        // the screen open.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instantiates and shows the activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        // Gets the support action bar
        final ActionBar actionBar = getSupportActionBar();
        // This cannot be null here, because setSupportActionBar was called just above.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.search_activity_title));

        new PreferencesHelper(this);
        compareMode = getIntent().getBooleanExtra("COMPARE_MODE", false);

        // The shop mode is only read when the compare mode is off
        if (compareMode) {
            actionBar.setSubtitle(getString(R.string.comparator_search_title));
        } else if (shopMode = getIntent().getBooleanExtra("SHOP_MODE", false)) {
            actionBar.setSubtitle(getString(R.string.shops_search_product_subtitle));
        }

        // Show empty list
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment starts empty and is refilled by the listeners. It must exist before any
        // request is sent.
        productsFragment = (SimpleProductsFragment) fragmentManager.findFragmentById(R.id.search_products_fragment_container);
        if (productsFragment == null) {
            productsFragment = SimpleProductsFragment.newInstance(new JSONArray(), compareMode, shopMode);
            fragmentTransaction.add(R.id.search_products_fragment_container, productsFragment);
        }
        fragmentTransaction.commit();

        // The list view event is logged only for a plain search, not in compare or shop mode.
        if (!compareMode && !shopMode) {
            FirebaseAnalyticsSymerix.viewItemListEvent(this, "Search List", "Search List");
        }

        // Set the information on the search input layout
        searchInput = findViewById(com.symerix.app.R.id.et_tab_search);
        searchInput.setTypeface(FontCache.get("helvetica_neue_regular.otf", this), Typeface.NORMAL);
        searchInput.requestFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not necessary to add a method here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not necessary to add a method here
            }

            /**
             * If the search can be made, it cancels anterior
             * searches and starts a new search. If the text
             * is empty, the product list is cleared and the
             * search history is shown.
             *
             * @param s Current text of the search input
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Cancel earlier search requests
                VolleySingleton.getInstance(SearchActivity.this).
                        getRequestQueue().cancelAll("ProductSearch");

                // If the length of the search string is at least 2
                // then the autocomplete feature starts working from
                // the server
                if (s.length() == 0) {
                    tvMode.setText(getString(R.string.tab_search_suggestion_visited));
                    // Clear list
                    productsFragment.changeProducts(new JSONArray());
                    // Show search history
                    lastSeenProducts();
                } else {
                    // Once typing starts, the history label switches to the suggestion label.
                    if (tvMode.getText().toString().equalsIgnoreCase(getString(R.string.tab_search_suggestion_visited))) {
                        tvMode.setText(getString(R.string.tab_search_suggestion));
                    }

                    // Typing two characters starts autocomplete, while one character only clears
                    // the list. Earlier requests were cancelled above, so a late response cannot
                    // refill it.
                    if (s.length() >= 2) {
                        // Show progress
                        pbSearching.setVisibility(View.VISIBLE);
                        searchProducts(s.toString(), Boolean.FALSE);
                    } else {
                        pbSearching.setVisibility(View.GONE);
                        // Clear list
                        productsFragment.changeProducts(new JSONArray());
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String textEntered = searchInput.getText().toString();
                // The search key needs at least 3 characters, one more than autocomplete. "ab"
                // autocompletes, but pressing search does nothing.
                if (textEntered.length() > 2) {
                    // The text is saved to the server history before the result list opens.
                    saveSuggestion(textEntered);
                    Intent intent = new Intent().setClass(SearchActivity.this, ProductListActivity.class);
                    intent.putExtra("com.symerix.version2.productList.name", textEntered);
                    intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.SEARCH);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
                }
                // The action is consumed even when the text is too short.
                return true;
            }
            return false;
        });

        pbSearching = findViewById(R.id.pb_searching);
        pbSearching.setVisibility(View.GONE);
        LinearLayout llInput = findViewById(R.id.layout_search_input);

        tvMode = findViewById(R.id.tv_search_mode);
        tvMode.setTypeface(FontCache.get("opensans_semibold.ttf", this), Typeface.NORMAL);
        tvMode.setText(getString(R.string.tab_search_suggestion_visited));

        ibScanner = findViewById(com.symerix.app.R.id.ib_scanner);
        ibScanner.setOnClickListener(v -> openScanner());

        ImageView img_search = findViewById(R.id.img_search);
        img_search.setOnClickListener(v -> finish());

        // Show search history
        lastSeenProducts();
    }

    /**
     * This method is in charge of filling the menu from the current activity
     *
     * @param menu Menu for the current activity
     * @return Whether the menu should be shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * This event happens when an item from the menu is selected
     *
     * @param item Item selected
     * @return Boolean indicating whether it was handled successfully
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Check which one of the menu items was selected
        if ( item.getItemId() == android.R.id.home) {
            // Back button closes the search
            try {
                // Send event to FacebookSDK
                if (searchInput.getText().toString().length() > 0) {
                    FacebookAnalyticsSingleton.getInstance(SearchActivity.this).eventSearch(searchInput.getText().toString(), false, "", compareMode, shopMode);
                }
            } catch (Exception ignored) {

            }

            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method allows you to personalize the
     * menu according to the activity.
     *
     * @param menu The menu of the current activity
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items must exist in the menu built by the superclass. findItem results are used
        // without a null check.
        MenuItem menuItemFavorites = menu.findItem(idActionFavorites);
        menuItemFavorites.setVisible(true);

        MenuItem menuItemLastSeen = menu.findItem(idLastSeen);
        menuItemLastSeen.setVisible(true);
        return true;
    }

    /**
     * Handles the result of a permission request
     *
     * @param requestCode  Code that the request corresponds to
     * @param permissions  System permissions
     * @param grantResults Result of the permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 matches the camera request in openScanner. When permission is granted,
        // openScanner runs again and now starts the scanner. A denial does nothing.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the cache makes the next empty-input state fetch the history again, so entries
        // saved meanwhile appear.
        jsonArrayLastSeen = null;
    }

    /**
     * Handle the result of the scanner
     *
     * @param requestCode Code that the request corresponds to
     * @param resultCode  Result of the scanner activity
     * @param data        Intent with the scanned code
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches startActivityForResult in openScanner. On RESULT_OK, data is assumed to
        // be non-null.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                upc = data.getStringExtra("com.symerix.version2.fragments.result");
                searchProducts(upc, Boolean.TRUE);
            }
        }
    }

    /**
     * Load products for the suggestion list and the product list
     *
     * @param textToSearch Text to search
     * @param isScanner    Whether the text comes from the scanner
     */
    private void searchProducts(String textToSearch, Boolean isScanner) {
        // Remember whether the search comes from the scanner
        this.isScanner = isScanner;
        // Text is trimmed and then form-encoded, so "whey protein " becomes "whey+protein". Every
        // Java platform must support UTF-8, so the fallback exists only to handle the checked
        // exception.
        String textSent = textToSearch.trim();
        try {
            textSent = URLEncoder.encode(textSent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            textSent = textSent.replace(" ", "+");
        }

        // Show progress
        pbSearching.setVisibility(View.VISIBLE);

        // Set parameters to send
        String url = ApiConfig.API_URL + "wssearch/search" +
                "?q=" + textSent;

        // The params map is empty, and the query travels in the URL.
        HashMap<String, String> params = new HashMap<>();
        // Create a Volley request with the information provided and add it to the queue
        Request<JSONObject> request = new JsonObjectRequest(this, Request.Method.GET, url, params, null,
                loadProductsSuccessListener, loadProductsErrorListener);
        // This tag is what afterTextChanged cancels on every keystroke. Renaming it on only one
        // side stops stale searches from being cancelled.
        request.setTag("ProductSearch");
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Shows the search history, requesting it from the server
     * when it is not cached yet.
     */
    private void lastSeenProducts() {
        if (jsonArrayLastSeen != null) {
            productsFragment.changeSuggestions(jsonArrayLastSeen, Boolean.TRUE, null);
            pbSearching.setVisibility(View.GONE);
        } else {
            pbSearching.setVisibility(View.VISIBLE);
            // Create a Volley request with the info provided and make a request to the server
            Request<JSONObject> request = new JsonObjectRequest(this, Request.Method.GET, ApiConfig.API_URL + "wssearch/history", null, null,
                    lastSeenProductsSuccessListener, lastSeenProductsErrorListener);
            // History requests use a different tag, so typing never cancels them.
            request.setTag("ProductLastSeen");
            VolleySingleton.getInstance(this).getRequestQueue().add(request);
        }
    }

    /**
     * Opens the barcode scanner
     */
    private void openScanner() {
        // Check if the application has the necessary permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            // Start scanner
            Intent intentScanner = new Intent(SearchActivity.this, ScanActivity.class);
            startActivityForResult(intentScanner, 1);
            overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
        }
    }

    /**
     * The scanned code goes along with the product id. For a manual search, upc holds the last
     * scan or null.
     */
    private void goToProduct(String pid, String upc) {
        // Activity to be launched
        Intent intent = new Intent().setClass(this, ProductListViewPager.class);

        // Extra attributes to retain
        intent.putExtra("com.symerix.version2.productList.idProduct", pid);
        intent.putExtra("com.symerix.version2.productList.upc", upc);

        // Show product activity
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * This is fire and forget: the result is only logged. It has no tag, so it is never cancelled.
     */
    private void saveSuggestion(String textSent) {
        // Instantiate the JSONObject that will contain the data to be sent
        JSONObject jsonObject = new JSONObject();
        try {
            // Add to the JSONObject the corresponding information
            jsonObject.put("user_search", textSent);
        } catch (JSONException e) {
            // If the put fails, the empty object is still posted.
            e.printStackTrace();
        }

        // Create a Volley request with the info provided and make a request to the server
        JsonObjectRequest request = new JsonObjectRequest(SearchActivity.this, Request.Method.POST, ApiConfig.API_URL + "wssearch/history", null, jsonObject,
                response -> Log.d(TAG, "OK, Save Suggestions"),
                error -> Log.e(TAG, "FAIL, Save Suggestions"));

        VolleySingleton.getInstance(SearchActivity.this).getRequestQueue().add(request);
    }

    /**
     * Notifies the activity that a product has been selected via the SimpleProductsFragment.
     * It sends the corresponding analytics event.
     *
     * @param pid String, represents the id of the product selected via the fragment
     */
    @Override
    public void onProductSelected(String pid) {
        try {
            // Send event to FacebookSDK
            if (searchInput.getText().toString().length() > 0) {
                FacebookAnalyticsSingleton.getInstance(SearchActivity.this).eventSearch(searchInput.getText().toString(), true, pid, compareMode, shopMode);
            } else {
                FacebookAnalyticsSingleton.getInstance(SearchActivity.this).eventVisited(pid, compareMode, shopMode);
            }
        } catch (Exception ignored) {

        }
    }
}
