/*
 * Fetches tracking data for one internal order through `OrderService` and publishes it to
 * observers as a `TrackingOrderListVM` on `infoMLD`. `reloadData` builds the Retrofit call, and
 * `callService` enqueues it. On success, each recognised JSON array key becomes one
 * `TrackingOrderItemVM` tagged with its type. A failed call or a non-successful response publishes
 * null instead. `service` must be assigned before `reloadData` runs. The `Parcelable`
 * implementation writes and reads nothing, so a recreated instance starts with an unset `service`
 * and empty LiveData.
 */
package com.symerix.version2.account.orders.tracking.viewModel

import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.account.orders.tracking.model.TrackingOrder
import com.symerix.version2.service.OrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackingOrderVM: ViewModel, Parcelable {

    val infoMLD = MutableLiveData<TrackingOrderListVM>()
    /**
     * Reading this before assignment throws `UninitializedPropertyAccessException`, so callers
     * must set it before `reloadData`.
     */
    lateinit var service: OrderService

    constructor()
    constructor(parcel: Parcel) : this() {
    }

    fun reloadData(idInternalOrder: String) {
        callService(service.getTrackingOrder(idInternalOrder))
    }

    private fun callService(call: Call<LinkedTreeMap<String, JsonArray>>) {
        call.enqueue(object : Callback<LinkedTreeMap<String, JsonArray>> {
            override fun onFailure(call: Call<LinkedTreeMap<String, JsonArray>>?, t: Throwable?) {
                // Null is the single failure signal, shared with the unsuccessful-response branch
                // below.
                infoMLD.value = null
            }

            override fun onResponse(call: Call<LinkedTreeMap<String, JsonArray>>?, response: Response<LinkedTreeMap<String, JsonArray>>?) {
                if (response != null && response.isSuccessful) {
                    // A successful response with a null body publishes nothing, so observers keep
                    // whatever value they had.
                    response.body()?.let { body ->
                        val trackingList = TrackingOrderListVM()
                        // Absent keys are skipped. Groups are added in the fixed order delivered,
                        // in transit, pending, error, whatever order the JSON uses; if no key
                        // matches, an empty list is still published.
                        body["delivered"]?.let { items ->
                            val model = Gson().fromJson(items.toString(), Array<TrackingOrder.Tracking>::class.java)
                            trackingList.add(TrackingOrderItemVM(model.asList(), TrackingOrderItemVM.Type.DELIVERED))
                        }
                        body["in_transit"]?.let { items ->
                            val model = Gson().fromJson(items.toString(), Array<TrackingOrder.Tracking>::class.java)
                            trackingList.add(TrackingOrderItemVM(model.asList(), TrackingOrderItemVM.Type.IN_TRANSIT))
                        }
                        body["pending"]?.let { items ->
                            val model = Gson().fromJson(items.toString(), Array<TrackingOrder.Tracking>::class.java)
                            trackingList.add(TrackingOrderItemVM(model.asList(), TrackingOrderItemVM.Type.PENDING))
                        }
                        body["delivery_error"]?.let { items ->
                            val model = Gson().fromJson(items.toString(), Array<TrackingOrder.Tracking>::class.java)
                            trackingList.add(TrackingOrderItemVM(model.asList(), TrackingOrderItemVM.Type.ERROR))
                        }
                        infoMLD.value = trackingList
                    }
                } else {
                    infoMLD.value = null
                }
            }
        })
    }

    override fun describeContents(): Int = 0
    /**
     * Nothing is written, and `createFromParcel` ignores the parcel, so no state survives
     * parcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) { }

    companion object CREATOR : Parcelable.Creator<TrackingOrderVM> {
        override fun createFromParcel(parcel: Parcel): TrackingOrderVM {
            return TrackingOrderVM(parcel)
        }

        override fun newArray(size: Int): Array<TrackingOrderVM?> {
            return arrayOfNulls(size)
        }
    }
}
