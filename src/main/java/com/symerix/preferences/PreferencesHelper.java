/*
 * Stores app-wide user, session and display settings in one private SharedPreferences file, with a
 * typed getter and saver for each key. Every saver writes through the single editor created in the
 * constructor and commits at once, so there is no separate apply or batch step. Getters return a
 * default when a key was never saved. A few methods combine keys: getUserLang reads the first-use
 * flag and the geozone id, incrementTicketsMessages reads then rewrites a counter, and logOut
 * calls a chain of savers.
 */
package com.symerix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Locale;

public class PreferencesHelper {

    /**
     * Name of the preferences file; changing it opens a different file, in which none of the
     * earlier saved values exist.
     */
    private static final String APP_SHARED_PREFS = "PreferencesHelper";

    private static final String KEY_IS_FIRST_USE = "is_first_use";

    /**
     * These public keys can be used with the public _sharedPrefs outside the helper methods.
     * KEY_TOKEN, KEY_TOKEN_REMEMBER and KEY_JWT back getToken, getTokenRememberMe and getJwt.
     */
    public static final String KEY_TOKEN = "SymeRix";

    public static final String KEY_TOKEN_REMEMBER = "SymeRixKML";

    public static final String KEY_JWT = "JWT";

    private static final String KEY_PIN_BUY = "pin_buy";

    private static final String KEY_GEOZONE_ID = "geozone_id";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_ID = "country_id";

    private static final String KEY_SECTION_ID = "section_id";
    private static final String KEY_SECTION_NAME = "section_name";

    private static final String KEY_IS_CHAT_ON = "is_chat_on";

    private static final String KEY_IS_LOGGED = "is_logged";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_DISPLAY_NAME = "user_display_name";
    private static final String KEY_CART_NUM_ITEMS = "cart_num_items";
    private static final String KEY_CHAT_NUM_NEW_MESSAGES = "chat_num_messages";
    private static final String KEY_NUM_FAVOURITES = "num_favourites";
    private static final String KEY_GEOZONE_NAME = "geozone_name";
    private static final String KEY_LAST_ALERT_FAVOURITES = "last_alert_favourites";
    private static final String KEY_PIN_BUY_LEARNED = "pin_buy_learned";
    private static final String KEY_VIEW_PRODUCTS_AS_GRID = "view_products_as_grid";
    public static final String KEY_CHAT_MESSAGES = "chat_messages";
    public static final String KEY_TICKETS_MESSAGES = "tickets_messages";
    private static final String KEY_REFERRER_LEARNED = "ReferrerLearned";
    private static final String KEY_TOKEN_REFERRER = "TokenReferrer";
    private static final String KEY_TOKEN_GOOGLE = "TokenGoogle";
    private static final String KEY_CART_LEARNED = "cart_learned";
    public static final String KEY_FIRST_TIME_PRODUCT = "first_time_product";
    private static final String KEY_PROFILE_IMAGE = "user_profile_image";
    private static final String KEY_GEOZONE_IMAGE = "geozone_image";
    private static final String KEY_PUSH_APP_VERSION = "push_app_version";
    private static final String KEY_PUSH_TOKEN = "push_token";
    public static final String KEY_KEEP_ALIVE = "keep_alive";
    public static final String KEY_URL_PUSH = "url_push";
    public static final String KEY_GROUP_ONESIGNAL = "group_onesignal";
    public static final String KEY_RATING_VIEW = "rating_view";



    /**
     * Both fields are public. Every saver reuses this one editor, so puts made on it from outside
     * the class are also written by the next saver's commit.
     */
    public SharedPreferences _sharedPrefs;
    public SharedPreferences.Editor _prefsEditor;

    /**
     * Opens the file in MODE_PRIVATE and creates the instance's only editor. Separate instances
     * have separate editors over the same file.
     */
    public PreferencesHelper(Context context) {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    /**
     * Returns true only after saveGeozoneId has run. Until then getGeozoneId returns its default
     * of "2", so this check is the way to tell the two cases apart.
     */
    public Boolean existGeozoneId() {
        return _sharedPrefs.contains(KEY_GEOZONE_ID);
    }

    public boolean isChatOn() {
        return _sharedPrefs.getBoolean(KEY_IS_CHAT_ON, false);
    }

    /**
     * Returns null, not an empty string, when no PIN has been saved.
     */
    public String getPinBuy() { return _sharedPrefs.getString(KEY_PIN_BUY, null); }

    public String getUserDisplayName() {
        return _sharedPrefs.getString(KEY_USER_DISPLAY_NAME, "");
    }

    public String getCountryName() {
        return _sharedPrefs.getString(KEY_COUNTRY_NAME, "");
    }

    /**
     * Returns "2" until a geozone is saved. getUserLang and getUserLangGz compare against whatever
     * this method returns.
     */
    public String getGeozoneId() {
        return _sharedPrefs.getString(KEY_GEOZONE_ID, "2");
    }

    public String getSectionId() {
        return _sharedPrefs.getString(KEY_SECTION_ID, "1");
    }

    public String getSectionName() {
        return _sharedPrefs.getString(KEY_SECTION_NAME, "-");
    }

    /**
     * Returns "-1" when no country has been saved.
     */
    public String getCountryId() {
        return _sharedPrefs.getString(KEY_COUNTRY_ID, "-1");
    }

    public String getUserName() {
        return _sharedPrefs.getString(KEY_USER_NAME, "");
    }

    /**
     * With no saved value this returns the Date for time 0, which is earlier than any saved
     * keep-alive time.
     */
    public Date getKeepAlive() {
        return new Date(_sharedPrefs.getLong(KEY_KEEP_ALIVE, 0));
    }

    public int getCartNumItems() {
        return _sharedPrefs.getInt(KEY_CART_NUM_ITEMS, 0);
    }

    public int getChatNumNewMessages() {
        return _sharedPrefs.getInt(KEY_CHAT_NUM_NEW_MESSAGES, 0);
    }

    public int getNumFavourites() {
        return _sharedPrefs.getInt(KEY_NUM_FAVOURITES, 0);
    }

    /**
     * Stored and read as a float, with 0 as the default.
     */
    public float getLastAlertFavouritesTime() {
        return _sharedPrefs.getFloat(KEY_LAST_ALERT_FAVOURITES, 0);
    }

    public String getGoogleToken() {
        return _sharedPrefs.getString(KEY_TOKEN_GOOGLE, "");
    }

    /**
     * Returns null when never saved, whereas getGoogleToken defaults to an empty string.
     */
    public String getReferrerToken() {
        return _sharedPrefs.getString(KEY_TOKEN_REFERRER, null);
    }

    public String getToken() {
        return _sharedPrefs.getString(KEY_TOKEN, "");
    }

    public String getTokenRememberMe() {
        return _sharedPrefs.getString(KEY_TOKEN_REMEMBER, "");
    }


    // On first use the device language is taken if supported, otherwise the geozone decides
    public String getUserLang() {
        // While isFirstUse is true, the device locale decides: a device set to de gives es, and
        // one set to fr gives fr. After that, geozone "7" gives pt, "8" gives fr, and any other
        // value, including the default "2", gives es. matches acts as exact equality here because
        // the patterns are plain letters.
        String language = "es";
        if (isFirstUse()) {
            language = Locale.getDefault().getLanguage();
            if (!language.matches("es") && !language.matches("pt") && !language.matches("fr")){
                language = "es";
            }
        } else {
            if (getGeozoneId().equalsIgnoreCase("7")) {
                language = "pt";
            } else if (getGeozoneId().equalsIgnoreCase("8")) {
                language = "fr";
            }
        }
        return language;
    }

    /**
     * Uses the same geozone mapping as the second branch of getUserLang but skips the first-use
     * check, so the device locale never affects it.
     */
    public String getUserLangGz() {
        String language = "es";
        if (getGeozoneId().equalsIgnoreCase("7")) {
            language = "pt";
        } else if (getGeozoneId().equalsIgnoreCase("8")) {
            language = "fr";
        }
        return language;
    }

    public String getPushToken() {
        return _sharedPrefs.getString(KEY_PUSH_TOKEN, "");
    }

    public int getPushAppVersion() {
        return _sharedPrefs.getInt(KEY_PUSH_APP_VERSION, 0);
    }

    public boolean isReferrerLearned() {
        return _sharedPrefs.getBoolean(KEY_REFERRER_LEARNED, false);
    }

    public boolean isCartLearned() {
        return _sharedPrefs.getBoolean(KEY_CART_LEARNED, false);
    }

    public boolean isFirstUse() {
        // The default is true, so the app counts as in first use until saveFirstUse(false) has
        // been called.
        return _sharedPrefs.getBoolean(KEY_IS_FIRST_USE, true);
    }

    public boolean isLogged() {
        return _sharedPrefs.getBoolean(KEY_IS_LOGGED, false);
    }

    public boolean isPinBuyLearned() {
        return _sharedPrefs.getBoolean(KEY_PIN_BUY_LEARNED, false);
    }

    public boolean isViewProductsAsGrid() {
        return _sharedPrefs.getBoolean(KEY_VIEW_PRODUCTS_AS_GRID, false);
    }

    public String getGeozoneImage() {
        return _sharedPrefs.getString(KEY_GEOZONE_IMAGE, "");
    }

    public String getJwt() { return _sharedPrefs.getString(KEY_JWT, ""); }

    public String getGeozoneName() {
        return _sharedPrefs.getString(KEY_GEOZONE_NAME, "");
    }

    public String getProfileImage() {
        return _sharedPrefs.getString(KEY_PROFILE_IMAGE, null);
    }

    public void saveJwt(String jwt){
        _prefsEditor.putString(KEY_JWT, jwt);
        // Each saver puts one value and commits it right away. commit writes on the calling
        // thread, and its boolean success result is discarded.
        _prefsEditor.commit();
    }

    public void saveLastAlertFavouritesTime(float value) {
        _prefsEditor.putFloat(KEY_LAST_ALERT_FAVOURITES, value);
        _prefsEditor.commit();
    }

    public void savePinBuy(String pinBuy) {
        _prefsEditor.putString(KEY_PIN_BUY, pinBuy);
        _prefsEditor.commit();
    }

    public void savePushToken(String token) {
        _prefsEditor.putString(KEY_PUSH_TOKEN, token);
        _prefsEditor.commit();
    }

    public void savePushAppVerion(int version) {
        _prefsEditor.putInt(KEY_PUSH_APP_VERSION, version);
        _prefsEditor.commit();
    }

    public void saveSectionId(String sectionId) {
        _prefsEditor.putString(KEY_SECTION_ID, sectionId);
        _prefsEditor.commit();
    }

    public void saveSectionName(String sectionName) {
        _prefsEditor.putString(KEY_SECTION_NAME, sectionName);
        _prefsEditor.commit();
    }

    public void saveCountryId(String countryId) {
        _prefsEditor.putString(KEY_COUNTRY_ID, countryId);
        _prefsEditor.commit();
    }

    public void saveNumFavourites(int numFavourites) {
        _prefsEditor.putInt(KEY_NUM_FAVOURITES, numFavourites);
        _prefsEditor.commit();
    }

    public void saveCartLearned(boolean cartLearned) {
        _prefsEditor.putBoolean(KEY_CART_LEARNED, cartLearned);
        _prefsEditor.commit();
    }

    public void saveFirstUse(boolean firstUse) {
        _prefsEditor.putBoolean(KEY_IS_FIRST_USE, firstUse);
        _prefsEditor.commit();
    }

    public void saveGeozoneId(String idGeozone) {
        _prefsEditor.putString(KEY_GEOZONE_ID, idGeozone);
        _prefsEditor.commit();
    }

    public void saveGeozoneImage(String imageGeozone) {
        _prefsEditor.putString(KEY_GEOZONE_IMAGE, imageGeozone);
        _prefsEditor.commit();
    }

    public void saveGeozoneName(String nameGeozone) {
        _prefsEditor.putString(KEY_GEOZONE_NAME, nameGeozone);
        _prefsEditor.commit();
    }

    public void saveCountryName(String countryName) {
        _prefsEditor.putString(KEY_COUNTRY_NAME, countryName);
        _prefsEditor.commit();
    }

    public void saveGoogleToken(String token) {
        _prefsEditor.putString(KEY_TOKEN_GOOGLE, token);
        _prefsEditor.commit();
    }

    public void saveReferrerToken(String token) {
        _prefsEditor.putString(KEY_TOKEN_REFERRER, token);
        _prefsEditor.commit();
    }

    public void saveReferrerLearned(boolean referrerLearned) {
        _prefsEditor.putBoolean(KEY_REFERRER_LEARNED, referrerLearned);
        _prefsEditor.commit();
    }

    public void saveToken(String token) {
        _prefsEditor.putString(KEY_TOKEN, token);
        _prefsEditor.commit();
    }

    public void saveTokenRememberMe(String token) {
        _prefsEditor.putString(KEY_TOKEN_REMEMBER, token);
        _prefsEditor.commit();
    }

    public void savePinBuyLearned(boolean pinBuyLearned) {
        _prefsEditor.putBoolean(KEY_PIN_BUY_LEARNED, pinBuyLearned);
        _prefsEditor.commit();
    }

    public void saveViewProductsAsGrid(boolean viewProductsAsGrid) {
        _prefsEditor.putBoolean(KEY_VIEW_PRODUCTS_AS_GRID, viewProductsAsGrid);
        _prefsEditor.commit();
    }

    public void saveProfileImage(String image) {
        _prefsEditor.putString(KEY_PROFILE_IMAGE, image);
        _prefsEditor.commit();
    }

    public void saveKeepAlive(Date date) {
        // Stored as milliseconds from getTime; getKeepAlive rebuilds the Date from that long
        // value.
        _prefsEditor.putLong(KEY_KEEP_ALIVE, date.getTime());
        _prefsEditor.commit();
    }

    public void saveChatOn(boolean chatOn) {
        _prefsEditor.putBoolean(KEY_IS_CHAT_ON, chatOn);
        _prefsEditor.commit();
    }

    public void saveLogged(boolean isLogged) {
        _prefsEditor.putBoolean(KEY_IS_LOGGED, isLogged);
        _prefsEditor.commit();
    }

    public void saveUserName(String userName) {
        _prefsEditor.putString(KEY_USER_NAME, userName);
        _prefsEditor.commit();
    }

    public void saveUserDisplayName(String userDisplayName) {
        _prefsEditor.putString(KEY_USER_DISPLAY_NAME, userDisplayName);
        _prefsEditor.commit();
    }

    public void saveCartNumItems(int numItems) {
        _prefsEditor.putInt(KEY_CART_NUM_ITEMS, numItems);
        _prefsEditor.commit();
    }

    public void saveChatNumNewMessages(int numNewMessages) {
        _prefsEditor.putInt(KEY_CHAT_NUM_NEW_MESSAGES, numNewMessages);
        _prefsEditor.commit();
    }

    public void incrementTicketsMessages() {
        int numTicketsMessages = getTicketsMessages();
        // Reads the current count, 0 if none, and commits it plus one; a count of 3 becomes 4.
        _prefsEditor.putInt(KEY_TICKETS_MESSAGES, ++numTicketsMessages);
        _prefsEditor.commit();
    }

    public void resetTicketsMessages() {
        // Writes 0 explicitly rather than removing the key; getTicketsMessages returns 0 either
        // way.
        _prefsEditor.putInt(KEY_TICKETS_MESSAGES, 0);
        _prefsEditor.commit();
    }

    public int getTicketsMessages() {
        return _sharedPrefs.getInt(KEY_TICKETS_MESSAGES, 0);
    }

    /**
     * Resets the user's state one key at a time, with a separate commit for each. Counts go to 0,
     * the login and chat flags to false, the names and both tokens to empty strings, and the
     * profile image to null. Geozone, country, section, language and first-use settings stay as
     * they are.
     */
    public void logOut() {
        saveNumFavourites(0);
        saveLogged(false);
        saveUserName("");
        saveUserDisplayName("");
        saveToken("");
        saveTokenRememberMe("");
        saveCartNumItems(0);
        saveChatOn(false);
        // Android treats putString with a null value as removing the key, so getProfileImage then
        // returns its null default.
        saveProfileImage(null);
        resetTicketsMessages();
    }
}
