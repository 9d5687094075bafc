/*
 * Wraps one private SharedPreferences file named "nq_app" in a lazily created, process-wide
 * singleton with typed get and put helpers. Every write goes through one shared Editor and is
 * committed with apply(), so a change is visible to readers at once and reaches disk later.
 * Objects are stored as Gson JSON strings, and a stored value that no longer parses is erased on
 * read. Getters without a default return -1 for numbers, false for booleans and null for strings.
 */
package com.norrovex.starry_native.flutter_emas_push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

public class SPUtils {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SPUtils mAppInstance = null;
    private SharedPreferences sp;
    /**
     * A single editor made in the constructor is reused by every put, remove and clear, and each
     * of those applies it straight away.
     */
    private SharedPreferences.Editor editor;

    /**
     * Only the context from the first call opens the file; contexts passed on later calls are
     * ignored because the instance already exists.
     */
    public static SPUtils getInstance(Context context) {
        if (mAppInstance == null) {
            synchronized (SPUtils.class) {
                if (mAppInstance == null) {
                    mAppInstance = new SPUtils(context, "nq_app");
                }
            }
        }
        return mAppInstance;
    }

    private SPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.apply();
    }

    /*存放String*/
    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public <T> void putObject(String key, T data) {
        // A null object is stored as a null string, which SharedPreferences treats as removing the
        // key, so a later getObject returns null.
        String value = data == null ? null : new Gson().toJson(data);
        putString(key, value);
    }

    public <T> T getObject(String key, Class<T> tClass) {
        String value = getString(key, null);
        // A missing key and an empty string both count as absent, so no parse is attempted.
        if (TextUtils.isEmpty(value))
            return null;

        try {
            return new Gson().fromJson(value, tClass);
        } catch (Exception e) {
            e.printStackTrace();
            // A value that fails to parse as the requested class is erased, so later reads return
            // null at once without parsing again.
            putString(key, null);
            return null;
        }
    }

    /**
     * Same as the Class overload, but takes a reflective Type so generic targets such as a List of
     * some element type keep their type parameter.
     */
    public <T> T getObject(String key, Type type) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value))
            return null;

        try {
            return new Gson().fromJson(value, type);
        } catch (Exception e) {
            e.printStackTrace();
            putString(key, null);
            return null;
        }

    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /*存放int*/
    public void putInt(String key, int i) {
        editor.putInt(key, i).apply();
    }

    public int getInt(String key) {
        // -1 marks a missing key, so a stored -1 looks the same as no value; contains() tells the
        // two apart.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /*存放long*/
    public void putLong(String key, long l) {
        editor.putLong(key, l).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /*存放float*/
    public void putFloat(String key, float f) {
        editor.putFloat(key, f).apply();
    }

    public float getFloat(String key) {
        return getFloat(key, -1);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    /*存放boolean*/
    public void putBoolean(String key, boolean b) {
        editor.putBoolean(key, b).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /*获取所有键值对*/
    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /*移除某个key值已经对应的值*/
    public void remove(String key) {
        editor.remove(key).apply();
    }

    /*查询某个key是否已经存在*/
    public boolean contains(String key) {
        return sp.contains(key);
    }

    /*清除所有数据*/
    public void clear() {
        editor.clear().apply();
    }

}
