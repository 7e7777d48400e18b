/*
 * Hosts the Cocos2d-x game activity, wires several third-party SDKs into it, and exposes static
 * methods that other code calls without holding an activity instance. onCreate stores the activity
 * and its application context in static fields, then starts crash reporting and initializes three
 * SDK managers. Lifecycle callbacks are passed on to YmnSdkManager only. The static methods route
 * calls to YmnSdkManager, LocalNotification or XunfeiSdkManager, or read device identifiers
 * directly. They depend on the static fields, so they work only after onCreate has run.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.sdk.helper.YmnSdkManager;
import com.tencent.bugly.agent.GameAgent;
import com.jaltarix.push.LocalNotification;
import com.jaltarix.xunfei.XunfeiSdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkActivity extends Cocos2dxActivity {

    public static final String TAG = "SdkActivity";
    /**
     * Set in onCreate and used by showAndroidToast as the Toast context. It stays null until the
     * first onCreate.
     */
    static SdkActivity sdkActivity;
    /**
     * Application context captured in onCreate. Every static getter below dereferences it, so
     * calling one before onCreate fails with a null dereference.
     */
    private static Context _context;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Both static fields are assigned before the SDK init calls below, so they are already set
        // by the time those calls run.
        _context = getApplicationContext();
        sdkActivity = this;

        GameAgent.setGameType(1);
        GameAgent.initCrashReport("YOUR_BUGLY_APP_ID", false);

        // The three managers receive the activity itself rather than _context. Of these, only
        // YmnSdkManager is later given the lifecycle events below.
        YmnSdkManager.getInstance().initSdk(this);
        LocalNotification.getInstance().init(this);
        XunfeiSdkManager.getInstance().initSdk(this);
    }

    @Override
    protected void onStart() {
        // Each lifecycle override calls super first and then forwards the same event to
        // YmnSdkManager.
        super.onStart();
        YmnSdkManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        YmnSdkManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        YmnSdkManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YmnSdkManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        YmnSdkManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YmnSdkManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are passed on unchanged to YmnSdkManager after
        // the base class has handled them.
        YmnSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //登录
    public static void login() {
        YmnSdkManager.getInstance().login();
    }

    //登出
    public static void logout() {
        YmnSdkManager.getInstance().logout();
    }

    //支付
    public static void pay(String jsonStr) {
        YmnSdkManager.getInstance().pay(jsonStr);
    }

    //检查sdk是否支持该方法
    public static boolean isSupportFunction(String funcName) {
        return YmnSdkManager.getInstance().isSupportFunction(funcName);
    }


    //不带返回值的调用
    public static void callFunction(String functionName, String jsonStr) {
        // LocalNotification is asked first, and any name it reports as supported goes only to it.
        // For example, a name both managers support never reaches YmnSdkManager; unclaimed names
        // fall through to YmnSdkManager.
        Log.i(TAG, "callFunction: " + functionName+",jsonStr: "+jsonStr);
        if(LocalNotification.getInstance().isSupportFunction(functionName)){
            LocalNotification.getInstance().callFunction(functionName,jsonStr);
        }else{
            YmnSdkManager.getInstance().callFunction(functionName, jsonStr);
        }
    }

    //不带参数的调用
    public static void callFunction(String functionName) {
        // Uses the same routing as the two-argument overload, but sends no payload.
        Log.i(TAG, "callFunction: " + functionName);
        if(LocalNotification.getInstance().isSupportFunction(functionName)){
            LocalNotification.getInstance().callFunction(functionName);
        }else{
            YmnSdkManager.getInstance().callFunction(functionName);
        }
    }

    public static void CallSpeakingFunction(String jsonStr) {
        XunfeiSdkManager.getInstance().CallSpeakingFunction(jsonStr);
    }

    public static void setCustomEventForCount(String eventId,String eventLabel,String customsStr){
        // Unlike login or pay, these methods pass the stored application context to the manager.
        YmnSdkManager.getInstance().setCustomEventForCount(_context,eventId,eventLabel,customsStr);
    }

    public static String getDeviceId_2() {
        return YmnSdkManager.getInstance().getDeviceId(_context);
    }

    public static String getDeviceType(){
      return YmnSdkManager.getInstance().getDeviceType(_context);
    }

    public static String getDeviceVersionCode() {
        return YmnSdkManager.getInstance().getDeviceVersionCode(_context);
    }

    public static String getDeviceOS() {
        return YmnSdkManager.getInstance().getDeviceOS(_context);
    }

    public static String getDeviceMobile() {
        return YmnSdkManager.getInstance().getDeviceMobile(_context);
    }

    public static String getDeviceOsVer() {
        return YmnSdkManager.getInstance().getDeviceOsVer(_context);
    }

    public static String getDevicePixel() {
        return YmnSdkManager.getInstance().getDevicePixel(_context);
    }

    public static String getDeviceNetwork() {
        return YmnSdkManager.getInstance().getDeviceNetwork(_context);
    }

    public static String getDeviceCarrier() {
        return YmnSdkManager.getInstance().getDeviceCarrier(_context);
    }

    public static String getAppVersionName() {
        return YmnSdkManager.getInstance().getAppVersionName(_context);
    }

    public static String getAppVersionCode() {
        return YmnSdkManager.getInstance().getAppVersionCode(_context);
    }

    //获取设备标识码（imei）
    public static String getIMEI(){
        // Reads the identifier through TelephonyManager.getDeviceId.
        TelephonyManager telephonyManager = (TelephonyManager)_context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        // A null identifier is turned into an empty string, so a returned value is never null.
        if(imei == null){
            imei = "";
        }

        return imei;
    }

    //获取android设备对均应用的唯一标识符(android_id)
    public static String getAndroidId(){
        // Reads ANDROID_ID from the secure settings through the stored context's content resolver.
        String android_id = Settings.Secure.getString(_context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Null becomes an empty string, the same as in getIMEI.
        if(android_id == null){
            android_id = "";
        }

        return android_id;
    }

    public static String getChannelId() {
        String _channel_id;
        // Support is checked before the call. When it is unsupported, the literal "err_channel_id"
        // is returned instead, so callers must compare against that exact string. A supported
        // result is returned as the manager gives it.
        if(YmnSdkManager.getInstance().isSupportFunction("get_channel_id")){
            _channel_id = YmnSdkManager.getInstance().callFunctionWithResult("get_channel_id");
            Log.i( "cocos2dx",  "sdk getChannelId() = " + _channel_id);
        }else {
            _channel_id = "err_channel_id";
            Log.i( "cocos2dx",  "getChannelId error" );
        }
        return _channel_id;
    }

    public static void showAndroidToast(String message) {
        Log.i("cocos2dx", "showAndroidToast " + message);

        // A worker thread is started only to post the Toast onto the main looper, where Toasts
        // must be shown. The method therefore returns right away on any thread, and the Toast
        // appears later. It relies on sdkActivity having been set by onCreate.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable(){
                    @Override
                    public void run(){
                        Toast.makeText(sdkActivity, message, Toast.LENGTH_LONG).show();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }).start();
    }

}
