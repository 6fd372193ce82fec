/*
 * Keeps two copies of the product query: the applied one in aggregationVM, which drives the
 * product list, and a draft in aggregationForFilter, which the filter screen edits. Each reload
 * merges the query's form data with options and sends it through ProductService, picking an
 * endpoint by catalog type. Responses are parsed from a LinkedTreeMap and published through
 * LiveData, with loadDataMLD true while a request runs. copyAggregationForFilter must run before
 * the filter methods, since they do nothing while aggregationForFilter is null, and
 * showResultsFilter copies the draft back into the applied query.
 */
package com.symerix.version2.productList.viewsModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.filter.model.ItemFilterParent
import com.symerix.version2.filter.viewmodel.AggregationVM
import com.symerix.version2.filter.viewmodel.FilterTypeVM
import com.symerix.version2.home.model.ProductCV
import com.symerix.version2.home.model.ProductCVCatalog
import com.symerix.version2.home.viewsModel.ProductCVItemVM
import com.symerix.version2.saveDefault
import com.symerix.version2.service.ProductService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.ceil

class ProductListVM : ViewModel() {

    companion object {
        val TAG: String = ProductListVM::class.java.simpleName
    }

    var aggregationVM: AggregationVM? = null
    var aggregationForFilter: AggregationVM? = null

    /**
     * service and options are lateinit, so both must be set before any reload or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var service: ProductService
    lateinit var options: Map<String, String>
    val infoMLD: MutableLiveData<List<ProductCVItemVM>?> = MutableLiveData()
    val filterMLD: MutableLiveData<FilterTypeVM?> = MutableLiveData()
    val newDataMLD: MutableLiveData<Boolean> = MutableLiveData()
    val loadDataMLD: MutableLiveData<Boolean> = MutableLiveData()

    val idsDataMLD: MutableLiveData<List<String>?> = MutableLiveData()

    /**
     * Built from the first page's aggregations and later copied into the filter draft by
     * copyAggregationForFilter.
     */
    var filterTypeVM: FilterTypeVM? = null
    var filterTypeVMForFilter: FilterTypeVM? = null
    var totalProducts: Double = 0.0
    var totalPages: Int = 0

    /**
     * Reads 1 while aggregationVM is null, and writes are dropped in that case.
     */
    var page: Int
        get() = aggregationVM?.page ?: 1
        set(value) {
            aggregationVM?.page = value
        }

    /**
     * With a null aggregationVM the first check compares null with "", which is true, so the title
     * is "". Otherwise a non-empty search wins over the suggestion, and the catalog item's name is
     * used last.
     */
    val title: String
        get() = when {
            aggregationVM?.search != "" -> aggregationVM?.search ?: ""
            aggregationVM?.suggestion != "" -> aggregationVM?.suggestion ?: ""
            else -> aggregationVM?.catalogItemVM?.name ?: ""
        }

    val isResetAggregation: Boolean
        get() = aggregationVM?.isReset() == true

    fun reloadData() {
        aggregationVM?.run {
            // Map plus lets options override any form field with the same key.
            val formData = getFormData() + options
            reload(formData, this)
        }
    }

    fun reloadFilter() {
        aggregationForFilter?.run {
            val formData = getFormData() + options
            reload(formData, this, true)
        }
    }

    private fun reload(
        formData: Map<String, Any?>,
        aggregationVM: AggregationVM,
        isFilter: Boolean = false
    ) {
        // Set before the request so observers can show progress. Only the response handlers set it
        // back to false.
        loadDataMLD.value = true
        // Non-catalog queries use the general get endpoint. Catalog queries need catalogItemVM,
        // and if it is null no request is sent.
        if (!aggregationVM.isSearchCatalog()) {
            service.get(formData).callService(isFilter)
        } else {
            aggregationVM.catalogItemVM?.run {
                val id = this.id

                // Catalog searches go to the endpoint of their catalog type
                when (aggregationVM.typeCatalog) {
                    AggregationVM.TypeCatalog.MANUFACTURER -> service.getManufacturers(
                        id,
                        formData
                    ).callService(isFilter)
                    AggregationVM.TypeCatalog.CATEGORY -> service.getCategories(
                        id,
                        formData
                    ).callService(isFilter)
                    AggregationVM.TypeCatalog.CAMPAIGN -> service.getCampaigns(
                        id,
                        formData
                    ).callService(isFilter)
                    AggregationVM.TypeCatalog.INGREDIENT -> service.getIngredients(
                        id, formData
                    ).callService(isFilter)
                    else -> throw Error("$TAG: TypeCatalog doesn't exist")
                }
            }
        }
    }

    /**
     * Both loads share this handler. isFilter sends the parsed body to the filter draft or to the
     * product list.
     */
    private fun Call<LinkedTreeMap<Any, Any>>.callService(isFilter: Boolean) {
        this.enqueue(object : Callback<LinkedTreeMap<Any, Any>> {
            override fun onResponse(
                call: Call<LinkedTreeMap<Any, Any>>?,
                response: Response<LinkedTreeMap<Any, Any>>?
            ) {
                // A successful response with a null body does nothing here, so loadDataMLD stays
                // true.
                if (response?.isSuccessful == true) {
                    response.body()?.run {
                        if (isFilter) {
                            prepareFilter(this)
                        } else {
                            prepareData(this)
                        }
                    }
                } else {
                    // Error responses and failures both post null, so observers can tell an error
                    // from an empty result.
                    loadDataMLD.value = false
                    if (isFilter) {
                        filterMLD.value = null
                    } else {
                        infoMLD.value = null
                    }
                }
            }

            override fun onFailure(call: Call<LinkedTreeMap<Any, Any>>?, t: Throwable?) {
                loadDataMLD.value = false
                if (isFilter) {
                    filterMLD.value = null
                } else {
                    infoMLD.value = null
                }
            }

            private fun prepareData(response: LinkedTreeMap<Any, Any>) {
                // Totals come through saveDefault, with the default passed first. For example, a
                // page_size of 20.0 and a total of 45.0 give ceil(2.25) = 3 pages.
                val pageSize = saveDefault(1.0) { response["page_size"] as Double }
                totalProducts = saveDefault(0.0) { response["total"] as Double }
                totalPages = ceil(totalProducts / pageSize).toInt()
                // Aggregations are rebuilt only on page 1, so loading later pages keeps the filter
                // options from the first page.
                if (page == 1) {
                    val aggregationsJson = response["aggregations"]
                    val aggregations =
                        saveDefault(JsonArray()) { Gson().toJsonTree(aggregationsJson).asJsonArray }
                    filterTypeVM = FilterTypeVM(aggregations)
                    filterTypeVM?.merge(aggregationVM?.filterTypeVM, aggregationVM?.catalogItemVM)
                }
                val productsJson = response["products"]
                val products =
                    saveDefault(JsonArray()) { Gson().toJsonTree(productsJson).asJsonArray }

                val res = Gson().fromJson(
                    products.toString(),
                    Array<ProductCVCatalog>::class.java
                )

                // Null entries in the products array are dropped before wrapping.
                infoMLD.value = res.asList().filterNotNull().map { ProductCVItemVM(ProductCV(it)) }

                // When the response has no ids field, idsDataMLD keeps its previous value. Numeric
                // ids are published as strings.
                if (response["ids"] != null) {
                    idsDataMLD.value = Gson().fromJson(
                        response["ids"].toString(),
                        Array<Int>::class.java
                    ).asList().filterNotNull().map { "$it" }
                }
                loadDataMLD.value = false
            }

            private fun prepareFilter(response: LinkedTreeMap<Any, Any>) {
                // Only totalProducts is refreshed here. totalPages stays as it was, because only a
                // data load recomputes it.
                totalProducts = saveDefault(0.0) { response["total"] as Double }
                val aggregationsJson = response["aggregations"]
                val aggregations = saveDefault(JsonArray()) {
                    Gson().toJsonTree(aggregationsJson).asJsonArray
                }
                filterTypeVMForFilter = FilterTypeVM(aggregations)
                filterTypeVMForFilter?.merge(aggregationForFilter?.filterTypeVM, aggregationForFilter?.catalogItemVM)
                filterMLD.value = filterTypeVMForFilter
                loadDataMLD.value = false
            }
        })
    }

    fun copyAggregationForFilter() {
        // Taking copies lets the filter screen edit its draft without changing the applied query
        // or the list on screen.
        aggregationForFilter = aggregationVM?.copy()
        filterTypeVMForFilter = filterTypeVM?.copy()
        filterMLD.value = filterTypeVMForFilter
    }

    fun changeOrder(order: Int) {
        val key = when (order) {
            AggregationVM.OrderKey.STARS.id -> AggregationVM.OrderKey.STARS
            AggregationVM.OrderKey.PRICE.id -> AggregationVM.OrderKey.PRICE
            AggregationVM.OrderKey.ALPHA.id -> AggregationVM.OrderKey.ALPHA
            AggregationVM.OrderKey.SCORE.id -> AggregationVM.OrderKey.SCORE
            else -> throw Error("$TAG: Order doesn't exist")
        }

        // Choosing the current sort again turns it off. If the sort is PRICE,
        // changeOrder(PRICE.id) sets DEFAULT, and calling it again sets PRICE back. Any other id
        // throws an Error.
        if (key == aggregationForFilter?.sort) {
            aggregationForFilter?.sort = AggregationVM.OrderKey.DEFAULT
        } else {
            aggregationForFilter?.sort = key
        }

        reloadFilter()
    }

    fun resetFilter() {
        aggregationForFilter?.reset()
        reloadFilter()
    }

    fun showResultsFilter() {
        // Applies a copy of the draft, so later edits to the draft don't reach the applied query.
        // The totals are zeroed and newDataMLD is raised before the reload refills them.
        aggregationVM = aggregationForFilter?.copy()
        newDataMLD.value = true
        totalPages = 0
        totalProducts = 0.0
        reloadData()
    }

    fun showResultsMultiSelect(itemFilterParent: ItemFilterParent) {
        // Swaps the edited filter group into the draft and requests updated counts for it.
        aggregationForFilter?.filterTypeVM?.replace(itemFilterParent)
        reloadFilter()
    }
}
