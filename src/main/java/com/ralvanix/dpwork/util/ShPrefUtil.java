/*
 * Static front for one FastSharedPreferences store named userInfo, holding strings, ints, booleans
 * and Serializable objects. init must run before any other method, since each one reads the static
 * instance and fails on null until then. Every setter writes through a new editor and applies it.
 */
package com.ralvanix.dpwork.util;

import android.content.Context;

import com.jeremy.fastsharedpreferences.FastSharedPreferences;

import java.io.Serializable;

public class ShPrefUtil {

    private static ShPrefUtil shPrefUtil;
    private FastSharedPreferences sp;

    /**
     * Calling init again replaces the shared instance and fetches the store afresh.
     */
    public static void init(Context context){
        shPrefUtil = new ShPrefUtil();
        FastSharedPreferences.init(context);
        shPrefUtil.sp = FastSharedPreferences.get("userInfo");
    }

    public static void setPrefString(String key, String values){
        shPrefUtil.sp.edit().putString(key, values).apply();
    }

    public static String getPrefString(String key,String defValue){
        return shPrefUtil.sp.getString(key, defValue);
    }

    public static void setPrefInt(String key, int values){
        shPrefUtil.sp.edit().putInt(key, values).apply();
    }

    public static int getPrefInt(String key,int defValue){
        return shPrefUtil.sp.getInt(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean values){
        shPrefUtil.sp.edit().putBoolean(key, values).apply();
    }

    public static boolean getPrefBoolean(String key, boolean defValue){
        return shPrefUtil.sp.getBoolean(key, defValue);
    }

    /**
     * Objects are keyed by their runtime class name, so one value is kept per class and a later
     * one overwrites it. A subclass instance is stored under the subclass name.
     */
    public static <T extends Serializable> void setSerializable(T t){
        shPrefUtil.sp.edit().putSerializable(t.getClass().getName(),t).apply();
    }

    /**
     * Reads the value stored under c's name. The default is a fresh instance from c's no-argument
     * constructor, built even when a value exists. If that constructor fails, null is returned
     * without reading. The cast to T is unchecked.
     */
    public static <T extends Serializable>T getSerializable(Class c){
        T ret = null;
        try {
            ret = (T) shPrefUtil.sp.getSerializable(c.getName(),(Serializable) c.newInstance());
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
