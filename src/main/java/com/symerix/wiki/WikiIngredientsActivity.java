/*
 * Lists wiki ingredients in an indexed, fast-scrolling list and opens the chosen one in
 * WikiIngredientActivity. onCreate shows the progress bar and calls loadData, which sends a GET
 * through the shared Volley queue. The success listener either shows the server's error
 * description in the empty-state text, or flattens the letter-grouped response into the
 * ingredients field and hands it to showIngredients. showIngredients builds the section-indexing
 * adapter, wires item clicks to pass each ingredient's tag and name as extras, and hides the
 * progress bar. Network errors and unexpected response shapes end with the empty-state text
 * visible.
 */
package com.symerix.wiki;

import com.symerix.config.ApiConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.utils.indexlist.IndexableListView;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikiIngredientsActivity extends BaseSymerixActivity {

    private ActionBar mActionBar;
    private ProgressBar pbLoading;
    private TextView tvEmpty;

    private IndexableListView lvIngredients;

    /**
     * The parse methods fill this list and showIngredients reads it. Null means nothing has been
     * loaded yet, which onCreate uses to decide whether to fetch.
     */
    public ArrayList<WikiIngredient> ingredients;
    WikiIngredientsAdapter adapter;

    private final Response.Listener<JSONObject> loadSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            pbLoading.setVisibility(View.GONE);

            try {
                // A response without a "result" object throws NullPointerException here, and the
                // catch below turns that into the empty-state view.
                if (response.optJSONObject("result").optBoolean("error")) {
                    tvEmpty.setText(response.optJSONObject("result").optString("description"));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    parseIngredientsGroupedGyLetters(response.optJSONArray("response"));
                }
            } catch (Exception ex) {
                // Any failure while reading or parsing leaves whatever text tvEmpty already holds
                // and only makes it visible.
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    };

    private void loadData() {
        // The params map stays empty, and with a null JSON body the GET carries no payload.
        final Map<String, String> params = new HashMap<String, String>();

        final String wsurl = ApiConfig.API_URL_v2 + "wswiki/ingredients";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(this, Request.Method.GET, wsurl, params, null, loadSuccessListener, loadErrorListener);

        // The response arrives later through loadSuccessListener or loadErrorListener.
        VolleySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    private void parseIngredients(final JSONArray jIngredients) {
        // This method expects a flat array of ingredient objects. A malformed entry is logged and
        // skipped, and parsing continues with the next one.
        ingredients = new ArrayList<>();
        final int length = jIngredients.length();

        for (int i = 0; i < length; i++) {
            try {
                final WikiIngredient ingredient = WikiIngredient.generateWikiIngredient(jIngredients.getJSONObject(i));
                ingredients.add(ingredient);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        showIngredients();
    }

    /**
     * Flattens the ingredients grouped by letter; stops at the first malformed group.
     */
    private void parseIngredientsGroupedGyLetters(final JSONArray jIngredientsGroupedByLetters) {
        ingredients = new ArrayList<>();
        final int length = jIngredientsGroupedByLetters.length();

        OUTER: for (int i = 0; i < length; i++) {
            try {
                // The expected shape is an array of groups, each an object with an "ingredients"
                // array, and entries are appended in group order. For example, groups A=[Apple,
                // Avocado] and B=[Basil] give [Apple, Avocado, Basil].
                final JSONArray jIngredients = jIngredientsGroupedByLetters.optJSONObject(i).optJSONArray("ingredients");
                final int lengthIngredients = jIngredients.length();

                for (int j = 0; j < lengthIngredients; j++) {
                    final WikiIngredient ingredient = WikiIngredient.generateWikiIngredient(jIngredients.getJSONObject(j));
                    ingredients.add(ingredient);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                // Groups already read are kept and shown, and later groups are dropped.
                break OUTER;
            }
        }

        showIngredients();
    }

    private void showIngredients() {
        // A new adapter is built on each call, and the click listener reads items from that
        // current adapter.
        adapter = new WikiIngredientsAdapter(this, 0, ingredients);
        lvIngredients.setAdapter(adapter);
        lvIngredients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final WikiIngredient ingredient = adapter.getItem(i);
                final Intent intent = new Intent().setClass(WikiIngredientsActivity.this, WikiIngredientActivity.class);
                final Bundle bundle = new Bundle();
                // These extra keys match the ones WikiIngredientActivity reads in onCreate.
                bundle.putString("tag", ingredient.getTag());
                bundle.putString("title", ingredient.getName());
                intent.putExtras(bundle);
                WikiIngredientsActivity.this.startActivity(intent);
                WikiIngredientsActivity.this.overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
            }
        });

        pbLoading.setVisibility(View.GONE);
    }

    public JSONObject loadFakeJSONFromAsset() {
        String json = null;
        try {
            InputStream is = this.getAssets().open("fake_wiki.json");

            // The asset is read into one buffer, decoded as UTF-8 and parsed. Any exception is
            // printed and yields null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            return new JSONObject(json);


        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, the main navigation screen is opened so a
        // screen remains after finishing.
        if (this.isTaskRoot()) {
            Intent intent = new Intent().setClass(this, MainBottomNavigation.class);
            this.startActivity(intent);
        }
        this.finish();
        this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_ingredients);

        this.toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.drawer_wiki));

        pbLoading = (ProgressBar) findViewById(R.id.pb_wiki_ingredients_loading);
        pbLoading.setVisibility(View.VISIBLE);

        tvEmpty = (TextView) findViewById(R.id.tv_wiki_ingredients_empty);
        tvEmpty.setVisibility(View.GONE);

        lvIngredients = (IndexableListView) findViewById(R.id.lv_wiki_ingredients);
        lvIngredients.setFastScrollEnabled(true);

        // A newly created instance has a null list, so this starts a fetch, while showIngredients
        // reuses a list that is already filled.
        if (this.ingredients == null) {
            loadData();
        } else {
            showIngredients();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (this.isTaskRoot()) {
                    Intent intent = new Intent().setClass(this, MainBottomNavigation.class);
                    this.startActivity(intent);
                }
                this.finish();
                this.overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);

                // After finishing, control still falls through to the superclass handler below.
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The cart and chat actions are hidden here, as on the ingredient page.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_chat).setVisible(false);

        return true;
    }
}
