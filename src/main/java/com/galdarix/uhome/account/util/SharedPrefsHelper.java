package com.galdarix.uhome.account.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p/>
 * <p>应用键值对存储帮助类</p>
 */

public class SharedPrefsHelper {
    /**
     * session id
     */
    public static final String SESSION_ID_KEY = "session_id";

    /**
     * session save time
     */
    public static final String SESSION_SAVE_TIME_KEY = "session_save_time";

    /**
     * send message time
     */
    public static final String SEND_MESSAGE_TIME_KEY = "send_message_time";

    /**
     * 首次启动
     */
    public static final String FIRST_START_KEY = "app_first_start";


    /**
     * Key name for a local exception setting.
     */
    public static final String LOCAL_SET_EXCEPTION_KEY = "local_set_exception";

    /**
     * 上传策略
     */
    public static final String LOCAL_REPORT_POLICY_KEY = "local_report_policy";

    /**
     * 自动定位
     */
    public static final String AUTO_LOCATION_KEY = "auto_location";


    /**
     * sdk 版本key
     */
    public static final String SDK_VERSION_KEY = "u_sdk_ver";


    /**
     * 存储名称
     */
    private static final String SHARE_STORE_NAME = "uAnalytics_share_store";

    /**
     * 存储上下文
     */
    private Context context = null;

    /**
     * SharePreferences帮助类实例
     */
    private static SharedPrefsHelper instance = null;

    /**
     * SharePreferences
     */
    private SharedPreferences prefs = null;

    /**
     * 存储编辑器
     */
    private SharedPreferences.Editor editor = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param name    存储名称
     * @param mode    存储模式
     */
    private SharedPrefsHelper(Context context, String name, int mode) {
        // The given context is held for the life of the singleton, so the first caller's context
        // is the one that stays in use.
        this.context = context;
        // Every key of this helper lives in one private preferences file, so clear() also erases
        // all entries stored by any other caller of the helper.
        this.prefs = this.context.getSharedPreferences(name, mode);
        // A single editor is shared by all writes; each put commits straight away, so pending
        // edits never build up.
        this.editor = this.prefs.edit();
    }

    /**
     * <p>获取SharePreferencesHelper实例</p>
     *
     * @param context 上下文
     * @return 帮助类实例
     */
    public static SharedPrefsHelper getInstance(Context context) {
        // Double-checked locking on a field that is not volatile; the lock object is the interned
        // store name constant.
        if (instance == null) {
            synchronized (SHARE_STORE_NAME) {
                if (instance == null) {
                    // Later calls ignore their context argument and return this first instance.
                    instance = new SharedPrefsHelper(context, SHARE_STORE_NAME,
                            Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }

    /**
     * <p>写入String类型值</p>
     *
     * @param key   String类型的键
     * @param value String类型的值
     */
    public void putString(String key, String value) {
        // commit() writes synchronously to disk and blocks the calling thread; its success result
        // is ignored.
        editor.putString(key, value).commit();
    }

    /**
     * <p>根据键获取String类型的值</p>
     *
     * @param key          String类型的键
     * @param defaultValue 默认的String类型的值
     * @return String类型的存储值
     */
    public String getString(String key, String defaultValue) {
        // Throws ClassCastException when the key holds a value of another type, and the same
        // applies to every typed getter below.
        return prefs.getString(key, defaultValue);
    }

    /**
     * <p>写入int类型值</p>
     *
     * @param key   String类型的键
     * @param value int类型的值
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    /**
     * <p>根据键获取int类型的值</p>
     *
     * @param key          String类型的键
     * @param defaultValue 默认的int类型的值
     * @return int类型的存储值
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * <p>写入float类型值</p>
     *
     * @param key   String类型的键
     * @param value float类型的值
     */
    public void putFloat(String key, float value) {
        editor.putFloat(key, value).commit();
    }

    /**
     * <p>根据键获取float类型的值</p>
     *
     * @param key          String类型的键
     * @param defaultValue 默认的float类型的值
     * @return float类型的存储值
     */
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * <p>写入long类型值</p>
     *
     * @param key   String类型的键
     * @param value long类型的值
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    /**
     * <p>根据键获取long类型的值</p>
     *
     * @param key          String类型的键
     * @param defaultValue 默认的long类型的值
     * @return long类型的存储值
     */
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * <p>写入boolean类型值</p>
     *
     * @param key   String类型的键
     * @param value boolean类型的值
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    /**
     * <p>根据键获取boolean类型的值</p>
     *
     * @param key          String类型的键
     * @param defaultValue 默认的boolean类型的值
     * @return boolean类型的存储值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * <p>根据键移除对应的值</p>
     *
     * @param key String类型的键
     */
    public void remove(String key) {
        // Removing a key that is absent is harmless; the commit still runs.
        editor.remove(key).commit();
    }

    /**
     * <p>清除此SharePreferences中的所有内容</p>
     */
    public void clear() {
        editor.clear().commit();
    }

}
