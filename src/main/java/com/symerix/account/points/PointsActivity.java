/*
 * Shows the customer's gift points history from the giftpoints web service. onCreate sets up the
 * toolbar, fonts, list and progress dialog, then loadPoints queues a GET on the shared Volley
 * queue. Either successListener or errorListener dismisses the dialog. On success, when
 * result.error is false, response.entries goes to showResponse, which puts the first entry's
 * balance in the header and fills the list through PointsUpdateAdapter; any other outcome shows a
 * toast. Tapping a row that carries an order id opens OrderActivity, and cancelling the dialog,
 * pressing back or pressing home all close the screen with the reverse transition.
 */
package com.symerix.account.points;

import com.symerix.config.ApiConfig;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.BaseSymerixActivity;
import com.symerix.R;
import com.symerix.account.orders.OrderActivity;
import com.symerix.utils.font.FontCache;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsActivity extends BaseSymerixActivity {

	// Constantes
	private static final String WS_POINTS = ApiConfig.API_URL + "wscustomer/giftpoints";
	
	// Componentes
	private ListView listPoints;
	/**
	 * Created in onCreate and shared with both listeners, which dismiss it only if it is still
	 * showing, so a late response after a cancel does nothing to it.
	 */
	private ProgressDialog mDialog;
	
	// Listeners
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            try {

                // optJSONObject returns null when "result" is absent, so this dereference throws
                // and the catch below shows the unexpected-error toast; a missing "response"
                // object ends the same way.
                boolean error = response.optJSONObject("result").optBoolean("error");

                if (error) {

                    showError(response.optJSONObject("result").optString("description"));

                } else {

                    // If "entries" is absent this is null, and showResponse throws at
                    // entries.length(), which the catch below handles.
                    JSONArray entries = response.optJSONObject("response").optJSONArray("entries");
                    showResponse(entries);
                }

            } catch (Exception e) {
                // Also reached when showResponse throws, for example when getJSONObject meets an
                // array element that is not an object.
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            // Network or HTTP failures get a generic message; no server description is read here.
            showError(getString(R.string.comm_generic_error));
		}
	};

    @Override
    public void onBackPressed() {
        // super is not called; the screen finishes directly with the reverse animation, matching
        // home and dialog cancel.
        finish();
        overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
    }

    /**
     * Mostrar error en un toast
     * @param msg Mensaje de error
     */
    private void showError(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

	/**
	 * Lista de actualizaciones de puntos
     * @param entries Lista de actualizaciones
     * @throws Exception
	 */
	private void showResponse(JSONArray entries) throws Exception {

		// Agregar cada item de actualizacion al listado
		ArrayList<PointsUpdate> updates = new ArrayList<>();
		// With an empty array the header balance is left as the layout set it and the adapter gets
		// an empty list, so the list shows tv_points_empty.
		for (int i=0; i<entries.length(); i++) {
			JSONObject row = entries.getJSONObject(i);

			// Only index 0 sets the header; for entries with balances "120" then "100", the header
			// reads "120" plus a space and the abbreviation string.
			if (i == 0) {
				// Mostrar el primer elemento como el saldo actual
				TextView balance = (TextView) findViewById(R.id.tv_points_balance);
				balance.setText(row.optString("balance") + " " + getString(R.string.points_abreviature));
			}

			final PointsUpdate nUpdate = PointsUpdate.generatePointsUpdate(row);
			updates.add(nUpdate);
		}

		// Lista de actualizaciones
		PointsUpdateAdapter adapter = new PointsUpdateAdapter(PointsActivity.this, 0, updates);
		// Each call installs a fresh adapter. Resource 0 is passed because the adapter inflates
		// its own row layout.
		listPoints.setAdapter(adapter);
	}

	/**
	 * Solicitar los Actualizaciones de puntos
	 */
	void loadPoints() {
		// Asynchronous: this returns at once and the outcome arrives later through successListener
		// or errorListener.
		JsonObjectRequest request = new JsonObjectRequest(this, Request.Method.GET, WS_POINTS, null, null, successListener, errorListener);
		VolleySingleton.getInstance(this).getRequestQueue().add(request);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        // Toolbar
        toolbar = (Toolbar) findViewById(com.symerix.app.R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.account_title));
        ab.setSubtitle(getString(R.string.points_subtitle));

		// Fuentes
		TextView point_desc = (TextView) findViewById(R.id.tv_points_desc);
		point_desc.setTypeface(FontCache.get("helvetica_neue_light.otf", this), Typeface.NORMAL);

		TextView point_balance_title = (TextView) findViewById(R.id.tv_points_balance_title);
		point_balance_title.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

		TextView point_balance = (TextView) findViewById(R.id.tv_points_balance);
		point_balance.setTypeface(FontCache.get("helvetica_neue_roman.otf", this), Typeface.NORMAL);

		// Lista de actualizaciones de puntos
        listPoints = (ListView) findViewById(R.id.lv_points);
        // Shown by the ListView whenever the adapter is missing or empty, including before the
        // response arrives.
        listPoints.setEmptyView(findViewById(R.id.tv_points_empty));
		listPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Abrir el pedido si existe
				String id_order = ((PointsUpdate) parent.getItemAtPosition(position)).getOrderId();

				// Rejects both "" and the literal text "null", which org.json's optString gives
				// for a missing or JSON-null order_id; these patterns hold no regex
				// metacharacters, so matches acts as a full-string equality test.
				if (id_order != null && !id_order.matches("null") && !id_order.matches("")) {
					Intent intent = new Intent().setClass(PointsActivity.this, OrderActivity.class);

					Bundle bundle = new Bundle();
					// The order id is passed under the key "id_order".
					bundle.putString("id_order", id_order);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz);
				}
			}
		});
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
		// Cancelable, so the back key can close it mid-load; the cancel listener then finishes the
		// activity as well.
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
				            finish();
				            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
						}
					});
		
		// Iniciar el progress dialog y solicitar la informacion
		mDialog.show();
		// The dialog is shown before the request is queued, so whichever listener runs finds it
		// and can dismiss it.
		loadPoints();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up/home button behaves like back; the call to super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in_horiz_inv, R.anim.fade_out_horiz_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cart and chat actions are hidden on this screen; returning true keeps the menu
        // displayed.
        MenuItem item = menu.findItem(R.id.action_cart);
        item.setVisible(false);

        item = menu.findItem(R.id.action_chat);
        item.setVisible(false);

        return true;
    }
}
