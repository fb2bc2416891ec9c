/*
 * Supplies a per-device id: ANDROID_ID when the system provides one, otherwise a random id stored
 * in private preferences and reused on later calls.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 手机唯一标识
 */
public class DeviceIdUtils {

    private static final String PREFS = "usdk_device_id";
    private static final String KEY = "unique_id";

    /**
     * 返回 ANDROID_ID；取不到时返回首次生成并保存的随机标识
     */
    public static synchronized String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both null and empty ANDROID_ID fall through to the stored id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY, null);
        if (id == null) {
            // 32 hex characters, the UUID with its dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory preferences at once and writes them to disk later.
            // Together with synchronized, this means concurrent callers get the same id.
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
