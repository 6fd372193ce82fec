/*
 * Lets the user build the included or excluded ingredient list of a product filter and returns the
 * filtered product pages to the caller. Typing two or more characters sends a typeahead request,
 * and picking a suggestion adds it to the selections list. Picking or deleting an ingredient
 * re-runs the product filter request. The state field moves from IDLE to LOADING to LOADED, or
 * back to IDLE on failure, and each change is followed by invalidateOptionsMenu so
 * onPrepareOptionsMenu shows the spinner or the OK action. Back, home and OK return RESULT_OK with
 * the pages, filters and options only after a filter request has succeeded.
 */
package com.symerix.catalog.filters.advanced;

import com.symerix.config.ApiConfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.Ingredient;
import com.symerix.catalog.filters.SelectedFilters;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterWordsActivity extends BaseSymerixActivity {

    /**
     * Which list this screen edits, FILTER_TYPE_ING_INCLUDED or FILTER_TYPE_ING_EXCLUDED; if the
     * bundle lacks the required keys it keeps its default 0, the included list.
     */
    private int filterType;

    private SelectedFilters selectedFilters;

    private AdvancedFilterOptions options;

    /**
     * Product pages from the last successful filter response. Non-null here is what makes leaving
     * the screen return RESULT_OK, and it is cleared on any failed filter request.
     */
    private JSONArray productPages;

    /**
     * The list the selections adapter displays, so adding to it and calling notifyDataSetChanged
     * updates the list view; saveSelectedIngredients writes it back into selectedFilters.
     */
    private ArrayList<Ingredient> selections;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    /**
     * One of the STATE_ constants. onPrepareOptionsMenu reads it to show OK only when LOADED, and
     * it is saved so that a screen recreated while LOADING sends its request again.
     */
    private int state;

    private ArrayAdapter<Ingredient> selectionsAdapter;

    private EditText etSearch;
    private ArrayAdapter<Ingredient> searchAdapter;
    private ImageView imgMagnifier;
    private ProgressBar pbSearching;
    private ProgressBar pbFiltering;
    private ListView lvSearch;

    /**
     * Values for filterType, read from the bundle key filter_type.
     */
    public static final int FILTER_TYPE_ING_INCLUDED = 0;
    public static final int FILTER_TYPE_ING_EXCLUDED = 1;

    @Override
    public void onBackPressed() {
        // Same result as the home and OK actions: RESULT_OK needs both a loaded page list and
        // filters, otherwise RESULT_CANCELED with an empty intent.
        Intent result = new Intent();
        if (productPages != null && selectedFilters != null){
            result.putExtra("product_pages", productPages.toString());
            result.putExtra("selected_filters", selectedFilters);
            result.putExtra("advanced_options", options);
            setResult(RESULT_OK, result);
        }else{
            setResult(RESULT_CANCELED, result);
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The launching extras are copied in because on recreation onCreate reads the saved bundle
        // instead of the intent, and it needs filter_name, which is only stored in those extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            outState.putAll(extras);
        }
        if (selectedFilters != null){
            // Selections are written into selectedFilters before it is serialized, so added
            // ingredients survive recreation.
            saveSelectedIngredients();
            outState.putSerializable("selected_filters", selectedFilters);
            outState.putSerializable("advanced_options", options);
            outState.putInt("filter_type", filterType);
        }
        if (productPages != null){
            outState.putString("product_pages", productPages.toString());
        }
        outState.putInt("state", state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_filter_words);

        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        pbFiltering = (ProgressBar) findViewById(R.id.pb_filter_words);
        pbFiltering.setVisibility(View.INVISIBLE);
        state = STATE_IDLE;

        // On recreation the saved bundle replaces the intent extras; the fields are set only when
        // all four keys are present.
        Bundle b = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (b != null){
            if (b.containsKey("selected_filters") && b.containsKey("filter_name") && b.containsKey("advanced_options") && b.containsKey("filter_type")){
                selectedFilters = (SelectedFilters)b.getSerializable("selected_filters");
                options = (AdvancedFilterOptions)b.getSerializable("advanced_options");
                actionBar.setTitle(b.getString("filter_name").toUpperCase(Locale.getDefault()));
                actionBar.setSubtitle(getString(R.string.adv_filter_subtitle));
                filterType = b.getInt("filter_type");
            }
        }
        // Restored pages mean the last filter succeeded, so OK is shown again; unparsable JSON
        // leaves the state IDLE.
        if (savedInstanceState != null && savedInstanceState.getString("product_pages") != null){
            try {
                productPages = new JSONArray(savedInstanceState.getString("product_pages"));
                state = STATE_LOADED;
            } catch (JSONException e) {
                productPages = null;
            }
        }
        // initSelectedIngredientsList reads filterType and selectedFilters and creates the
        // selections list that filterProducts below saves, so it must run first.
        initTitle();
        initSelectedIngredientsList();
        initSearchViews();
        // A filter request still running when the screen was recreated is sent again.
        if (savedInstanceState != null && savedInstanceState.getInt("state") == STATE_LOADING){
            filterProducts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ok_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and OK both close the screen with the same result as back.
        if (id == android.R.id.home || id == R.id.action_ok){
            Intent result = new Intent();
            if (productPages != null && selectedFilters != null){
                result.putExtra("product_pages", productPages.toString());
                result.putExtra("selected_filters", selectedFilters);
                result.putExtra("advanced_options", options);
                setResult(RESULT_OK, result);
            }else{
                setResult(RESULT_CANCELED, result);
            }
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The cart action from the shared menu is hidden here in every state.
        menu.findItem(R.id.action_cart).setVisible(false);
        switch (state){
            case STATE_IDLE:{
                menu.findItem(R.id.action_ok).setVisible(false);
                pbFiltering.setVisibility(View.INVISIBLE);
                break;
            }
            case STATE_LOADING:{
                menu.findItem(R.id.action_ok).setVisible(false);
                pbFiltering.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_LOADED:{
                menu.findItem(R.id.action_ok).setVisible(true);
                pbFiltering.setVisibility(View.INVISIBLE);
                break;
            }
        }
        return true;
    }

    private void filterProducts(){
        // LOADING hides OK and shows the filtering spinner through onPrepareOptionsMenu.
        state = STATE_LOADING;
        ActivityCompat.invalidateOptionsMenu(this);
        RequestQueue rq = VolleySingleton.getInstance(this).getRequestQueue();
        // Cancelling earlier requests with this tag means only the newest selection's response
        // reaches the listeners, since Volley does not deliver cancelled requests.
        rq.cancelAll("ProductFilterSelection");

        String url = ApiConfig.API_URL + "wsfilter/filter";

        JSONObject payload;

        try {
            // The current selections are copied into selectedFilters first, so the payload
            // reflects the latest change.
            saveSelectedIngredients();
            payload = selectedFilters.getPayload();
        } catch (JSONException e) {
            // If the payload cannot be built, the screen closes with RESULT_CANCELED.
            state = STATE_IDLE;
            ActivityCompat.invalidateOptionsMenu(this);
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return;
        }
        Request<JSONObject> request = new JsonObjectRequest(this, Request.Method.POST, url, null, payload, filterProductsSuccessListener, loadProductsErrorListener);
        request.setTag("ProductFilterSelection");
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    private final Response.Listener<JSONObject> filterProductsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The state becomes LOADED only once the response body has been read without errors;
            // otherwise the product pages are cleared, so back returns RESULT_CANCELED.
            try {
                JSONObject responseJson = response.optJSONObject("result");
                boolean error = responseJson.optBoolean("error", false);
                if (!error){
                    JSONObject results = response.optJSONObject("response");
                    JSONArray pages = results.optJSONArray("products_pages");
                    // getJSONObject throws when products_filters is missing. A missing result or
                    // response object causes a NullPointerException. The catch below turns either
                    // case into IDLE.
                    JSONObject filters = results.getJSONObject("products_filters");
                    // The returned products_filters, together with the current options and
                    // selections, are passed to
                    // AdvancedFilterOptions.generateAdvancedFilterOptions before the pages are
                    // stored.
                    AdvancedFilterOptions.generateAdvancedFilterOptions(options, filters, selectedFilters);
                    productPages = pages;
                    state = STATE_LOADED;
                } else {
                    productPages = null;
                    state = STATE_IDLE;
                }
            } catch (Exception e) {
                productPages = null;
                state = STATE_IDLE;
            }
            ActivityCompat.invalidateOptionsMenu(FilterWordsActivity.this);
        }
    };

    private final Response.ErrorListener loadProductsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // After a failed request, OK is hidden and productPages is cleared, so back returns
            // RESULT_CANCELED.
            state = STATE_IDLE;
            productPages = null;
            ActivityCompat.invalidateOptionsMenu(FilterWordsActivity.this);
        }
    };

    void saveSelectedIngredients(){
        // Any other filterType value writes nothing.
        switch (filterType){
            case FILTER_TYPE_ING_INCLUDED:{
                selectedFilters.setIngIncluded(selections);
                break;
            }
            case FILTER_TYPE_ING_EXCLUDED:{
                selectedFilters.setIngExcluded(selections);
                break;
            }
        }
    }

    void initSearchViews(){
        imgMagnifier = (ImageView) findViewById(R.id.img_magnifier_ingredient);
        pbSearching = (ProgressBar) findViewById(R.id.pb_searching_ingredient);
        lvSearch = (ListView) findViewById(R.id.lv_filter_ingredients_search_result);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adding to selections updates the selected list through selectionsAdapter, then
                // the filter re-runs with the new ingredient.
                Ingredient selectedIngredient = searchAdapter.getItem(position);
                selections.add(selectedIngredient);
                selectionsAdapter.notifyDataSetChanged();
                filterProducts();
                // Clearing the text fires afterTextChanged with an empty string, which already
                // hides the results; the lines below also empty the suggestions and set the same
                // views explicitly.
                etSearch.setText("");
                searchAdapter.clear();
                searchAdapter.notifyDataSetChanged();
                imgMagnifier.setVisibility(View.VISIBLE);
                pbSearching.setVisibility(View.GONE);
                lvSearch.setVisibility(View.GONE);
            }
        });
        etSearch = (EditText) findViewById(R.id.et_search_ingredient);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Suggestions are requested only from two characters on. For example, typing s
                // hides the list, and typing sa sends a request for sa.
                if (!input.equalsIgnoreCase("") && input.length() >= 2){
                    imgMagnifier.setVisibility(View.GONE);
                    pbSearching.setVisibility(View.VISIBLE);
                    lvSearch.setVisibility(View.VISIBLE);
                    requestIngredientSuggestions(input);
                }else{
                    imgMagnifier.setVisibility(View.VISIBLE);
                    pbSearching.setVisibility(View.GONE);
                    lvSearch.setVisibility(View.GONE);
                }
            }
        });
    }

    private final Response.Listener<JSONObject> successWordsSearchListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The spinner is hidden for any response. A response with error true leaves the
            // previous suggestions on screen.
            imgMagnifier.setVisibility(View.VISIBLE);
            pbSearching.setVisibility(View.GONE);
            try {
                JSONObject resultJson = response.optJSONObject("result");
                boolean error = resultJson.optBoolean("error", false);
                if (!error){
                    JSONObject responseObject = response.optJSONObject("response");
                    JSONArray ing = responseObject.optJSONArray("items");
                    parseSearchResults(ing);
                }
            } catch (Exception e) {
                // Missing result or response objects end up here, and the suggestions are cleared
                // and hidden.
                if (searchAdapter != null){
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                lvSearch.setVisibility(View.GONE);
            }
        }


    };

    private final Response.ErrorListener errorWordsSearchListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed suggestion request clears and hides the results as well.
            imgMagnifier.setVisibility(View.VISIBLE);
            pbSearching.setVisibility(View.GONE);
            if (searchAdapter != null){
                searchAdapter.clear();
                searchAdapter.notifyDataSetChanged();
            }
            lvSearch.setVisibility(View.GONE);
        }
    };

    /**
     * Each item's name and id become an Ingredient. A null array gives an empty list, which hides
     * the results.
     */
    void parseSearchResults(JSONArray ing){
        ArrayList<Ingredient> ingArray = new ArrayList<>();
        if (ing != null) {
            for (int i = 0; i < ing.length(); i++) {
                ingArray.add(new Ingredient(ing.optJSONObject(i).optString("name"), ing.optJSONObject(i).optString("id")));
            }
        }
        showSearchResults(ingArray);
    }

    void requestIngredientSuggestions(String ing){
        RequestQueue rq = VolleySingleton.getInstance(this).getRequestQueue();
        // Only the newest keystroke's request is kept; earlier ones are cancelled before they
        // deliver.
        rq.cancelAll("WORDS");

        JSONObject payload;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiConfig.API_URL + "wsfilter/ingtypeahead");
        urlBuilder.append("?");
        urlBuilder.append("q=");
        urlBuilder.append(Uri.encode(ing));
        // For input sa on the included list, the URL is API_URL plus
        // wsfilter/ingtypeahead?q=sa&t=include; Uri.encode escapes spaces and other reserved
        // characters in the query.
        String url = urlBuilder.toString();
        if (filterType == FILTER_TYPE_ING_INCLUDED){
            url += "&t=include";
        }else{
            url += "&t=exclude";
        }
        try {
            // The current filters go in the POST body. If they cannot be serialized, the screen
            // closes with RESULT_CANCELED.
            payload = selectedFilters.getPayload();
        } catch (JSONException e) {
            imgMagnifier.setVisibility(View.VISIBLE);
            pbSearching.setVisibility(View.GONE);
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return;
        }
        Request<JSONObject> request = new JsonObjectRequest(this, Request.Method.POST, url, null,
                payload, successWordsSearchListener, errorWordsSearchListener);
        request.setTag("WORDS");
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    void showSearchResults(ArrayList<Ingredient> ing){
        // An empty result clears the old adapter if there is one and hides the list rather than
        // showing an empty view.
        if (ing.size() == 0){
            if (searchAdapter != null){
                searchAdapter.clear();
                searchAdapter.notifyDataSetChanged();
            }
            lvSearch.setVisibility(View.GONE);
            return;
        }else{
            lvSearch.setVisibility(View.VISIBLE);
        }
        // A new adapter is built for every non-empty result rather than refilling the old one.
        searchAdapter = new ArrayAdapter<Ingredient>(FilterWordsActivity.this, android.R.layout.simple_list_item_1, ing);
        lvSearch.setAdapter(searchAdapter);
    }

    void initSelectedIngredientsList(){
        ListView lvSelections = (ListView) findViewById(R.id.lv_filter_selected_ingredients);
        // selections takes the list selectedFilters returns for the current type; null becomes a
        // new empty list, which saveSelectedIngredients later hands back.
        switch (filterType){
            case FILTER_TYPE_ING_INCLUDED:{
                selections = selectedFilters.getIngIncluded();
                break;
            }
            case FILTER_TYPE_ING_EXCLUDED:{
                selections = selectedFilters.getIngExcluded();
                break;
            }
        }
        if (selections == null){
            selections = new ArrayList<>();
        }
        FilterWordsAdapter adapter = new FilterWordsAdapter(FilterWordsActivity.this, 0, selections, new FilterWordsAdapter.OnDelIngredientListener() {
            @Override
            public void OnDelIngredient(Ingredient ing) {
                // The deleted ingredient is removed from selectedFilters by id, then the filter
                // re-runs. The adapter removes the row itself once its fade-out ends.
                switch (filterType){
                    case FILTER_TYPE_ING_INCLUDED:{
                        selectedFilters.removeIncludedIngredient(ing.getId());
                        break;
                    }
                    case FILTER_TYPE_ING_EXCLUDED:{
                        selectedFilters.removeExcludedIngredient(ing.getId());
                        break;
                    }
                }
                filterProducts();
            }
        });
        selectionsAdapter = adapter;
        lvSelections.setAdapter(adapter);
    }

    void initTitle(){
        // An unknown filterType leaves the title empty.
        String title = "";
        switch (filterType){
            case FILTER_TYPE_ING_INCLUDED:{
                title = getString(R.string.adv_filter_ing_included_title);
                break;
            }
            case FILTER_TYPE_ING_EXCLUDED:{
                title = getString(R.string.adv_filter_ing_excluded_title);
                break;
            }
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_filter_words_title);
        tvTitle.setText(title);
    }

}
