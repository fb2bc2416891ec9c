/*
 * Writes crash reports for uncaught exceptions. init installs the single shared instance as the
 * default uncaught-exception handler. On a crash, uncaughtException logs the throwable from a new
 * thread. It then has handleException append LogcatHelper's device details, a timestamp and the
 * cause chain to a per-day file, and passes the outcome, folder and file name to the
 * CrashInterface callback. setCallBack must run before any crash, since uncaughtException calls
 * the callback directly.
 */
package com.norvidor.log;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("unused")
class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Debug Info TAG */
    private static final String TAG = "NorrisInfo";
    /** CrashHandler INSTANCE */
    private static CrashHandler mInstance = new CrashHandler();
    /** program Context Object */
    private Context mContext;
    /** Default Uncaught Exception Handler */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /** save crash date format */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Same folder that LogcatHelper writes its info logs to, so crash and info logs sit side by
     * side.
     */
    private String mSavePath = Environment.getExternalStorageDirectory() + "/Android/data/BLLog/cache";
    /**
     * Written by saveCrashLogToFile on each crash and read right after by uncaughtException; it is
     * set before the write is tried, so it names the file even when the write fails.
     */
    private String mFileName;
    private CrashInterface callback;

    /** Private constructor guarantee the singleton */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    /**
     * Uses the application context so no Activity is held, and keeps the handler installed before;
     * from then on every thread without its own handler reports here.
     */
    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, throwable.getMessage(), throwable);
            }
        });
        t.start();
        // Arguments are evaluated left to right, so handleException runs and sets mFileName before
        // mSavePath and mFileName are passed; the boolean is false only for a null throwable.
        callback.crashCallBack(handleException(throwable), mSavePath, mFileName);
    }

    /**
     * Handles the Exception by saving its information to the crash log file
     * 
     * @param throwable
     * @return true: indicates that the Exception handled; false: not handled
     */
    public boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();
        // file storage
        saveCrashLogToFile(throwable);
        return true;
    }

    /**
     * Save the random process error information to a file
     * 
     * @param throwable
     * @return Returns the full path of the log file, or null if it could not be written
     */
    private String saveCrashLogToFile(Throwable throwable){
        // Header lines come from LogcatHelper.mLogInfo as key=value with CRLF; it is a HashMap, so
        // their order is not fixed, and it is empty if getDeviceInfo has not run.
        StringBuffer mStringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : LogcatHelper.mLogInfo.entrySet()) {
            String key = entry.getKey();
            String valu = entry.getValue();
            mStringBuffer.append(key + "=" + valu + "\r\n");
        }

        Writer mWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mWriter);
        throwable.printStackTrace(mPrintWriter);

        // Each cause in the chain is printed again as its own trace, followed by CRLF.
        Throwable mThrowable = throwable.getCause();
        while (mThrowable != null) {
            mThrowable.printStackTrace(mPrintWriter);
            mPrintWriter.append("\r\n");
            mThrowable = mThrowable.getCause();
        }
        mPrintWriter.close();
        String mResult = mWriter.toString();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        mStringBuffer.append(time + mResult);

        String mTime = mSimpleDateFormat.format(new Date());
        // The day-only date gives one file per package, MAC and day, e.g.
        // android_crash_<package>_<mac>_<yyyy-MM-dd>.log, so crashes on the same day share a file.
        mFileName = "android_crash_" + mContext.getPackageName() + "_" + LogcatHelper.macAddress + "_" + mTime + ".log";

        try {
            File mDirectory = new File(mSavePath);
            Log.v(TAG, mDirectory.toString());
            if (!mDirectory.exists()) {
                // mkdirs creates the missing parent folders too.
                mDirectory.mkdirs();
            }
            File log = new File(mDirectory + "/" + mFileName);
            if (!log.exists()) {
                log.createNewFile();
            }
            // Opened in append mode so earlier crashes of the day are kept.
            FileOutputStream mFileOutputStream = new FileOutputStream(log, true);
            mFileOutputStream.write(mStringBuffer.toString().getBytes());
            mFileOutputStream.close();
            return mSavePath + "/" + mFileName;
        } catch (FileNotFoundException mFileNotFoundException) {
            mFileNotFoundException.printStackTrace();
        } catch (IOException mIOException) {
            mIOException.printStackTrace();
        }
        // Reached when the file cannot be created or written; the exception is only printed.
        return null;
    }

    public void setCallBack(CrashInterface callBack) {
        callback = callBack;
    }
}
