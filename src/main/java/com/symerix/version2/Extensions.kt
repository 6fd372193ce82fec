/*
 * Collects extension helpers used across the app: starting activities with an optional result code
 * and a fade transition, lazily reading intent extras, keyboard, toast and view helpers, bitmap
 * cropping, dp conversion, and colour and JSON parsing. The PreferencesHelper properties read
 * through _sharedPrefs and write through _prefsEditor, calling commit after each write so it is
 * stored synchronously. The chat-message counter lives on the SymerixApp instance, so every
 * activity in the process shares it.
 */
package com.symerix.version2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerix.SymerixApp
import com.symerix.R
import com.symerix.preferences.PreferencesHelper
import java.io.IOException
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Calendar
import java.util.Date

inline fun <reified T: Activity> Activity.goToActivity(requestCode: Int? = null,
                                                      animation: AnimationsActivities = AnimationsActivities.FADE,
                                                      init: Intent.() -> Unit = {}
    ) {
        val intent = Intent(this, T::class.java).apply {
            init()
        }
        // A null requestCode starts the activity without expecting a result.
        if (requestCode != null){
            startActivityForResult(intent, requestCode)
        }else{
            startActivity(intent)
        }
        // The transition is overridden right after starting, which is where Android applies it to
        // the new activity.
        when(animation){
            AnimationsActivities.FADE -> {
                overridePendingTransition(R.anim.fade_in_horiz, R.anim.fade_out_horiz)
            }
            AnimationsActivities.NONE -> {
            }
        }
    }

fun <T> Activity.observe(liveData: LiveData<T>, completion: (T) -> Unit) {
    // The cast throws ClassCastException if this activity is not a LifecycleOwner.
    liveData.observe(this as LifecycleOwner, Observer(completion))
}

fun <Z> saveDefault(default: Z, call: () -> Z): Z {
    // Catches only Exception subclasses, so Errors still propagate.
    return try {
        call()
    } catch (e: Exception) {
        default
    }
}

fun Context.showToast( message: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, message, duration).show()
}

/**
 * The extra is looked up on first access of the lazy value, not when the delegate is created. A
 * value of another type yields the default.
 */
inline fun <reified T> Activity.extra(key: String, default: T? = null): Lazy<T?> = lazy {
    val value = intent?.extras?.get(key)
    if (value is T) value else default
}

// Throws IllegalArgumentException with the key as message when neither the extra nor the default is present
inline fun <reified T> Activity.extraNotNull(key: String, default: T? = null): Lazy<T> = lazy {
    val value = intent?.extras?.get(key)
    requireNotNull((if (value is T) value else null) ?: default) { key }
}

fun Activity.hideKeyboard() {
    // Acts only when some view has focus, using that view's window token.
    if (currentFocus == null) View(this) else currentFocus?.let { hideKeyboard(it) }
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.cropToSquare(bitmap: Bitmap): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    // Both sides become the shorter edge, e.g. 400x300 gives 300x300.
    val newWidth = if (height > width) width else height
    val newHeight = if (height > width) height - (height - width) else height
    // The crop is centred on the longer axis; for 400x300, cropW is 50 and cropH is clamped to 0.
    var cropW = (width - height) / 2
    cropW = if (cropW < 0) 0 else cropW
    var cropH = (height - width) / 2
    cropH = if (cropH < 0) 0 else cropH
    var cropImg: Bitmap = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight)
    // Results wider than 100 dp are scaled down to a 100 dp square. At density 3, a 300 px crop is
    // kept and a 400 px crop becomes 300 px.
    if (cropImg.width > dpToPx(100)){
        cropImg  = Bitmap.createScaledBitmap(cropImg,
            dpToPx(100),
            dpToPx(100),
            true)
    }
    return cropImg
}

fun Context.dpToPx(dp: Int): Int {
    // Rounds to the nearest pixel, e.g. 100 dp at density 2.75 gives 275.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(), resources.displayMetrics))
}

fun incrementMessageChat(activity: Activity?){
    // Does nothing when the activity is null or its application is not SymerixApp.
    val appCurrent = activity?.application
    if (appCurrent is SymerixApp){
        appCurrent.chatMessages+=1
    }
}

fun resetMessageChat(activity: Activity?){
    // Does nothing when the activity is null or its application is not SymerixApp.
    val appCurrent = activity?.application
    if (appCurrent is SymerixApp){
        appCurrent.chatMessages=0
    }
}

fun getMessagesChat(activity: Activity?):Int{
    val appCurrent = activity?.application
    if (appCurrent is SymerixApp){
       return appCurrent.chatMessages
    }
    // Reports 0 when no SymerixApp can be reached.
    return 0
}

// Reading returns true once the stored date has passed and postpones the next prompt by 100 days;
// setting false postpones it by 99 years
var PreferencesHelper.showRatingApp: Boolean
    get() {
        // A missing key reads as 0L, the epoch, so the first read returns true.
        val ratingDate = _sharedPrefs.getLong("rating_view", 0L)
        return if (Date(ratingDate) < Date()) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 100)
            _prefsEditor.putLong("rating_view", calendar.time.time)
            _prefsEditor.commit()
            true
        } else {
            false
        }
    }
    set(value) {
        // Assigning true changes nothing.
        if (!value) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, 99)
            _prefsEditor.putLong("rating_view", calendar.time.time)
            _prefsEditor.commit()
        }
    }

var PreferencesHelper.routePush: String?
    get() = _sharedPrefs.getString("url_push", null)
    set(value) {
        // Per SharedPreferences, putting null removes the key.
        _prefsEditor.putString("url_push", value)
        _prefsEditor.commit()
    }

fun DisplayMetrics.percentageDpWidth(value: Int): Float {
    // Screen width in dp divided by value, e.g. 1080 px at density 3 with value 4 gives 90. A
    // value of 0 gives Infinity because the division is in Float.
    return widthPixels / density / value
}

val PreferencesHelper.mapConnectionGz: Map<String, String>
    get() {
        // Built on every read, so the language and geozone values are always current.
        val headers =  mapOf(
            "device_type_id" to "3", "channel_id" to "3",
            "lang" to userLangGz,
            "gz" to geozoneId
        )
        return headers
    }

fun String.stripAccents(): String {
    // NFD splits characters such as "é" into a base letter and a combining mark, and the regex
    // then removes the mark, leaving "e".
    val newString = Normalizer.normalize(this, Normalizer.Form.NFD)
    return Regex("[\\p{InCombiningDiacriticalMarks}]").replace(newString, "")
}

fun View.setVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun Context.showKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun parseColorOrTransparent(color: String?): Int {
    if (color == null) {
        return Color.parseColor("#00000000")
    }
    try {
        // A four-character string has its three digits repeated, so "#ABC" becomes "#ABCABC". Any
        // unparsable string falls back to transparent.
        return Color.parseColor(if (color.length == 4) color+color.substring(1) else color)
    } catch (e: Exception){
        return Color.parseColor("#00000000")
    }
}

fun Context.getDimension(id: Int): Double {
    var value = 0f
    // A failed lookup or conversion leaves the result at 0.0.
    try { val typedValue = TypedValue()
        resources.getValue(id, typedValue, true)
        value = typedValue.float
    }catch (e: Exception){}
    return value.toDouble()
}

fun FragmentManager.inTransaction( func: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        // Committed after func has added its operations. commit schedules the transaction rather
        // than running it at once.
        func()
    }.commit()
}

fun borderTextView(color: Int, backgroundColor: Int): GradientDrawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(backgroundColor)
    // Uses a 2-pixel border in the given colour.
    gradientDrawable.setStroke(2,color)
    return gradientDrawable
}

fun readExampleJson(context: Context, nameJson: String):JsonObject {
    var json: String
    try {
        val istr = context.assets.open(nameJson)
        // The buffer is sized from available() and decoded as UTF-8. Only an IOException yields an
        // empty JsonObject.
        val size = istr.available()
        val buffer = ByteArray(size)
        istr.read(buffer)
        istr.close()
        json = String(buffer, Charset.forName("UTF-8"))
    } catch (e: IOException) {
        e.printStackTrace()
        return JsonObject()
    }

    val gson = JsonParser().parse(json)
    // Throws IllegalStateException if the asset's root is not a JSON object.
    return gson.asJsonObject
}

val Int.starsFormatted: String
    get() {
        // Values 1 to 5 fill that many stars. Any other number, including 0 and negatives, gives
        // five empty stars.
        return if (this == 1) "★☆☆☆☆"
        else if (this == 2) "★★☆☆☆"
        else if (this == 3) "★★★☆☆"
        else if (this == 4) "★★★★☆"
        else if (this == 5) "★★★★★"
        else "☆☆☆☆☆"
    }

// Assigns a random group between 1 and 4 the first time it is read
val PreferencesHelper.groupOneSignal: Int
    get() {
        var group = _sharedPrefs.getInt("group_onesignal", 0)
        // 0 marks "unset", and the range 1..4 can never produce it.
        if (group == 0){
            group = (1..4).random()
            _prefsEditor.putInt("group_onesignal", group)
            _prefsEditor.commit()
        }
        return group
    }

var PreferencesHelper.isFirstTimeProducts: Boolean
    get() = _sharedPrefs.getBoolean("first_time_product", true)
    set(value) {
        _prefsEditor.putBoolean("first_time_product", value)
        _prefsEditor.commit()
    }
