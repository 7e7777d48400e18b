// Stand-in for the login / pay / analytics SDK, which can't be had here. Calls are logged; login
// leaves the player signed out and pay answers unpaid. The channel id is the app manifest's
// "channel_id" meta-data, and the device getters read the device's real values.
package com.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * A lazily made singleton whose lifecycle, login, pay and event calls only log. initSdk must come
 * before callFunctionWithResult, which reads the saved application context and returns the channel
 * id for any function name, or an empty string if the package isn't found; isSupportFunction says
 * yes only to "get_channel_id". The device and app getters use the context passed to each call
 * instead.
 */
public class YmnSdkManager {

    private static final String TAG = "YmnSdkManager";
    private static YmnSdkManager _instance = null;
    private Context _context;

    public static YmnSdkManager getInstance() {
        if (_instance == null) {
            _instance = new YmnSdkManager();
        }
        return _instance;
    }

    public void initSdk(Activity activity) {
        _context = activity.getApplicationContext();
        Log.i(TAG, "initSdk");
    }

    public void onStart() { Log.i(TAG, "onStart"); }

    public void onResume() { Log.i(TAG, "onResume"); }

    public void onPause() { Log.i(TAG, "onPause"); }

    public void onStop() { Log.i(TAG, "onStop"); }

    public void onDestroy() { Log.i(TAG, "onDestroy"); }

    public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void login() { Log.i(TAG, "login: no sign-in service here, the player stays signed out"); }

    public void logout() { Log.i(TAG, "logout"); }

    public void pay(String jsonStr) { Log.i(TAG, "pay " + jsonStr + ": no billing here, the order is not paid"); }

    public boolean isSupportFunction(String funcName) {
        return "get_channel_id".equals(funcName);
    }

    public void callFunction(String funcName) { Log.i(TAG, "callFunction " + funcName); }

    public void callFunction(String funcName, String jsonStr) { Log.i(TAG, "callFunction " + funcName + " " + jsonStr); }

    public String callFunctionWithResult(String funcName) {
        try {
            return _context.getPackageManager().getApplicationInfo(_context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("channel_id");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setCustomEventForCount(Context context, String eventId, String eventLabel, String customsStr) {
        Log.i(TAG, "setCustomEventForCount " + eventId + " " + eventLabel + " " + customsStr);
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceType(Context context) { return Build.MODEL; }

    public String getDeviceVersionCode(Context context) { return String.valueOf(Build.VERSION.SDK_INT); }

    public String getDeviceOS(Context context) { return "android"; }

    public String getDeviceMobile(Context context) { return Build.MANUFACTURER; }

    public String getDeviceOsVer(Context context) { return Build.VERSION.RELEASE; }

    public String getDevicePixel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String getDeviceNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public String getDeviceCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public String getAppVersionName(Context context) { return packageInfo(context).versionName; }

    public String getAppVersionCode(Context context) { return String.valueOf(packageInfo(context).versionCode); }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
