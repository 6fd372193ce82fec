/*
 * Shows one of four product lists (recommended, new, top or a campaign) fetched from the CMS API.
 * The factory methods put the kind and any ids in the arguments bundle, and onCreateView reads
 * them back before it either requests the list or redraws one it already holds. On success the
 * listener parses the JSON array into SimpleProduct objects and passes them to showProducts, which
 * builds the adapter and a click handler that opens the product screen. Because products stays set
 * on the fragment instance, a view rebuilt on the same instance shows the held list without a new
 * request.
 */
package com.symerix.cms;

import com.symerix.config.ApiConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.catalog.products.SimpleProduct;
import com.symerix.catalog.products.SimpleProductsAdapter;
import com.symerix.catalog.products.product.ProductActivity;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSProductsFragment extends Fragment {
    /**
     * Kind codes stored under the "type" argument; they pick the endpoint in loadData, the adapter
     * in showProducts and the list_source extra on click.
     */
    public static final int CMS_TYPE_RECOMMENDED = 0;
    public static final int CMS_TYPE_NEW = 1;
    public static final int CMS_TYPE_TOP = 2;
    public static final int CMS_TYPE_CAMPAIGNS = 3;

    private int type;
    private String categoryId;
    private String campaignId;
    private String sectionId;
    private ArrayList<SimpleProduct> products;
    private Context context;
    private PreferencesHelper preferences;
    private ListView lvProducts;
    private TextView tvEmpty;
    private ProgressBar pbLoading;


    public static CMSProductsFragment newInstance(int type) {
        CMSProductsFragment f = new CMSProductsFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("type", type);
        f.setArguments(bdl);
        return f;
    }

    /**
     * The id is read back as a category id for every kind except CMS_TYPE_CAMPAIGNS, where it
     * becomes the campaign id.
     */
    public static CMSProductsFragment newInstance(int type, String categoryId) {
        CMSProductsFragment f = new CMSProductsFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("type", type);
        bdl.putString("id", categoryId);
        f.setArguments(bdl);
        return f;
    }

    /**
     * When sectionId is given, it replaces the stored preference section in the request URL.
     */
    public static CMSProductsFragment newInstance(int type, String campaignId, String sectionId) {
        CMSProductsFragment f = new CMSProductsFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("type", type);
        bdl.putString("id", campaignId);
        bdl.putString("section_id", sectionId);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cms_products, container, false);

        context = getActivity();
        preferences = new PreferencesHelper(context);
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_cms_products_loading);
        pbLoading.setVisibility(View.VISIBLE);
        tvEmpty = (TextView) v.findViewById(R.id.tv_cms_products_empty);
        tvEmpty.setVisibility(View.GONE);
        lvProducts = (ListView) v.findViewById(R.id.lv_cms_products);
        Bundle args = getArguments();

        // When "type" is missing, the field keeps its default of 0, which is CMS_TYPE_RECOMMENDED.
        if (args != null && args.containsKey("type")) {
            type = args.getInt("type");
        }

        // type must be read first, because it decides which field the shared "id" key fills.
        if (args != null && args.containsKey("id")) {
            if(type == CMS_TYPE_CAMPAIGNS)
                campaignId = args.getString("id");
            else
                categoryId = args.getString("id");

        }
        if (args != null && args.containsKey("section_id")) {
            sectionId = args.getString("section_id");
        }

        // products stays null until a response has been parsed, so a view created after a failed
        // or unfinished load asks again.
        if (products == null) {
            loadData();
        } else {
            showProducts();
        }
        return v;
    }

    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            pbLoading.setVisibility(View.GONE);
            try {
                // optJSONObject returns null when "result" is absent, and the call on that null
                // then throws; that failure, and any other in this block, lands in the catch,
                // which shows the empty label.
                if (response.optJSONObject("result").optBoolean("error")) {
                    tvEmpty.setText(response.optJSONObject("result").optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    // A campaign response wraps the list in the "products" field of an object; the
                    // other kinds, and a campaign response whose "response" is not an object, are
                    // read as a bare array.
                    if (type == CMS_TYPE_CAMPAIGNS && response.optJSONObject("response") != null)
                        parseProducts(response.optJSONObject("response").optJSONArray("products"));
                    else
                        parseProducts(response.optJSONArray("response"));
                }
            } catch (Exception e) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network or HTTP failure only hides the spinner and shows the empty label;
            // nothing retries the request.
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    };

    private void loadData() {

        // The preference section is the default, and an explicit sectionId argument overrides it.
        String section = preferences.getSectionId();

        if(sectionId!=null){
            section = sectionId;
        }

        String url = ApiConfig.API_URL;
        // Example: type CMS_TYPE_NEW with section "5" and category "12" gives API_URL +
        // "wscms/newproducts?section=5&category=12".
        switch (type) {
            case CMS_TYPE_RECOMMENDED:
                url += "wscms/recommendedproducts" + "?section=" + section;
                break;
            case CMS_TYPE_NEW:
                url += "wscms/newproducts" + "?section=" + section;
                break;
            case CMS_TYPE_TOP:
                url += "wstop/top" + "?section=" + section;
                break;
            // Campaigns use the s query key instead of section, and they add the campaign tag.
            case CMS_TYPE_CAMPAIGNS:
                url += "wsfilter/campaigns";
                url +="?s="+section;
                url += "&campaign_tag="+campaignId;
                break;
        }
        // Each of the four branches has already opened the query with ?, so category is joined
        // with &; for campaigns categoryId stays null and this step is skipped.
        if (categoryId != null)
            url += "&category=" + categoryId;

        JsonObjectRequest request = new JsonObjectRequest(getActivity(), Request.Method.GET, url, null, null, loadSuccessListener, loadErrorListener);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    private void parseProducts(JSONArray products) {
        // Each parse replaces the list as a whole; an entry that fails to parse is logged and
        // skipped, so the list can be shorter than the array, and a null array throws into the
        // caller's catch.
        this.products = new ArrayList<>();
        int len = products.length();
        for (int i = 0; i < len; i++) {
            try {
                SimpleProduct p = SimpleProduct.generateSimpleProduct(products.getJSONObject(i));
                this.products.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showProducts();
    }

    private void showProducts() {
        // context is set in onCreateView, and no adapter can be built without it, so in that case
        // the call does nothing.
        if (context == null)
            return;
        SimpleProductsAdapter adapter;
        // The top list uses the adapter's manufacturer mode.
        if (type == CMS_TYPE_TOP) {
            adapter = new SimpleProductsAdapter(context, 0, products, SimpleProductsAdapter.TYPE_RANKING);
            adapter.showManufacturerMode = true;
        } else {
            adapter = new SimpleProductsAdapter(context, 0, products);
        }
        lvProducts.setAdapter(adapter);
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent().setClass(getActivity(), ProductActivity.class);
                // The product is looked up in the products field at click time, so position must
                // index the same list the adapter was given.
                intent.putExtra("id_product", products.get(position).getId());
                // list_source records which list the tap came from; a type outside the four codes
                // sends no list_source.
                switch (type) {
                    case CMS_TYPE_TOP:
                        intent.putExtra("list_source", "best_sellers_list");
                        break;
                    case CMS_TYPE_NEW:
                        intent.putExtra("list_source", "new_list");
                        break;
                    case CMS_TYPE_RECOMMENDED:
                        intent.putExtra("list_source", "recommended_list");
                        break;
                    case CMS_TYPE_CAMPAIGNS:
                        intent.putExtra("list_source", "campaign_list");
                        break;
                }
                intent.putExtra("list_position", position);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });
        // Hiding the spinner here also covers the path from onCreateView that skips loading.
        pbLoading.setVisibility(View.GONE);
    }
}
