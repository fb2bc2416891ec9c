/*
 * Four levels, each holding the android.util.Log priority it matches, which getLevelId returns
 * unchanged.
 */
package com.galdarix.uhome.usdk.api;

import android.util.Log;

/**
 * 日志级别，levelId 为 android.util.Log 的级别值
 */
public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG(Log.DEBUG), USDK_LOG_INFO(Log.INFO), USDK_LOG_WARN(Log.WARN), USDK_LOG_ERROR(Log.ERROR);

    private final int levelId;

    uSDKLogLevelConst(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelId() {
        return levelId;
    }
}
