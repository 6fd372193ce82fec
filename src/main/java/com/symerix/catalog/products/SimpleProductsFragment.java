/*
 * Turns JSON product pages into a product list and a product grid, narrows them to chosen ids,
 * shows search suggestions, and sends taps either to a product screen or to a comparator. Pages
 * enter through the arguments bundle or changeProducts. parseSimpleProducts fills products and
 * filteredProducts, parseFilteredProducts picks entries back out of products by id, and
 * showProducts binds filteredProducts to both views. The host activity may implement either
 * listener interface; onAttach picks them up. onCreateView must run before any public change or
 * switch method, and products must be loaded before filterProducts, since the id lookup walks that
 * list.
 */
package com.symerix.catalog.products;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.symerix.R;
import com.symerix.catalog.products.comparator.ProductRegistratorSingleton;
import com.symerix.catalog.products.comparator.RegisterListener;
import com.symerix.catalog.products.product.ProductActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.version2.catalog.search.adapter.SearchSuggestionViewAdapter;
import com.symerix.version2.filter.viewmodel.AggregationVM;
import com.symerix.version2.productList.ProductListActivity;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleProductsFragment extends Fragment {

    private static String TAG = "SimpleProductsFrament";

    private ListView lvProducts;
    private GridView gvProducts;
    /**
     * Full parsed set, kept so filterProducts can look products up by id without new product data.
     */
    private ArrayList<SimpleProduct> products;

    private TextView tvEmpty;
    private ProgressBar pbLoading;

    /**
     * Set from the COMPARE_MODE argument; when true, a tap registers the product with the
     * comparator and closes the host activity with a result instead of opening the product screen.
     */
    private boolean compareMode = false;
    private boolean shopMode = false;

    /**
     * Set in onCreateView; showSuggestions builds nothing while it is still null.
     */
    private Context context;

    /**
     * onCreateView compares show_type with 0, so SHOW_TYPE_LIST picks the list and any other
     * value, including SHOW_TYPE_GRID, picks the grid.
     */
    public static final int SHOW_TYPE_LIST = 0;
    public static final int SHOW_TYPE_GRID = 1;

    /**
     * The set both adapters display, so a click position is an index into this list; it starts as
     * every product and is replaced by filterProducts.
     */
    private ArrayList<SimpleProduct> filteredProducts;
    private RecyclerView rvSuggestions;

    private OnProductSelectedListener productSelectedListener;
    private OnSizeChangeListener sizeListener;

    /**
     * Receives the item count after each parse: the full count from parseSimpleProducts or the
     * match count from parseFilteredProducts.
     */
    public interface OnSizeChangeListener {
        void onSizeChange(int size);
    }

    /**
     *  Implemented by the host activity to receive selected product ids.
     */
    public interface OnProductSelectedListener {
        void onProductSelected(String id);
    }

    /**
     * Replaces both product sets from new pages and hides the suggestion list, so results take the
     * place of suggestions.
     */
    public void changeProducts(JSONArray productsArray) {
        parseSimpleProducts(productsArray);
        if(products != null && products.size() > 0){
            rvSuggestions.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            // Keeps the grid if the user chose it and brings the list back only when the grid is
            // hidden, as after changeSuggestions hid the list.
            if (gvProducts.getVisibility() == View.GONE) {
                lvProducts.setVisibility(View.VISIBLE);
            }
            showProducts();
        }else{
            // Binding first drops rows left from the previous data; showProducts hides tvEmpty, so
            // the empty message has to be set and shown after this call.
            showProducts();
            tvEmpty.setText(getString(R.string.categories_list_empty));
            rvSuggestions.setVisibility(View.GONE);
            lvProducts.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the products area for suggestions; the empty branch still rebuilds the adapter before
     * the empty message replaces everything.
     */
    public void changeSuggestions(ArrayList<String> suggestions, Boolean isSearch , String userTypeSearch) {
        if (suggestions != null && suggestions.size() > 0) {
            rvSuggestions.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            lvProducts.setVisibility(View.GONE);
            showSuggestions( suggestions, isSearch, userTypeSearch);
        } else {
            showSuggestions( suggestions, isSearch, userTypeSearch);
            tvEmpty.setText(getString(R.string.categories_list_empty));
            rvSuggestions.setVisibility(View.GONE);
            lvProducts.setVisibility(View.GONE);
            tvEmpty.setVisibility( View.VISIBLE);
        }
    }

    /**
     * A new layout manager and adapter are made on every call; a tapped row goes to
     * clickSuggestion with the row text and the search flag.
     */
    private void showSuggestions(List<String> suggestions, Boolean isSearch, String userTypeSearch){
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        if (context != null) {

            rvSuggestions.setLayoutManager(new LinearLayoutManager(context));
            SearchSuggestionViewAdapter adapterSuggestions = new SearchSuggestionViewAdapter(suggestions,isSearch, userTypeSearch, (idProduct, isSearchedBy) -> clickSuggestion(idProduct, isSearchedBy));
            rvSuggestions.setAdapter(adapterSuggestions);
        }
    }

    /**
     * Narrows the displayed set to the ids in the pages without touching which of list or grid is
     * visible; an empty result still rebinds, so stale rows disappear.
     */
    public void filterProducts(JSONArray productsArray){
        parseFilteredProducts(productsArray);
        if(filteredProducts != null && filteredProducts.size() > 0){
            showProducts();
            rvSuggestions.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        }else{
            showProducts();
            tvEmpty.setText(getString(R.string.categories_list_empty));
            tvEmpty.setVisibility(View.VISIBLE);
            rvSuggestions.setVisibility(View.GONE);
        }
    }

    /**
     * Records the term on the server and then opens the product list for it; both steps return
     * early if the fragment is no longer attached. The Unit return type matches the Kotlin
     * callback that SearchSuggestionViewAdapter takes.
     */
    private Unit clickSuggestion(String idProduct, Boolean isSearchedBy){
        saveSuggestion(idProduct);
        goToProductList(idProduct, isSearchedBy);
        return null;
    }

    /**
     * Acts only while the list is hidden, so repeated calls don't replay the animation. The grid's
     * first visible position becomes the list selection; with item 12 at the top of the grid, the
     * list opens at item 12.
     */
    public void showList() {
        if (lvProducts.getVisibility() == View.GONE) {
            lvProducts.setSelection(gvProducts.getFirstVisiblePosition());
            Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_list_out);
            Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_list_in);

            lvProducts.setVisibility(View.VISIBLE);
            gvProducts.setVisibility(View.GONE);

            lvProducts.startAnimation(in);
            gvProducts.startAnimation(out);
        }
    }

    /**
     * Mirror of showList: the list's first visible position carries over to the grid before the
     * two views swap with the same animations.
     */
    public void showGrid() {
        if (gvProducts.getVisibility() == View.GONE) {
            gvProducts.setSelection(lvProducts.getFirstVisiblePosition());
            Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_list_out);
            Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_list_in);

            gvProducts.setVisibility(View.VISIBLE);
            lvProducts.setVisibility(View.GONE);

            gvProducts.startAnimation(in);
            lvProducts.startAnimation(out);
        }
    }

    /**
     * Linear scan of products that returns the first match or null. String.matches reads idProduct
     * as a regular expression; the numeric ids built by parseFilteredProducts contain no special
     * characters, so they match as literal text.
     */
    private SimpleProduct getProductById(String idProduct){
        for(int i = 0; i < products.size(); i++){
            if(products.get(i).getId().matches(idProduct)){
                return products.get(i);
            }
        }
        return null;
    }

    /**
     * Each page may hold a products_ids array of integers. Each id is turned into a string and
     * looked up in products, so the result follows the id order, keeps duplicates, and drops ids
     * with no loaded product.
     */
    private void parseFilteredProducts(JSONArray productsArray){

        this.filteredProducts = new ArrayList<>();
        JSONObject productPage;
        JSONArray productsIds;

        int productsArrayLength = productsArray.length();
        for (int i = 0; i < productsArrayLength; i++) {
            productPage = productsArray.optJSONObject(i);
            // break, not continue: with pages [page, null, page], only the first page is read.
            if (productPage == null) break;
            productsIds = productPage.optJSONArray("products_ids");
            if (productsIds != null) {
                int productsIdsLength = productsIds.length();
                for (int j = 0; j < productsIdsLength; j++) {
                    try {
                        // An id that can't be read as an int throws here and only that id is
                        // skipped.
                        String idProduct = String.valueOf(productsIds.getInt(j));
                        SimpleProduct simpleProduct = getProductById(idProduct);
                        if(simpleProduct != null){
                            filteredProducts.add(simpleProduct);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // Reports the number of matches, not the size of the full set.
        if (sizeListener != null){
            if(products != null){
                sizeListener.onSizeChange(this.filteredProducts.size());
            }
        }
    }

    /**
     * Rebuilds both sets from the products array of each page; filteredProducts starts as the same
     * objects as products, so an unfiltered view shows everything. A non-object entry throws and
     * is skipped, and a non-object page stops the scan as in parseFilteredProducts.
     */
    private void parseSimpleProducts(JSONArray productsArray) {
        this.products = new ArrayList<>();
        this.filteredProducts = new ArrayList<>();
        JSONObject productPage;
        JSONArray products;
        JSONObject product;
        int productsArrayLength = productsArray.length();
        for (int i = 0; i < productsArrayLength; i++) {
            productPage = productsArray.optJSONObject(i);
            if (productPage == null) break;
            products = productPage.optJSONArray("products");
            if (products != null) {
                int productsLength = products.length();
                for (int j = 0; j < productsLength; j++) {
                    try {
                        product = products.getJSONObject(j);
                        SimpleProduct simpleProduct = SimpleProduct.generateSimpleProduct(product);
                        this.products.add(simpleProduct);
                        this.filteredProducts.add(simpleProduct);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        if (sizeListener != null){
            if(this.products != null){
                sizeListener.onSizeChange(this.products.size());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.sizeListener = (OnSizeChangeListener) activity;
        } catch (ClassCastException e) {
            // host activity does not listen to size changes
        }
        try {
            this.productSelectedListener = (OnProductSelectedListener) activity;
        } catch (ClassCastException e) {
            // host activity does not listen to product selection
        }
    }

    /**
     * Public no-argument constructor, required so the framework can recreate the fragment; data
     * travels through the arguments set by newInstance.
     */
    public SimpleProductsFragment() {}


    /**
     * Creates a new instance of this fragment for the given product pages.
     *
     * @param productsArray product pages, may be null.
     * @return A new instance of SimpleProductsFragment.
     */
    public static SimpleProductsFragment newInstance(JSONArray productsArray) {
        // A Bundle can't hold a JSONArray, so the pages are stored as text and parsed again in
        // onCreateView. With a null array no arguments are set, and the view shows the empty
        // message.
        SimpleProductsFragment fragment = new SimpleProductsFragment();

        if (productsArray != null) {
            Bundle args = new Bundle();
            args.putString("product_pages_array", productsArray.toString());
            fragment.setArguments(args);
        }

        return fragment;
    }

    public static SimpleProductsFragment newInstance(JSONArray productsArray, int showType) {
        // show_type is stored only with a non-null array; otherwise neither view's visibility is
        // set in code.
        SimpleProductsFragment fragment = new SimpleProductsFragment();

        if (productsArray != null) {
            Bundle args = new Bundle();
            args.putString("product_pages_array", productsArray.toString());
            args.putInt("show_type", showType);

            fragment.setArguments(args);
        }

        return fragment;
    }

    public static SimpleProductsFragment newInstance(JSONArray productsArray, int showType, String filterType) {
        // Same as the two-argument form, plus a filter_type string.
        SimpleProductsFragment fragment = new SimpleProductsFragment();

        if (productsArray != null) {
            Bundle args = new Bundle();
            args.putString("product_pages_array", productsArray.toString());
            args.putString("filter_type", filterType);
            args.putInt("show_type", showType);

            fragment.setArguments(args);
        }

        return fragment;
    }

    public static SimpleProductsFragment newInstance(JSONArray productsArray,
                                                     boolean compareMode,
                                                     boolean shopMode) {
        // Unlike the other factories, arguments are always set, so both mode flags are kept even
        // when productsArray is null.
        SimpleProductsFragment fragment = new SimpleProductsFragment();
        Bundle args = new Bundle();
        if (productsArray != null) {
            args.putString("product_pages_array", productsArray.toString());
        }
        args.putBoolean("COMPARE_MODE", compareMode);
        args.putBoolean("SHOP_MODE", shopMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view can be rebuilt while this instance and its parsed products survive; in that
        // case the data is only rebound below, without parsing the arguments again.
        View v = inflater.inflate(R.layout.fragment_simple_products, container, false);

        context = getActivity();
        new PreferencesHelper(context);

        pbLoading = (ProgressBar)v.findViewById(R.id.pb_simple_products_loading);
        // The spinner stays visible until one of the parse outcomes below or showProducts hides
        // it.
        pbLoading.setVisibility(View.VISIBLE);

        tvEmpty = (TextView)v.findViewById(R.id.tv_simple_products_empty);
        tvEmpty.setVisibility(View.GONE);

        lvProducts = (ListView) v.findViewById(R.id.lv_simple_products);
        gvProducts = (GridView) v.findViewById(R.id.gv_simple_products);

        rvSuggestions =(RecyclerView) v.findViewById(R.id.rv_suggestions);

        if(products == null) {
            Bundle args = getArguments();

            if (args != null && args.containsKey("COMPARE_MODE")) {
                compareMode = args.getBoolean("COMPARE_MODE", false);
            }

            if (args != null && args.containsKey("SHOP_MODE")) {
                shopMode = args.getBoolean("SHOP_MODE", false);
            }

            if (args != null && args.containsKey("show_type")) {
                // 0 (SHOW_TYPE_LIST) shows the list; any other stored value shows the grid.
                if (args.getInt("show_type", 0) == 0) {
                    gvProducts.setVisibility(View.GONE);
                    lvProducts.setVisibility(View.VISIBLE);
                } else {
                    gvProducts.setVisibility(View.VISIBLE);
                    lvProducts.setVisibility(View.GONE);
                }
            }

            String filterType = null;
            if (args != null && args.containsKey("filter_type")) {
                filterType = args.getString("filter_type");
            }

                if (args != null && args.containsKey("product_pages_array")) {
                    try {
                        parseSimpleProducts(new JSONArray(args.getString("product_pages_array")));

                        if(products != null && products.size() > 0){
                            showProducts();
                            tvEmpty.setVisibility(View.GONE);
                        }else{
                            tvEmpty.setText(getString(R.string.categories_list_empty));
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        pbLoading.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // Leaving products null makes the next onCreateView try the arguments
                        // again instead of rebinding.
                        products = null;
                        tvEmpty.setText(getString(R.string.categories_list_empty));
                        pbLoading.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }else{
                    products = null;
                    tvEmpty.setText(getString(R.string.categories_list_empty));
                    pbLoading.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
        } else {
            showProducts();
        }



        return v;
    }

    /**
     * Fire-and-forget POST of {"user_search": term} to the search history endpoint; both callbacks
     * only log, so failure doesn't affect navigation. It returns early when the fragment is
     * detached, because the request and queue need the activity.
     */
    private void saveSuggestion(String idProduct) {

        if (!isAdded()) {
            return;
        }

        JSONObject bodyJson = new JSONObject();

        try {
            bodyJson.put("user_search", idProduct);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String REQUEST_URL = ApiConfig.API_URL + "wssearch/history";

        JsonObjectRequest jsonRequest = new JsonObjectRequest(getActivity(), Request.Method.POST,
                REQUEST_URL, null, bodyJson, response -> {
            Log.d(TAG, "OK, Save Suggestions");
        }, error -> {
            Log.e(TAG, "FAIL, Save Suggestions");
        });

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(jsonRequest);
    }

    /**
     * The term goes in the name extra; isSearchedBy picks the SEARCH catalog type, otherwise
     * SUGGESTION.
     */
    private void goToProductList(String idProduct, Boolean isSearchedBy) {
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent().setClass(getActivity(), ProductListActivity.class);
        intent.putExtra("com.symerix.version2.productList.name", idProduct);

        if(isSearchedBy){
            intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.SEARCH);
        }else {
            intent.putExtra("com.symerix.version2.productList.type", AggregationVM.TypeCatalog.SUGGESTION);
        }

        startActivity(intent);
       // Called right after startActivity so the horizontal fade applies to this launch.
       getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
    }

    /**
     * Both views get fresh adapters over filteredProducts on every call, so switching between list
     * and grid needs no rebind. The shared click listener reads the field at click time; each
     * change to filteredProducts is followed by this call, so click positions and the visible rows
     * stay in step.
     */
    private void showProducts() {
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        lvProducts.setAdapter(new SimpleProductsAdapter(context, 0, filteredProducts));
        gvProducts.setAdapter(new SimpleProductsAdapter(context, 0, filteredProducts, SimpleProductsAdapter.TYPE_GRID));
        AdapterView.OnItemClickListener open = (parent, view, position, id) -> openProduct(filteredProducts.get(position).getId());
        lvProducts.setOnItemClickListener(open);
        gvProducts.setOnItemClickListener(open);
    }

    /**
     * In compare mode the product goes to the comparator; otherwise the host hears of it and the product opens.
     */
    private void openProduct(String id) {
        // In compare mode, neither the host listener nor the product screen is reached.
        if (compareMode) {
            responseToComparator(id);
            return;
        }
        if (productSelectedListener != null) productSelectedListener.onProductSelected(id);
        startActivity(new Intent().setClass(getActivity(), ProductActivity.class).putExtra("id_product", id));
    }

    private void responseToComparator(String id) {
            // Cancelling the dialog finishes the host activity, abandoning the comparison flow
            // while registration may still be running.
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage(getString(R.string.comparator_adding));
            pDialog.setCancelable(true);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
            pDialog.show();
            final String finalId = id;
            ProductRegistratorSingleton.getInstance().registerProduct(getActivity(), id, new RegisterListener() {
                @Override
                public void onFinish(int status, String msg) {
                    // The dialog is dismissed whatever the outcome. On success the host activity
                    // returns RESULT_OK with the product id under pid and closes.
                    pDialog.dismiss();
                    // status 0 means the product was registered
                    if (status == 0) {
                        if (getActivity() != null) {
                            Intent output = new Intent();
                            output.putExtra("pid", finalId);
                            getActivity().setResult(Activity.RESULT_OK, output);
                            getActivity().finish();
                        }
                    } else if (msg != null && !msg.matches("")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }
}
