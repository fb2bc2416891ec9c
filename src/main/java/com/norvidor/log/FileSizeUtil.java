/*
 * Sums file sizes in bytes, recursing through directories, and converts the total to bytes, KB or
 * MB by division with 1024.
 */
package com.norvidor.log;

import java.io.File;

/**
 * 文件或目录大小
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;

    /**
     * 文件或目录（含子目录）的大小，type 为单位：1 字节，2 KB，3 MB；不存在时为 0
     */
    public static double getFileOrFilesSize(String path, int type) {
        long size = sizeOf(new File(path));
        switch (type) {
            case SIZETYPE_KB:
                return size / 1024.0;
            case SIZETYPE_MB:
                return size / (1024.0 * 1024.0);
            default:
                // Any type other than 2 or 3 returns raw bytes; 2048 bytes as KB gives 2048 /
                // 1024.0 = 2.0.
                return size;
        }
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a directory cannot be read, and such a directory then counts
        // as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
