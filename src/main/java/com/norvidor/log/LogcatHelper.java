/*
 * Copies this process's logcat output into daily, size-limited files on external storage, and
 * gathers device details for both those files and crash logs. init stores the level, extra message
 * and pid, resolves the MAC address, fills mLogInfo and installs CrashHandler; it must run before
 * setCallBack and start. start launches a LogDumper thread that reads logcat line by line, picks
 * the current file through checkFileSize and writes each matching line with a timestamp. The
 * static fields, above all out, logFile and fileNumber, are state shared between the dumper thread
 * and these helpers, and stop only takes effect once the reader gets its next line.
 */
package com.norvidor.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class LogcatHelper {

    /**
     * Values for init's showLevel; each level above LEVEL_ALL maps to one logcat filter spec.
     */
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    /**
     * Filter spec put into the logcat command when SHOW_ALL_LOG is false; init replaces it with a
     * single priority such as *:w for LEVEL_WARN.
     */
    private static String SHOW_LOG_STRING = " *:v *:d *:i *:w *:e *:f ";
    public static boolean SHOW_ALL_LOG = true;
    /**
     * When true, the next line written opens with a separator block holding mLogInfo and extraMsg;
     * it is set whenever a new file is chosen or logging starts.
     */
    private static boolean ADD_THREE_BLANK_LINES = true;

    private static Context mContext;
    private static int mPId;
    private static LogDumper mLogDumper = null;
    /**
     * Stays NoMacAddress until one of the lookups finds an address; it is part of every log file
     * name.
     */
    public static String macAddress = "NoMacAddress";
    private static String packageName = "";
    private static String PATH_LOGCAT = Environment.getExternalStorageDirectory() + "/Android/data/BLLog/cache";
    /**
     * Suffix of the current info file name; checkFileSize raises it past full files and resets it
     * to 1 once a stream is opened.
     */
    private static int fileNumber = 1;
    private static File logFile = null;

    private static String extraMsg;

    /**
     * Device and app details shared with CrashHandler, which writes them at the top of each crash
     * log.
     */
    public static Map<String, String> mLogInfo = new HashMap<String, String>();

    public static void init(Context context, int showLevel, String extrasg) {
        mContext = context;
        extraMsg = extrasg;
        // A showLevel outside these cases leaves the filter settings as they were; LEVEL_ALL only
        // sets the flag, since the spec string is then not used.
        switch (showLevel) {
        case LEVEL_ALL:
            SHOW_ALL_LOG = true;
            break;
        case LEVEL_VERBOSE:
            SHOW_ALL_LOG = false;
            SHOW_LOG_STRING = "*:v";
            break;
        case LEVEL_DEBUG:
            SHOW_ALL_LOG = false;
            SHOW_LOG_STRING = "*:d";
            break;
        case LEVEL_INFO:
            SHOW_ALL_LOG = false;
            SHOW_LOG_STRING = "*:i";
            break;
        case LEVEL_WARN:
            SHOW_ALL_LOG = false;
            SHOW_LOG_STRING = "*:w";
            break;
        case LEVEL_ERROR:
            SHOW_ALL_LOG = false;
            SHOW_LOG_STRING = "*:e";
            break;
        }

        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 获取PID
        mPId = android.os.Process.myPid();

        // 获取macAddress
        getMac(false);
        // eth0 is read first, then wlan0, then the network interfaces are scanned, each step only
        // while nothing has been found.
        if (macAddress.equals("NoMacAddress")) {
            getMac(true);
        }
        if (macAddress.equals("NoMacAddress")) {
            try {
                macAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        packageName = mContext.getPackageName();
        // 获取设备信息
        getDeviceInfo(mContext);

        // The crash handler is fetched here only, so setCallBack must come after init.
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(mContext);
    }

    private static CrashHandler crashHandler;

    public static void setCallBack(CrashInterface callback) {
        crashHandler.setCallBack(callback);
    }

    public static void start() {

        ADD_THREE_BLANK_LINES = true;
        // the running flag is shared by all dumpers and stays off after stop()
        LogDumper.mRunning = true;
        // stop clears the dumper, so a start after stop builds a fresh thread with the pid taken
        // in init.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId));
        }
        // A Thread can only be started once, so a dumper that is already running is left to run.
        if (mLogDumper.getState() == Thread.State.NEW) {
            mLogDumper.start();
        }
    }

    public static void stop() {
        if (mLogDumper != null) {
            LogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    /**
     * Get Mac
     * 
     * @return
     * @throws SocketException
     */
    public static String macAddress() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface netWork = interfaces.nextElement();
            byte[] b = netWork.getHardwareAddress();
            if (b != null && b.length != 0) {
                StringBuilder buffer = new StringBuilder();
                for (byte aB : b) {
                    // Each byte becomes two hex digits plus a colon and the trailing colon is
                    // dropped, e.g. bytes 0A 1B 2C give 0A:1B:2C, stored below as 0A1B2C.
                    buffer.append(String.format("%02X:", aB));
                }
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                String mac = buffer.toString();
                // Only wlan0 and eth0 are stored; if both are present the one enumerated last
                // wins, and with neither the previous value is returned.
                if (netWork.getName().equals("wlan0")) {
                    if (mac != null) {
                        String[] macStr = mac.split(":");
                        String macAdd = "";
                        for (int i = 0; i < macStr.length; i++) {
                            macAdd += macStr[i];
                        }
                        macAddress = macAdd;
                    }
                }
                if (netWork.getName().equals("eth0")) {
                    if (mac != null) {
                        String[] macStr = mac.split(":");
                        String macAdd = "";
                        for (int i = 0; i < macStr.length; i++) {
                            macAdd += macStr[i];
                        }
                        macAddress = macAdd;
                    }
                }
            }
        }

        return macAddress;
    }

    /**
     * Get MAC address [get in file system]
     */
    @SuppressLint("NewApi")
    private static void getMac(boolean isWlan) {
        String macSerial = null;
        String str = "";
        Process pp = null;
        try {
            if (isWlan) {
                str = "cat /sys/class/net/wlan0/address";
            } else {
                str = "cat /sys/class/net/eth0/address";
            }

            pp = Runtime.getRuntime().exec(str);

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // str starts as the command text, so the loop reads once and stops at the first line
            // or at end of output.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // destroy also closes the process's streams
            if (pp != null) {
                pp.destroy();
            }
        }

        // Colons are stripped, e.g. aa:bb:cc becomes aabbcc.
        if (macSerial != null && macSerial != "") {
            String[] mac = macSerial.split(":");
            macSerial = "";
            for (int i = 0; i < mac.length; i++) {
                macSerial += mac[i];
            }
            macAddress = macSerial;
        }
    }

    private static FileOutputStream out = null;

    private static void checkFileSize() {
        // The size comes from FileSizeUtil with unit type 2; at 10240 or more, today's next
        // numbered file is taken and checked in turn. With _1 and _2 full and _3 below the limit,
        // _1 moves the number to 2, _2 moves it to 3, _3 passes, fileNumber is reset to 1 and out
        // is opened on _3.
        if (FileSizeUtil.getFileOrFilesSize(logFile.toString(), 2) >= 10240) {
            fileNumber++;
            logFile = new File(PATH_LOGCAT + "/android_info_" + packageName + "_" + macAddress + "_" + getFileName()
                    + "_" + fileNumber + ".log");
            ADD_THREE_BLANK_LINES = true;
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            checkFileSize();

        } else {
            fileNumber = 1;
            // The stream is closed and reopened in append mode on every call, and the dumper calls
            // this for every line read.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;
            }

            try {
                out = new FileOutputStream(logFile, true);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills mLogInfo with the OS release and SDK level, the app version name and code, and the
     * build time, manufacturer and model read from Build by reflection.
     */
    public static void getDeviceInfo(Context paramContext) {
        // 得到android 的固件版本号信息
        String versionRelease = android.os.Build.VERSION.RELEASE;
        mLogInfo.put("Android Version:", versionRelease);

        String sdkRelease = android.os.Build.VERSION.SDK;
        mLogInfo.put("SDK Version:", sdkRelease);

        // 获得该应用程序的版本名称和版本号
        try {
            PackageManager mPackageManager = paramContext.getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(paramContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (mPackageInfo != null) {
                // A missing version name is stored as the text null.
                String versionName = mPackageInfo.versionName == null ? "null" : mPackageInfo.versionName;
                String versionCode = mPackageInfo.versionCode + "";
                mLogInfo.put("App versionName:", versionName);
                mLogInfo.put("App versionCode:", versionCode);
            }
        } catch (PackageManager.NameNotFoundException mNameNotFoundException) {
            mNameNotFoundException.printStackTrace();
        }
        Log.e("shmshmshm", "Product Mode" + Build.MODEL + Build.VERSION.SDK + Build.VERSION.RELEASE);

        // Get all the field of Build class
        Field[] mFields = Build.class.getDeclaredFields();
        // Traverse all for class attributes
        for (Field field : mFields) {
            try {
                // 将属性设置为true，对于私有变量可以通过设置
                field.setAccessible(true);

                // Build fields are static, so the object passed to get is ignored.
                if (field.getName() == "TIME")
                    mLogInfo.put("Android UTC :", field.get("").toString());

                if (field.getName() == "MANUFACTURER")
                    mLogInfo.put("Product Brand:", field.get("").toString());

                if (field.getName() == "MODEL")
                    mLogInfo.put("Product Model:", field.get("").toString());

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取文件名字
    public static String getFileName() {
        // 获取当前日期的方法
        SimpleDateFormat dataFomart = new SimpleDateFormat("yyyy-MM-dd");
        // The day-only date in file names is what makes the dumper switch files when the date
        // changes.
        String time = dataFomart.format(new Date(System.currentTimeMillis()));
        return time;
    }

    public static String getDateEN() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    private static class LogDumper extends Thread {

        private static boolean mRunning = true;
        private Process logcatProc;
        private BufferedReader mReader = null;
        private String mPID;

        /**
         * logcat command line
         */
        private final String cmds;

        public LogDumper(String pid) {
            mPID = pid;
            if (SHOW_ALL_LOG) {
                // The pid is embedded in the command, and at write time lines are also filtered by
                // containing the pid text anywhere in them.
                cmds = "logcat" + " | grep \"(" + mPID + ")\"";
            } else {
                cmds = "logcat " + SHOW_LOG_STRING + " | grep \"(" + mPID + ")\"";
            }
        }

        public static void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;

                // mRunning is checked before each read, but a blocked read returns only when
                // logcat emits another line or ends; the check after the read keeps a line that
                // arrives after stop from being written.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }

                    // 首先判断本地文件夹是否创建
                    File file = new File(PATH_LOGCAT);

                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 判断是否存在macAddress
                    if (macAddress.equals("NoMacAddress")) {
                        // The address is looked up again for each line while it is still unknown,
                        // so file names use the real MAC once one is found.
                        getMac(false);
                    }
                    if (macAddress.equals("NoMacAddress")) {
                        getMac(true);
                    }
                    if (macAddress.equals("NoMacAddress")) {
                        try {
                            macAddress();
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }
                    String todayLogPath = "android_info_" + packageName + "_" + macAddress + "_" + getFileName() + "_"
                            + fileNumber + ".log";
                    // Matches today's file whatever its number, e.g. <package>_<mac>_<yyyy-MM-dd>,
                    // so a current name lacking it means the day changed.
                    String checkLogPath = packageName + "_" + macAddress + "_" + getFileName();

                    // No stream yet, as on the first line or after a failed open, so start from
                    // today's file with the current number.
                    if (out == null) {
                        logFile = new File(PATH_LOGCAT, todayLogPath);
                        ADD_THREE_BLANK_LINES = true;
                        if (!logFile.exists()) {
                            logFile.createNewFile();
                        }
                        checkFileSize();
                    } else {
                        if (!logFile.exists()) {
                            logFile.createNewFile();
                        }

                        if (logFile.getName().contains(checkLogPath)) {
                            // 如果文件名包含“当前天数”字段
                            checkFileSize();
                        } else {
                            // New day: switch to today's file with the current number and write a
                            // fresh header.
                            logFile = new File(PATH_LOGCAT, todayLogPath);
                            ADD_THREE_BLANK_LINES = true;
                            checkFileSize();
                        }
                    }
                    // Empty lines still trigger file selection but are not written.
                    if (line.length() == 0) {
                        continue;
                    }
                    // Lines are written only while a stream is open and the line contains the pid
                    // digits.
                    if (out != null && line.contains(mPID)) {

                        // put info messages
                        if (ADD_THREE_BLANK_LINES) {
                            ADD_THREE_BLANK_LINES = false;
                            out.write("\n\n***********************************************************************************************\n"
                                    .getBytes());

                            for (Map.Entry<String, String> entry : mLogInfo.entrySet()) {
                                String key = entry.getKey();
                                String valu = entry.getValue();
                                out.write((key + "=" + valu + "\r\n").getBytes());
                            }
                            if (extraMsg != null && extraMsg != "") {
                                out.write((extraMsg + "\n").getBytes());
                            }

                            out.write("***********************************************************************************************\n"
                                    .getBytes());
                        }
                        // Each line gets the local time as yyyy-MM-dd HH:mm:ss ahead of the logcat
                        // text.
                        out.write((getDateEN() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup ends the logcat process, the reader and the shared stream, so the next
                // dumper reopens a file from scratch.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
                // If the loop ends while this is still the dumper, for example when logcat ends or
                // an IOException occurs, a new dumper is started to keep logging; one that a stop
                // and start have replaced meanwhile is left alone.
                if (mLogDumper == this) {
                    mLogDumper = new LogDumper(String.valueOf(mPId));
                    mLogDumper.start();
                }
            }
        }
    }
}
