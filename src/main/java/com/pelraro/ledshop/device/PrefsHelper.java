/*
 * Lazily created singleton that wraps private SharedPreferences reads and writes. Every method
 * takes the Context and file name on each call and uses the file "my_data" when the name is null.
 * A null context or an empty key makes a method do nothing or return the given default. Writes use
 * apply, so the in-memory values change at once and the disk write is queued asynchronously.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * helper for SharedPreferences manipulation.
 */
public class PrefsHelper {
    private static PrefsHelper instance;

    private PrefsHelper() {
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * clear all data associated with this name.
     */
    public void clear(Context context, String name) {
        if (context != null) {
            // Clearing takes no key, so only a null context makes it a no-op.
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * delete saved value associated with key.
     *
     * @param key     key of value
     */
    public void remove(Context context, String name, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

            // Removing an absent key skips creating an editor and writing altogether.
            if (preferences.contains(key)) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.apply();
            }
        }
    }

    public int getInt(Context context, String name, String key, int defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // A stored value of another type under this key makes SharedPreferences throw
            // ClassCastException.
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return preferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public void putInt(Context context, String name, String key, int value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void putString(Context context, String name, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            if (value == null) {
                // A null value is stored as "", so a later getString returns "" rather than its
                // default.
                value = "";
            }
            name = name == null ? "my_data" : name;
            final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
}
