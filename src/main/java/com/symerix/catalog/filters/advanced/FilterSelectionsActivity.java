/*
 * Lets the user tick options of one advanced-filter category and re-runs the product filter on the
 * server after every tap. onCreate takes the category, current selections and available options
 * from the launching intent or from saved state, then updateFilterTitle and loadFilterOptions
 * build the list. Each tap flips an element, storeSelectedIds copies the ticked ids into
 * selectedFilters, and filterProducts posts that payload. The response listeners set state and
 * productPages, and invalidating the menu makes onPrepareOptionsMenu show the OK action or the
 * progress bar to match. Leaving by back, home or OK returns RESULT_OK with pages, selections and
 * options only when both productPages and selectedFilters are set, otherwise RESULT_CANCELED.
 */
package com.symerix.catalog.filters.advanced;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.catalog.filters.SelectedFilters;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSelectionsActivity extends BaseSymerixActivity {
    /**
     * Category codes chosen by filterType; the switches in loadFilterOptions, updateFilterTitle
     * and storeSelectedIds each pick their list by these values, and a value outside 0 to 5
     * matches no case, giving an empty title, an empty list and no stored ids.
     */
    public final static int FILTER_TYPE_FORMATS = 0;
    public final static int FILTER_TYPE_SERVINGS = 1;
    public final static int FILTER_TYPE_FLAVORS = 2;
    public final static int FILTER_TYPE_CAMPAIGNS = 3;
    public final static int FILTER_TYPE_APPLICATIONS = 4;
    public final static int FILTER_TYPE_CLAIMS = 5;

    /**
     * Request states read by onPrepareOptionsMenu: idle hides OK and the progress bar, loading
     * shows only the progress bar, loaded shows only OK; the value is saved and restored across
     * recreation.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    //---------------------
    private int state;
    private ProgressBar pbFiltering;
    private SelectedFilters selectedFilters;
    private AdvancedFilterOptions options;
    /**
     * The same list object is handed to the adapter, so flipping an element in place and calling
     * notifyDataSetChanged is enough to redraw its check mark.
     */
    private ArrayList<FilterSelectionElement> listOptions;
    private FilterSelectionsAdapter adapter;
    private ListView lvFilterOptions;
    private int filterType; //tipo de opciones según el filtro seleccionado.

    //resultado filtrado
    private JSONArray productPages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_filter_selections);
        toolbar = findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        state = STATE_IDLE;
        lvFilterOptions = findViewById(R.id.lv_filter_options);
        lvFilterOptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id){
                // The adapter enables only item rows, so a click always lands on a real option,
                // never on a title or separator. Every tap starts a new request, and
                // filterProducts cancels the one still pending.
                FilterSelectionElement option = listOptions.get(position);
                option.setSelected(!option.isSelected());
                adapter.notifyDataSetChanged();
                filterProducts();
            }
        });
        pbFiltering = findViewById(R.id.pb_filter_selection);
        pbFiltering.setVisibility(View.INVISIBLE);
        // A fresh start reads the extras; a recreated activity restores its saved state. Both
        // build the list.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Title and subtitle are set only when all four extras are present; otherwise the
            // title stays as it was and selectedFilters and options stay unset.
            if (extras != null && extras.containsKey("selected_filters") &&
                    extras.containsKey("filter_name") && extras.containsKey("advanced_options")
                    && extras.containsKey("filter_type")) {
                selectedFilters = (SelectedFilters) extras.getSerializable("selected_filters");
                options = (AdvancedFilterOptions) extras.getSerializable("advanced_options");
                actionBar.setTitle(extras.getString("filter_name").toUpperCase(Locale.getDefault()));
                actionBar.setSubtitle(getString(R.string.adv_filter_subtitle));
                filterType = extras.getInt("filter_type");
            }
            updateFilterTitle();
            loadFilterOptions();
        } else {
            selectedFilters = (SelectedFilters) savedInstanceState.getSerializable("selected_filters");
            options = (AdvancedFilterOptions) savedInstanceState.getSerializable("advanced_options");
            filterType = savedInstanceState.getInt("filter_type");
            actionBar.setTitle(savedInstanceState.getCharSequence("filter_title"));
            actionBar.setSubtitle(savedInstanceState.getCharSequence("filter_subtitle"));
            // The pages are kept as a JSON string; a string that fails to parse leaves
            // productPages null, so leaving the screen then returns RESULT_CANCELED.
            String pages = savedInstanceState.getString("product_pages");
            if (pages != null) {
                try {
                    productPages = new JSONArray(pages);
                } catch (JSONException e) {
                    productPages = null;
                }
            }
            updateFilterTitle();
            loadFilterOptions();
            // State is read after the list is rebuilt because a restarted request needs the
            // restored selections; a request in flight when the old instance was destroyed is sent
            // again rather than awaited.
            state = savedInstanceState.getInt("state", STATE_IDLE);
            if (state == STATE_LOADING)
                filterProducts();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActionBar actionBar = getSupportActionBar();
        outState.putCharSequence("filter_title", actionBar.getTitle());
        outState.putCharSequence("filter_subtitle", actionBar.getSubtitle());
        outState.putSerializable("selected_filters", selectedFilters);
        outState.putSerializable("advanced_options", options);
        outState.putInt("filter_type", filterType);
        outState.putInt("state", state);
        // The key is written only when pages exist, and onCreate treats a missing key the same as
        // null.
        if (productPages != null)
            outState.putString("product_pages", productPages.toString());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ok_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home and OK share one branch and build the same result as onBackPressed.
        switch (item.getItemId()){
            case android.R.id.home:
            case R.id.action_ok:
                Intent returnIntent = new Intent();
                if (productPages != null && selectedFilters != null){
                    returnIntent.putExtra("product_pages",productPages.toString());
                    returnIntent.putExtra("selected_filters",selectedFilters);
                    returnIntent.putExtra("advanced_options",options);
                    setResult(Activity.RESULT_OK,returnIntent);
                } else {
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                }
                finish();
                overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // The cart action is hidden in every state on this screen.
        menu.findItem(R.id.action_cart).setVisible(false);
        switch (state){
            case STATE_IDLE:
                menu.findItem(R.id.action_ok).setVisible(false);
                pbFiltering.setVisibility(View.INVISIBLE);
                break;
            case STATE_LOADING:
                menu.findItem(R.id.action_ok).setVisible(false);
                pbFiltering.setVisibility(View.VISIBLE);
                break;
            case STATE_LOADED:
                menu.findItem(R.id.action_ok).setVisible(true);
                pbFiltering.setVisibility(View.INVISIBLE);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        if (productPages != null && selectedFilters != null){
            returnIntent.putExtra("product_pages",productPages.toString());
            returnIntent.putExtra("selected_filters",selectedFilters);
            returnIntent.putExtra("advanced_options",options);
            setResult(Activity.RESULT_OK,returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    /**
     * Picks the category's option list and previously chosen ids by filterType, ticks the options
     * whose id matches, then binds a fresh adapter. Ids are compared with matches, so each
     * selected id acts as a regular expression over the whole option id: "15" ticks only "15",
     * while "1.5" would also tick "125". Options not matched keep whatever selected flag they
     * already had.
     */
    void loadFilterOptions() {
        listOptions = new ArrayList<>();
        ArrayList<String> selectedIds = null;
        switch (filterType){
            case FILTER_TYPE_FORMATS:
                listOptions = options.getFormats();
                selectedIds = selectedFilters.getFormats();
                break;
            case FILTER_TYPE_SERVINGS:
                listOptions = options.getServings();
                selectedIds = selectedFilters.getServings();
                break;
            case FILTER_TYPE_FLAVORS:
                listOptions = options.getFlavors();
                selectedIds = selectedFilters.getFlavors();
                break;
            case FILTER_TYPE_CAMPAIGNS:
                listOptions = options.getCampaigns();
                selectedIds = selectedFilters.getCampaigns();
                break;
            case FILTER_TYPE_APPLICATIONS:
                listOptions = options.getApplications();
                selectedIds = selectedFilters.getApplications();
                break;
            case FILTER_TYPE_CLAIMS:
                listOptions = options.getClaims();
                selectedIds = selectedFilters.getClaims();
                break;
        }
        // With no option list the method returns before any adapter is made, leaving the list view
        // empty.
        if (listOptions == null)
            return;
        //seleccionar
        if (selectedIds != null){
            for (int i=0; i<selectedIds.size();i++){
                for (int j=0; j<listOptions.size();j++){
                    FilterSelectionElement listElement = listOptions.get(j);
                    if (listElement.getId().matches(selectedIds.get(i))){
                        listElement.setSelected(true);
                    }
                }
            }
        }
        adapter = new FilterSelectionsAdapter(this,0, listOptions);
        lvFilterOptions.setAdapter(adapter);
    }



    /**
     * Sets the heading text from filterType; an unknown type leaves it empty.
     */
    void updateFilterTitle(){
        String title = "";
        switch (filterType){
            case FILTER_TYPE_FORMATS:
                title = getString(R.string.adv_filter_format_title);
                break;
            case FILTER_TYPE_SERVINGS:
                title = getString(R.string.adv_filter_servings_title);
                break;
            case FILTER_TYPE_FLAVORS:
                title = getString(R.string.adv_filter_flavors_title);
                break;
            case FILTER_TYPE_CAMPAIGNS:
                title = getString(R.string.adv_filter_campaigns_title);
                break;
            case FILTER_TYPE_APPLICATIONS:
                title = getString(R.string.adv_filter_applications_title);
                break;
            case FILTER_TYPE_CLAIMS:
                title = getString(R.string.adv_filter_claims_title);
                break;
        }
        TextView filterTitle = findViewById(R.id.tv_filter_selection_title);
        filterTitle.setText(title);
    }

    /**
     * Rebuilds the category's id list from the ticked elements in list order and replaces the
     * stored list; with nothing ticked an empty list is stored.
     */
    void storeSelectedIds(){
        ArrayList<String> selectedIds = new ArrayList<>();
        for (int i=0; i<listOptions.size();i++){
            if (listOptions.get(i).isSelected())
                selectedIds.add(listOptions.get(i).getId());
        }
        switch (filterType){
            case FILTER_TYPE_FORMATS:
                selectedFilters.setFormats(selectedIds);
                break;
            case FILTER_TYPE_SERVINGS:
                selectedFilters.setServings(selectedIds);
                break;
            case FILTER_TYPE_FLAVORS:
                selectedFilters.setFlavors(selectedIds);
                break;
            case FILTER_TYPE_CAMPAIGNS:
                selectedFilters.setCampaigns(selectedIds);
                break;
            case FILTER_TYPE_APPLICATIONS:
                selectedFilters.setApplications(selectedIds);
                break;
            case FILTER_TYPE_CLAIMS:
                selectedFilters.setClaims(selectedIds);
                break;
        }
    }

    //============================================================
    //--FILTRADO DE PRODUCTOS
    //CONTROL DE FILTRADO
    private void filterProducts() {
        // State goes to loading first so the refreshed menu hides OK and shows the progress bar
        // while the request runs.
        state = STATE_LOADING;
        ActivityCompat.invalidateOptionsMenu(this);
        // Cancelling by tag drops any earlier filter request, so after quick repeated taps only
        // the newest selection's response is delivered.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("ProductFilterSelection");
        JsonObjectRequest filterProductsRequest;
        JSONObject payload;
        try {
            // Selections must be stored before the payload is built, or the request would carry
            // the previous choice.
            storeSelectedIds();
            payload = selectedFilters.getPayload();
        } catch (JSONException e) {
            // When the payload cannot be built the screen ends right away as cancelled instead of
            // sending a request.
            state = STATE_IDLE;
            ActivityCompat.invalidateOptionsMenu(this);
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
            return;
        }

        filterProductsRequest = new JsonObjectRequest(this, Request.Method.POST,
                ApiConfig.API_URL + "wsfilter/filter", null, payload,
                filterProductsSuccessListener, loadProductsErrorListener);
        // The tag is what cancelAll above uses to find this request on the next tap.
        filterProductsRequest.setTag("ProductFilterSelection");
        VolleySingleton.getInstance(this).getRequestQueue().add(filterProductsRequest);
    }
    //LISTENERS
    private final Response.Listener<JSONObject> filterProductsSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Set before parsing; when the body reports an error or fails to parse, the state
            // returns to idle and productPages is cleared.
            state = STATE_LOADED;
            try {
                // A missing result object makes the next line throw, which the catch below turns
                // into the idle state.
                JSONObject result = response.optJSONObject("result");
                boolean error = result.optBoolean("error");
                if (!error) {
                    JSONObject outerResponse = response.optJSONObject("response");
                    // products_pages may be absent; then productPages is null while state stays
                    // loaded, so OK is shown but leaving returns RESULT_CANCELED.
                    productPages = outerResponse.optJSONArray("products_pages");
                    JSONObject advancedOptionsJSON = outerResponse.getJSONObject("products_filters");
                    // options is passed along with the returned products_filters object and
                    // current selections; the same options object is what the result intent later
                    // returns.
                    AdvancedFilterOptions.generateAdvancedFilterOptions(options,
                            advancedOptionsJSON,selectedFilters);
                } else {
                    productPages = null;
                    state = STATE_IDLE;
                }
            } catch (Exception e) {
                // Any parsing failure, including a missing response or products_filters object,
                // clears the pages so no partial result is returned.
                productPages = null;
                state = STATE_IDLE;
            }
            // Invalidating the menu reruns onPrepareOptionsMenu, which applies the new state to
            // the OK action and progress bar.
            ActivityCompat.invalidateOptionsMenu(FilterSelectionsActivity.this);
        }
    };

    private final Response.ErrorListener loadProductsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides OK again and clears productPages, so back returns RESULT_CANCELED.
            state = STATE_IDLE;
            // Clearing the pages means back now returns RESULT_CANCELED even if an earlier request
            // had succeeded.
            productPages = null;
            ActivityCompat.invalidateOptionsMenu(FilterSelectionsActivity.this);
        }
    };
}
