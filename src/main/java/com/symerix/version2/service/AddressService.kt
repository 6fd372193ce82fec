package com.symerix.version2.service

import com.symerix.version2.address.model.MapperAddress
import com.symerix.version2.address.model.MapperCountries
import com.symerix.version2.address.model.MapperUpdateAddress
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Applied to the whole interface so Map<String, Any> parameters compile to Map<String, Object>
 * without wildcards, the form Retrofit needs to resolve a body converter.
 */
@JvmSuppressWildcards
interface AddressService {

    @GET("v1/wscustomer/addresses")
    fun addresses(): Call<MapperAddress>

    @GET("v1/wscustomer/invoiceaddresses")
    fun addressesInvoice(): Call<MapperAddress>

    @Headers("Content-type: application/json")
    @POST("my/addresses.json")
    fun newAddress(@Body data:Map<String, Any>): Call<MapperUpdateAddress>

    /**
     * id fills the path segment, and the MapperResult reply carries the optional result block that
     * getCustomException turns into an error.
     */
    @DELETE("v1/wscustomer/addresses/{id}")
    fun deleteAddress(@Path("id") id:String): Call<MapperResult>

    @Headers("Content-type: application/json")
    @PUT("my/addresses/{id}.json")
    fun updateAddress(@Path("id") id:String, @Body data:Map<String, Any>): Call<MapperUpdateAddress>

    // Invoices
    @Headers("Content-type: application/json")
    @POST("my/billings/addresses.json")
    fun newAddressInvoice(@Body data:Map<String, Any>): Call<MapperUpdateAddress>

    @DELETE("v1/wscustomer/invoiceaddresses/{id}")
    fun deleteAddressInvoice(@Path("id") id:String): Call<MapperResult>

    @Headers("Content-type: application/json")
    @PUT("my/billings/{id}/address.json")
    fun updateAddressInvoice(@Path("id") id:String, @Body data:Map<String, Any>): Call<MapperUpdateAddress>

    // Countries
    @GET("v1/wsaddress/addressfields/country_id/")
    fun countries(): Call<MapperCountries>
}
