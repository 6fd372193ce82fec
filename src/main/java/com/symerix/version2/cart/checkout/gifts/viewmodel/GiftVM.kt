/*
 * Loads the checkout gift screen from the order repository and publishes it through LiveData:
 * points and total to resultMLD, gift categories to infoMLD, failures to errorMLD. reloadData
 * fetches the data, turns it into JSON through Gson and passes it to parse, which also pushes cart
 * products and totals into CheckoutCartSingleton. buyGift posts finishBuyMLD on success and then
 * calls reloadData, so availability changes after a purchase arrive through the merge path, not as
 * a new list. Every update uses postValue, so these methods can run on a background thread.
 */
package com.symerix.version2.cart.checkout.gifts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.symerix.cart.checkout.CheckoutCartSingleton
import com.symerix.cart.checkout.GiftCategory
import com.symerix.version2.repository.OrderRepositoryInterface
import org.json.JSONArray
import org.json.JSONObject

class GiftVM(private val repository: OrderRepositoryInterface): ViewModel() {
    data class Result(val points: String, val total: String)
    data class Error(val code: String, val description: String)

    val infoMLD = MutableLiveData<List<ListGiftProductVM>>()
    val resultMLD = MutableLiveData<Result>()
    val errorMLD = MutableLiveData<Error>()
    val finishBuyMLD = MutableLiveData<Boolean>()

    private fun parse(jsonObject: JSONObject) {
        val response = jsonObject.optJSONObject("response")
        if (response == null) {
            errorMLD.postValue(Error("", ""))
            return
        }

        CheckoutCartSingleton.getInstance()
            .setProducts(response.optJSONArray("cart"), "\u20AC")
        CheckoutCartSingleton.getInstance().setTotals(response.optJSONArray("totalization"))

        val points = response.optString("available_gift_points")
        val totalization = response.optJSONArray("totalization")
        val size = totalization.length()
        var total = ""
        /**
         * Scans every totalization row, and the last row with is_total true wins; for example,
         * value "12.50" with currency "€" gives total "12.50€".
         */
        for (i in 0 until size) {
            val j = totalization.optJSONObject(i) ?: continue
            if (j.getBoolean("is_total")) {
                val value = j.getString("value")
                val currency = j.optString("currency")
                total = value + currency
            }
        }
        resultMLD.postValue(Result(points, total))

        parseGifts(response.optJSONArray("gifts"))
    }

    private fun parseGifts(jsonArray: JSONArray) {
        val mutableList = mutableListOf<ListGiftProductVM>()
        // On the first load infoMLD is null, so the categories are gathered into a fresh list and
        // posted once. On later loads the existing category objects are updated in place through
        // merge; a category whose title is not already present is not added. Nothing is posted
        // again, so changes show up only through each GiftProductVM's action callback.
        val merge = infoMLD.value != null

        if (merge)
            mutableList.addAll(infoMLD.value!!)

        val size = jsonArray.length()
        for (i in 0 until size) {
            val jsonObject = jsonArray.optJSONObject(i)
            val ListGiftProduct = GiftCategory.generateGiftCategory(jsonObject)
            val newList = ListGiftProductVM(ListGiftProduct)

            if (merge) {
                for (j in 0 until mutableList.size) {
                    if (newList.title == mutableList[j].title) {
                        mutableList[j].merge(newList)
                        break
                    }
                }
            } else {
                mutableList.add(newList)
            }
        }

        if (infoMLD.value == null) {
            infoMLD.postValue(mutableList)
        }
    }

    fun buyGift(id: String, usePoints: Boolean) {
        repository.buy(id, usePoints) { result ->
            if (result.exceptionOrNull() == null) {
                result.getOrNull()?.let {
                    val resultObj = Gson().toJsonTree(it).asJsonObject
                    // The buy response is converted to a Gson tree to read result.error; when it
                    // is true, the description is posted with an empty code.
                    val error = resultObj.getAsJsonObject("result").get("error").asBoolean

                    if (error) {
                        val description = resultObj.getAsJsonObject("result").get("description").asString

                        errorMLD.postValue(Error("", description))
                    } else {
                        finishBuyMLD.postValue(true)

                        reloadData()
                    }
                } ?: let {
                    // A successful call with a null result posts an empty Error, the same as a
                    // failed call.
                    errorMLD.postValue(Error("", ""))
                }
            } else {
                errorMLD.postValue(Error("", ""))
            }
        }
    }

    fun reloadData() {
        repository.get { result ->
            if (result.exceptionOrNull() == null) {
                result.getOrNull()?.let {
                    val resultObj = Gson().toJsonTree(it).asJsonObject
                    val error = resultObj.getAsJsonObject("result").get("error").asBoolean

                    if (error) {
                        val description = resultObj.getAsJsonObject("result").get("description").asString
                        val code = resultObj.getAsJsonObject("result").get("code").asString

                        errorMLD.postValue(Error(code, description))
                    } else {
                        // The Gson tree is turned back into text so that parse can work with
                        // org.json types.
                        val source = resultObj.toString()
                        parse(JSONObject(source))
                    }
                } ?: let {
                    errorMLD.postValue(Error("", ""))
                }
            } else {
                errorMLD.postValue(Error("", ""))
            }
        }
    }
}
