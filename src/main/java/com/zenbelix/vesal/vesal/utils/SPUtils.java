/*
 * Wraps one private SharedPreferences file with typed put and get methods. Each put opens its own
 * editor and commits with apply, which updates memory at once and writes to disk in the
 * background. Booleans read without an explicit default come back false.
 */
package com.zenbelix.vesal.vesal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app. Missing strings read as "".
 */
public class SPUtils {
    private static final String FILE_NAME = "vesal_sp";

    private SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * Removes every key from this file, affecting every SPUtils instance that uses it.
     */
    public void clear() {
        sp.edit().clear().apply();
    }
}
