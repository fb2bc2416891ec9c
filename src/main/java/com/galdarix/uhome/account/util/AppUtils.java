/*
 * Static helpers that read facts about the installed app: permission grants, package version code
 * and name, and manifest meta-data. They also format local timestamps and read an SDK version
 * string from the SharedPrefsHelper store. The meta-data helpers form a chain, with getDevIdPrefix
 * calling getMetaString and getMetaString calling getMetaData. Each step turns a missing value
 * into null or an empty string rather than throwing.
 */
package com.galdarix.uhome.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p/>
 * <p>应用信息API类</p>
 */

public class AppUtils {

    /**
     * 检测权限
     */
    public static boolean hasPermission(Context context, String permName) {
        // Checks the permission against this app's own package as reported by the package manager.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                .checkPermission(permName, context.getPackageName());
    }


    /**
     * 得到SDK版本信息
     */
    public static String getSdkVersion(Context context) {
        String sdkVersion = "";
        // Returns "" when no SDK version has been stored under SDK_VERSION_KEY.
        sdkVersion = SharedPrefsHelper.getInstance(context).getString(SharedPrefsHelper.SDK_VERSION_KEY, "");
        return sdkVersion;
    }

    /**
     * 得到时间戳
     *
     * @return String 时间戳
     */
    public static String getTimestamp() {
        Date mDate = new Date();
        // Built per call, so calls from different threads share no formatter state; the output has
        // millisecond precision and uses the default locale.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return mFormat.format(mDate);
    }

    public static String getCompactTimestamp() {
        Date mDate = new Date();
        // Digits only, 4+2+2+2+2+2+3 = 17 characters with no separators.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return mFormat.format(mDate);
    }


    /**
     * <p>
     * 获取指定包的versionCode
     * </p>
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 响应的versionCode
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo;
            try {
                // A null or empty name falls back to this app's own package.
                if (TextUtils.isEmpty(packageName)) {
                    packageName = context.getPackageName();
                }
                pInfo = pm.getPackageInfo(packageName, 0);
            } catch (NameNotFoundException e) {
                // An unknown package yields 0, the same result as a null context.
                return 0;
            }
            return pInfo.versionCode;
        } else {
            return 0;
        }
    }

    /**
     * <p>
     * 获取指定包的versionName
     * </p>
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 响应的versionName
     */
    public static String getVersionName(Context context, String packageName) {
        // Unlike getVersionCode, this has no fallback for an empty package name; an unknown
        // package yields "0.0.0".
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return "0.0.0";
        }
        return pInfo.versionName;
    }

    /**
     * <p>
     * 获取meta-data
     * </p>
     *
     * @param context 上下文
     * @return Bundle metadata
     */

    public static Bundle getMetaData(Context context) {
        Bundle users = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries, so callers get
            // null in that case as well as when the lookup fails.
            users = appInfo.metaData;
        } catch (NameNotFoundException e) {
            return null;
        }
        return users;
    }


    /**
     * <p>
     * 获取指定key的meta-data信息
     * </p>
     *
     * @param context 上下文
     * @param key     要获取的key
     * @return 指定key的meta-data信息
     */
    public static String getMetaString(Context context, String key) {
        String meta = "";
        Bundle data = getMetaData(context);
        if (data != null) {
            Object value = data.get(key);
            // An integer or boolean entry is returned as its text.
            meta = value == null ? "" : String.valueOf(value);
        }
        return meta;
    }

    /**
     * 手机作为设备时设备ID的前缀，取 meta-data DEV_ID_PREFIX，未配置时为空
     */
    public static String getDevIdPrefix(Context context) {
        return getMetaString(context, "DEV_ID_PREFIX");
    }
}
