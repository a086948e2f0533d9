/*
 * Wraps one app-wide SharedPreferences file in static helpers that read and write values by key.
 * init must run before any other method: every other method uses the cached preferences field, and
 * it throws NullPointerException while that field is null. Writes go through two putValue forms,
 * one choosing the type from a byte flag and one from the value's runtime class; the typed put
 * methods call the second. Every write commits at once, synchronously.
 */
package com.prilavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilavex.constants.Constants;

public class SharedPreUtils {
    /**
     * Type flags for the flag-based putValue and getValue. Float has no flag, so floats go through
     * putFloat and getFloat.
     */
    public static final byte STRING = 0;
    public static final byte INT = 1;
    public static final byte BOOLEAN = 2;
    public static final byte LONG = 3;

    private static SharedPreferences preferences;

    /**
     * Only the first call's context is used; later calls return the cached instance. The lock
     * keeps concurrent first calls from racing on the field.
     */
    public synchronized static SharedPreferences init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(Constants.SHARE_MENU, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * value must be the boxed type that flag names, or the cast throws ClassCastException. An
     * unknown flag writes nothing but still commits.
     */
    public static void putValue(String key, Object value, byte flag) {
        SharedPreferences.Editor edit = preferences.edit();
        switch (flag) {
            case STRING:
                edit.putString(key, (String) value);
                break;
            case INT:
                edit.putInt(key, (Integer) value);
                break;
            case BOOLEAN:
                edit.putBoolean(key, (Boolean) value);
                break;
            case LONG:
                edit.putLong(key, (Long) value);
                break;

            default:
                break;
        }
        edit.commit();
    }

    /**
     * Any value that isn't an Integer, Long, Float or Boolean is cast to String, so other types
     * throw ClassCastException. A null value matches no instanceof test and reaches putString.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    public static void putString(String key, String value) {
        putValue(key, value);
    }

    /**
     * The int is autoboxed to Integer, so it lands in the putInt branch. The other typed put
     * methods work the same way.
     */
    public static void putInt(String key, int value) {
        putValue(key, value);
    }

    public static void putLong(String key, long value) {
        putValue(key, value);
    }

    public static void putFloat(String key, float value) {
        putValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        putValue(key, value);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public static float getFloat(String key) {
        return preferences.getFloat(key, 0);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * The defaults here differ from the typed getters: -1 for int and true for boolean, where
     * getInt and getBoolean give 0 and false. An unknown flag returns null.
     */
    public static Object getValue(String key, byte flag) {
        Object value = null;
        switch (flag) {
            case STRING:
                value = preferences.getString(key, "");
                break;
            case INT:
                value = preferences.getInt(key, -1);
                break;
            case BOOLEAN:
                value = preferences.getBoolean(key, true);
                break;
            case LONG:
                value = preferences.getLong(key, 0);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * A null defValue for INT, BOOLEAN or LONG throws NullPointerException on unboxing. A defValue
     * of the wrong boxed type throws ClassCastException.
     */
    public static Object getValue(String key, byte flag, Object defValue) {
        Object value = null;
        switch (flag) {
            case STRING:
                value = preferences.getString(key, (String) defValue);
                break;
            case INT:
                value = preferences.getInt(key, (Integer) defValue);
                break;
            case BOOLEAN:
                value = preferences.getBoolean(key, (Boolean) defValue);
                break;
            case LONG:
                value = preferences.getLong(key, (Long) defValue);
                break;
            default:
                break;
        }
        return value;
    }
}
