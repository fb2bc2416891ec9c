/*
 * Logs through android.util.Log under the "uSDK" tag. Every public method calls print with a Log
 * priority, and print drops messages below logLevel, applies String.format only when arguments are
 * given, and prefixes sdkVersion when it is set. Both static fields are global settings read on
 * each call.
 */
package com.galdarix.library.common.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * SDK日志输出，格式与 String.format 相同
 */
public class Logger {

    private static final String TAG = "uSDK";

    /**
     * 日志中带出的SDK版本
     */
    public static String sdkVersion;

    /**
     * 输出级别，低于此级别（android.util.Log 的级别值）的日志不输出
     */
    public static int logLevel = Log.DEBUG;

    public static void debug(String format, Object... args) {
        print(Log.DEBUG, format, args);
    }

    public static void d(String format, Object... args) {
        print(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void log(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        print(Log.ERROR, format, args);
    }

    private static void print(int level, String format, Object... args) {
        // Log priorities rise from VERBOSE 2 to ERROR 6. With the default DEBUG, all six methods
        // print; setting WARN drops debug, d, info and log.
        if (level < logLevel) {
            return;
        }
        // A null format prints as "null".
        String message = String.valueOf(format);
        // Without arguments the text is printed as is, so a '%' in a plain message is harmless.
        if (args != null && args.length > 0) {
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException e) {
                // A format that does not match its arguments still logs. For example, "%d" with
                // "x" prints "%d [x]".
                message = message + " " + java.util.Arrays.toString(args);
            }
        }
        if (sdkVersion != null) {
            message = "[" + sdkVersion + "] " + message;
        }
        Log.println(level, TAG, message);
    }
}
