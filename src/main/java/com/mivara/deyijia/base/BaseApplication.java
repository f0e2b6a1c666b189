/*
 * Holds process-wide static fields for a shared HTTP helper, an initialized flag and a running
 * counter; onCreate adds nothing beyond the platform call.
 */
package com.mivara.deyijia.base;

import android.app.Application;

import com.mivara.deyijia.frame.util.HttpUtilsEx;

public class BaseApplication extends Application {
    public static HttpUtilsEx httpUtils;
    public static boolean isInitialized = false;
    public static int runningCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
