/*
 * Stores and reads values in one private preferences file, choosing the typed SharedPreferences
 * call from the runtime class of the value being written or of the default being read. A key must
 * be read with a default of the same type it was written with, since SharedPreferences throws
 * ClassCastException when they differ. setParam is a boolean-only shortcut into the same file.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences: 按值的类型写入, 按默认值的类型读取
 */
public class XPreferenceUtil {

    private static final String PREF_NAME = "sp_sdk_preference";

    private static SharedPreferences getSp(Context context) {
        // The file is opened by name on each call; the platform caches it per name, so all calls
        // share one instance.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * value 可为 String(含 null)、Long、Boolean、Integer
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null || value instanceof String) {
            // A null value put through putString removes the key, so a later read returns the
            // caller's default.
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, such as Float or Double, is rejected instead of being stored.
            throw new IllegalArgumentException("unsupported preference type: " + value.getClass());
        }
        editor.apply();
    }

    /**
     * 以 def 的类型读取; def 为 null 时按 String 读取
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T def) {
        SharedPreferences sp = getSp(context);
        Object value;
        if (def instanceof Long) {
            // Example: a key saved as Integer 5 but read with def 0L throws ClassCastException,
            // because Integer and Long are stored and read separately.
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def == null || def instanceof String) {
            value = sp.getString(key, (String) def);
        } else {
            throw new IllegalArgumentException("unsupported preference type: " + def.getClass());
        }
        // The cast relies on the branch matching def's type; with a null def the result is a
        // String or null, so T should be String.
        return (T) value;
    }

    public static void setParam(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
