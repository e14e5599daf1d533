/*
 * Reads and writes typed values in one private SharedPreferences file, whose name is fixed in
 * every method, reopening it through the stored context on each call. Getters return a default
 * instead of throwing: null or the given default for strings, 0 for numbers and false for
 * booleans, including when the stored value has another type. String, int, long and float writes
 * and remove use commit, which writes before returning. Boolean writes use apply, which returns at
 * once and writes in the background.
 */
package com.melbenix.ksrtc_new;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    /**
     * Kept for every call; no SharedPreferences instance is cached here.
     */
    private Context mContext;

    public Pref(Context context) {
        mContext = context;
    }

    public String getString(String value) {
        String s = null;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            // A key stored with another type makes getString throw ClassCastException, which is
            // swallowed, so s stays null.
            s = prefs.getString(value, null);
        } catch (Exception e) {
        }
        return s;
    }
    public String getString(String value,String defValue) {
        String s = null;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            s = prefs.getString(value, defValue);
        } catch (Exception e) {
        }
        return s;
    }

    public int getInt(String value) {
        int i = 0;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            i = prefs.getInt(value, i);
        } catch (Exception e) {
        }
        return i;
    }

    public long getLong(String value) {
        long l = 0;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            l = prefs.getLong(value, l);
        } catch (Exception e) {

        }
        return l;
    }

    public float getFloat(String value) {
        float f = 0;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            f = prefs.getFloat(value, f);
        } catch (Exception e) {

        }
        return f;
    }

    public boolean getBoolean(String value) {
        boolean i = false;
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        try {
            i = prefs.getBoolean(value, i);
        } catch (Exception e) {
            i = false;
        }
        return i;
    }



    public void put(String key, String value) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }


    public void put(String key, boolean value) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        // A read right after apply already sees the new value in memory, even before it reaches
        // disk.
        edit.apply();
    }

    public void put(String key, long value) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void put(String key, float value) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public void put(String key, int value) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void remove(String key){
        SharedPreferences prefs = mContext.getSharedPreferences("BMTC",Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

}
