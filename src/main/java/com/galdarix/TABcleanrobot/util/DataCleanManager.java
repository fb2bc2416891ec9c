/*
 * Reports and frees cache storage: deleteContents empties the external cache directory
 * depth-first, getFolderSize adds up file lengths below a directory, and getFormatSize turns a
 * byte count into a short text with a unit. The three methods share no state and can be called in
 * any order.
 */
package com.galdarix.TABcleanrobot.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

    /**
     * 清除外部缓存目录下的全部文件
     */
    public static void cleanExternalCache(Context context) {
        // Null when external storage is unavailable, so nothing is deleted in that case.
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are emptied first because File.delete fails on a directory that
                    // still has entries. The top directory itself is kept.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so such input adds
        // 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * 字节数转为 B、KB、MB、GB，保留两位小数
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 at most three times, so values of a terabyte or more stay in GB. For
        // example, 1536 becomes 1.5 and prints "1.50KB", while 500 stays "500.00B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
