/*
 * Creates the shared database helper and preferences once, when the process starts, and exposes
 * both statically to activities and tests.
 */
package com.melbenix.ksrtc_new;

import android.app.Application;

public class App extends Application {

    public static DBHandler mDBHandler;
    private static Pref mPref;

    @Override
    public void onCreate() {
        super.onCreate();
        mDBHandler = new DBHandler(this);
        mPref = new Pref(getApplicationContext());
    }

    public static Pref getPref() {
        return mPref;
    }
}
