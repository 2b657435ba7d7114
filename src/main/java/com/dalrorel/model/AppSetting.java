/*
 * Caches screen metrics, the package name and version, and a readable device name in static
 * fields, all filled by init(Activity). It also holds session values (device id, client id, token
 * and service URLs) that other code stores and reads through static setters and getters. Until
 * init runs, the cached getters return 0, empty strings or 0.0, and isInit reports false. Calling
 * init again overwrites every cached value.
 */
package com.dalrorel.model;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

public class AppSetting {

    private static int miScreenWidth, miScreenHeight, miScreenDPI;
    private static float mfScreenDensity;
    private static boolean mbIsInit = false;
    private static String msDeviceName = "";
    private static String msPackageName = "";
    private static String msAppVersion = "";
    private static int miAppVersionCode = 0;
    private static String mMacAddress, mDeviceId, mClientId, mToken, mConfigURL, mHsiURL, mImagoURL, mPlatformName, mPartner_name;

    /**
     * Needs an Activity because the metrics come from its window manager. density and densityDpi
     * track each other; for example, density 2.0 goes with densityDpi 320.
     */
    public static void init(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        miScreenWidth = dm.widthPixels;
        miScreenHeight = dm.heightPixels;
        mfScreenDensity = dm.density;
        miScreenDPI = dm.densityDpi;

        msPackageName = context.getPackageName();
        try {
            // Both values come from the app's own package info. If the lookup throws, they fall
            // back to "0" and 0 instead of keeping earlier values.
            msAppVersion = context.getPackageManager().getPackageInfo(msPackageName, 0).versionName;
            miAppVersionCode = context.getPackageManager().getPackageInfo(msPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            msAppVersion = "0";
            miAppVersionCode = 0;
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand: manufacturer "Maker" with model "Maker Z1" gives "Maker Z1",
        // and with model "Z1" it also gives "Maker Z1". If the model is null, string concatenation
        // yields "Maker null".
        if (manufacturer != null) {
            if (model != null && model.startsWith(manufacturer))
                msDeviceName = model;
            else
                msDeviceName = manufacturer + " " + model;
        } else {
            msDeviceName = model;
        }
        // Set last, so isInit turns true only after every field above has been written.
        mbIsInit = true;
    }

    public static String getPartnerName() {
        return mPartner_name;
    }

    public static String getPlatformName() {
        return mPlatformName;
    }

    /**
     * Session values live only in static memory and are lost when the process ends. Keeping them
     * across restarts is left to callers.
     */
    public static void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public static String getDeviceId() {
        return mDeviceId;
    }

    public static void setClientId(String clientId) {
        mClientId = clientId;
    }

    public static String getClientId() {
        return mClientId;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    public static String getToken() {
        return mToken;
    }

    public static void setConfigURL(String url) {
        mConfigURL = url;
    }

    public static String getConfigURL() {
        return mConfigURL;
    }

    public static void setHsiURL(String url) {
        mHsiURL = url;
    }

    public static String getHsiURL() {
        return mHsiURL;
    }

    public static void setImagoURL(String url) {
        mImagoURL = url;
    }

    public static String getImagoURL() {
        return mImagoURL;
    }

    public static boolean isInit() {
        return mbIsInit;
    }

    public static int getScreenWidth() {
        return miScreenWidth;
    }

    public static int getScreenHeight() {
        return miScreenHeight;
    }

    public static float getScreenDensity() {
        return mfScreenDensity;
    }

    public static int getScreenDPI() {
        return miScreenDPI;
    }

    public static String getDeviceName() {
        return msDeviceName;
    }

    public static String getPackageName() {
        return msPackageName;
    }

    public static String getAppVersion() {
        return msAppVersion;
    }

    public static int getAppVersionCode() {
        return miAppVersionCode;
    }

    public static String getMacAddress() {
        return mMacAddress;
    }
}
