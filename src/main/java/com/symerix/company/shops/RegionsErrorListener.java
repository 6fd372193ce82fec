/*
 * Handles a failed region request by hiding the single-region, multiple-region and loading layouts
 * of the shop search screen and showing a generic error toast.
 */
package com.symerix.company.shops;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;

class RegionsErrorListener implements Response.ErrorListener{

    /**
     * Activity whose region layouts this listener hides and whose showError shows the message.
     */
    ShopSearchActivity shopSearchActivity;

    @Override
    public void onErrorResponse(VolleyError error) {
        shopSearchActivity.layoutSingleRegion.setVisibility(View.GONE);
        shopSearchActivity.layoutMultipleRegion.setVisibility(View.GONE);
        shopSearchActivity.layoutRegionsLoading.setVisibility(View.GONE);
        shopSearchActivity.showError(shopSearchActivity.getString(R.string.comm_generic_error));
    }

}
