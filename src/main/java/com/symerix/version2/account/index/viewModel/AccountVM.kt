/*
 * Runs the account network calls through Retrofit and turns each response into a simple value for
 * a callback. Each public method builds a Call from one of the two repositories: getJWT uses
 * repositoryJWT, and the others use repository. It then passes the Call to a private helper that
 * enqueues it asynchronously. Each helper maps a failed request or an unsuccessful HTTP status to
 * null or false. A successful one becomes a token, an expiry Date, true, or the new profile image
 * value.
 */
package com.symerix.version2.account.index.viewModel

import androidx.lifecycle.ViewModel

import com.google.gson.internal.LinkedTreeMap
import com.symerix.version2.di.AccountServiceRepository
import com.symerix.version2.di.AppServiceRepository

import java.io.File
import java.util.Calendar
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountVM(
    private val repository: AccountServiceRepository,
    private val repositoryJWT: AppServiceRepository
) : ViewModel() {

    /**
     * Passes on the "token" entry of the JSON object body; a body without that key gives null.
     */
    private fun callGetJWT(call: Call<LinkedTreeMap<String,String>>, action: (String?)->Unit) {
        call.enqueue(object : Callback<LinkedTreeMap<String,String>> {
            override fun onResponse(call: Call<LinkedTreeMap<String,String>>?, response: Response<LinkedTreeMap<String,String>>?) {
                when {
                    response?.isSuccessful?:false -> response?.body()?.let {
                        action(it["token"])
                    }
                    else -> {
                        action(null)
                    }
                }
            }
            override fun onFailure(call: Call<LinkedTreeMap<String,String>>?, t: Throwable?) {
                action(null)
            }
        })
    }

    private fun callLoadNewSession(call: Call<LinkedTreeMap<String,Int>>, action: (Date?)->Unit) {
        call.enqueue(object : Callback<LinkedTreeMap<String,Int>> {
            override fun onResponse(call: Call<LinkedTreeMap<String,Int>>?, response: Response<LinkedTreeMap<String,Int>>?) {
                when {
                    response?.isSuccessful?:false -> response?.body()?.let {
                        // "to" is read as seconds from now, so 900 gives a Date 15 minutes ahead.
                        // A missing key gives the current time.
                        var to = it["to"]?: 0
                        var calendar = Calendar.getInstance()
                        calendar.add(Calendar.SECOND, to)
                        action(calendar.time)
                    }
                    else -> {
                        action(null)
                    }
                }
            }
            override fun onFailure(call: Call<LinkedTreeMap<String,Int>>?, t: Throwable?) {
                action(null)
            }
        })
    }

    /**
     * Reports true for a successful response, including one with an empty body, and false
     * otherwise.
     */
    private fun callService(call: Call<Any>, action: (Boolean)->Unit) {
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                when {
                    response?.isSuccessful?:false -> {
                        action(true)
                    }
                    else -> {
                        action(false)
                    }
                }
            }
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                action(false)
            }
        })
    }

    private fun callUploadImage(call: Call<LinkedTreeMap<String,Any>>, action: (String?)->Unit) {
        call.enqueue(object : Callback<LinkedTreeMap<String,Any>> {
            override fun onResponse(call: Call<LinkedTreeMap<String,Any>>?, response: Response<LinkedTreeMap<String,Any>>?) {
                when {
                    response?.isSuccessful?:false -> response?.body()?.let {
                        // The image value sits one level down, under response.profile_img; as?
                        // turns a value that is not a string into null.
                        action((it["response"] as LinkedTreeMap<*, *>)["profile_img"] as? String)
                    }
                    else -> {
                        action(null)
                    }
                }
            }
            override fun onFailure(call: Call<LinkedTreeMap<String,Any>>?, t: Throwable?) {
                action(null)
            }
        })
    }

    /**
     * The callback gets null on any failure or unsuccessful status.
     */
    fun getJWT(action: (String?)->Unit) {
       return callGetJWT(repositoryJWT.service.getJWT(), action)
    }

    /**
     * Calls keepAlive and reports the Date when the returned number of seconds runs out, or null
     * on failure.
     */
    fun loadNewSession(action: (Date?)->Unit) {
        return callLoadNewSession(repository.service.keepAlive(), action)
    }

    /**
     * Reports whether logOut for uuid got a successful HTTP status.
     */
    fun logout(uuid: String, action: (Boolean)->Unit) {
        return callService(repository.service.logOut(uuid), action)
    }

    /**
     * Sends the file at path as a multipart part named profileImg, with the file's own name and a
     * multipart/form-data content type.
     */
    fun uploadImage(path: String, action: (String?)->Unit) {
        val file = File(path)
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file);
        val body = MultipartBody.Part.createFormData("profileImg", file.getName(), requestFile);
        return callUploadImage(repository.service.uploadImage(body), action)
    }

}
