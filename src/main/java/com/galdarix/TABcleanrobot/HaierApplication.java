/*
 * Holds the login, token and device state that every screen reads and writes through public static
 * fields, and starts the shared services once per process. onCreate runs its steps in a fixed
 * order: it reads the app id, key and version from the package, opens the "user" preferences, and
 * builds one OkHttp client whose interceptor can swap each request's URL. It then initialises the
 * chat client, starts log capture and starts the device SDK. The SDK listener replaces
 * allSightedDevices with a new copy of the SDK's device list whenever devices appear or vanish,
 * and once more when start-up reports back.
 */
package com.galdarix.TABcleanrobot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.library.http.ServerRedirect;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.hyphenate.chat.EMClient;
import com.norvidor.log.CrashInterface;
import com.norvidor.log.LogcatHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用：保存各界面共用的登录信息与设备信息，启动 uSDK、聊天、日志收集
 */
public class HaierApplication extends Application {

    /**
     * Filled from the application's manifest meta-data in onCreate; if the package lookup throws,
     * these and appVersion stay null.
     */
    public static String APP_ID;
    public static String APP_KEY;
    public static String appVersion;
    public static String iMei;
    public static String mac;
    public static String appToken;
    public static String userToken;
    public static String accessToken;
    public static String openId;
    public static String phone;
    public static String WiFiPassword;

    /**
     * One client for the whole app, so every request passes through the URL-rewriting interceptor
     * added in onCreate.
     */
    public static OkHttpClient sClient;
    public static SharedPreferences mySharedPreferences;
    /**
     * A single editor shared by all callers; edits from different screens pile up until one of
     * them commits or applies.
     */
    public static SharedPreferences.Editor editor;

    /** 账号下绑定的设备 */
    public static Return.DeviceInfo[] deviceStr;
    /** uSDK 在局域网内发现的设备 */
    public static List<uSDKDevice> allSightedDevices = new CopyOnWriteArrayList<uSDKDevice>();
    /** 已有预约的时间，按星期日到星期六、仅一次 */
    public static List<List<String>> week;
    /**
     * Set elsewhere; read by screens that act on one chosen device.
     */
    public static uSDKDevice usdkDevice;

    /**
     * Static so it outlives a re-created Application object within the same process and keeps
     * LogcatHelper.start from running twice.
     */
    private static boolean logCaptureStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Only NameNotFoundException is caught, so a failed lookup leaves APP_ID, APP_KEY and
            // appVersion null and start-up goes on.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            APP_ID = metaData.getString("APP_ID");
            APP_KEY = metaData.getString("APP_KEY");
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HaierApplication", "package info not found", e);
        }
        mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = mySharedPreferences.edit();

        sClient = new OkHttpClient();
        // the server setting (ServerRedirect) points every request at the server it names
        sClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The request is rebuilt only when the rewritten URL differs, so an unchanged URL
                // keeps the original Request object.
                String url = ServerRedirect.rewrite(request.urlString());
                if (!url.equals(request.urlString())) {
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });

        // Chat is initialised before the activities that use EMClient can run, since onCreate
        // finishes before any screen starts.
        EMClient.getInstance().init(this);
        startLogCapture();
        startSdk();
    }

    /**
     * 日志收集每个进程只启动一次
     */
    private void startLogCapture() {
        // init and the crash callback are set on every call; the header holds the package and
        // appVersion, which reads "version=null" when the lookup failed.
        LogcatHelper.init(this, LogcatHelper.LEVEL_ALL, "app=" + getPackageName() + " version=" + appVersion);
        LogcatHelper.setCallBack(new CrashInterface() {
            @Override
            public void crashCallBack(boolean handled, String dir, String file) {
                Log.e("HaierApplication", "crash log " + handled + ": " + dir + "/" + file);
            }
        });
        // Only the first call in a process starts capture; later calls just re-initialise.
        if (!logCaptureStarted) {
            logCaptureStarted = true;
            LogcatHelper.start();
        }
    }

    /**
     * 启动 uSDK，局域网内发现的设备随设备列表变化更新
     */
    private void startSdk() {
        // The listener is set before startSDK so devices found during start-up already trigger a
        // refresh.
        uSDKDeviceManager.getSingleInstance().setDeviceManagerListener(new IuSDKDeviceManagerListener() {
            @Override
            public void onDevicesAdd(List<uSDKDevice> devices) {
                refreshSightedDevices();
            }

            @Override
            public void onDevicesRemove(List<uSDKDevice> devices) {
                refreshSightedDevices();
            }

            @Override
            public void onDeviceBind(String deviceId) {
            }

            @Override
            public void onDeviceUnBind(String deviceId) {
            }

            @Override
            public void onCloudConnectionStateChange(uSDKCloudConnectionState state) {
            }
        });
        // Whatever result start-up reports, success or error, it is logged and the sighted list is
        // refreshed.
        uSDKManager.getSingleInstance().startSDK(this, new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst result) {
                Log.i("HaierApplication", "uSDK start: " + result);
                refreshSightedDevices();
            }
        });
    }

    private static void refreshSightedDevices() {
        // A new list is assigned instead of the old one being changed, so code still holding the
        // previous reference keeps a stable snapshot.
        allSightedDevices = new CopyOnWriteArrayList<uSDKDevice>(uSDKDeviceManager.getSingleInstance().getDeviceList());
    }
}
