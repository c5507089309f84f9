/*
 * A singleton over the "baselib_data" preferences, fetched through BaseLibApp's context on every
 * call, so it works only after the app's onCreate. Writes use apply, which saves in the
 * background, though reads made afterwards on the same preferences see the new value. Missing
 * strings read as empty text, which getUUID treats as absent.
 */
package com.ss.baselib.base.stat.sharePrefrences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.baselib.BaseLibApp;

import java.util.UUID;

public class SharedPreferencesDataManager {
    private static final String PREFS_NAME = "baselib_data";
    private static final String KEY_UUID = "user_uuid";
    private static final String KEY_ADMOB_OPEN_AD_TIMES = "admob_open_ad_times";

    /**
     * Created eagerly when the class loads. It holds no preferences itself, only reaches them per
     * call.
     */
    private static final SharedPreferencesDataManager mInstance = new SharedPreferencesDataManager();

    public static SharedPreferencesDataManager getInstance() {
        return mInstance;
    }

    private SharedPreferences prefs() {
        return BaseLibApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * The user's id, created once as a random UUID and kept.
     */
    public synchronized String getUUID() {
        // The method is synchronized, so two threads asking at first run cannot create and store
        // two different UUIDs. A stored empty string counts as missing.
        String uuid = getString(KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static int getAdmobOpenAdTimes() {
        return mInstance.prefs().getInt(KEY_ADMOB_OPEN_AD_TIMES, 0);
    }

    public static void addAdmobOpenAdTimes() {
        // A missing counter reads as 0, so the first shown open ad stores 1.
        mInstance.prefs().edit().putInt(KEY_ADMOB_OPEN_AD_TIMES, getAdmobOpenAdTimes() + 1).apply();
    }
}
