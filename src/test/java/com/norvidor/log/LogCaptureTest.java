/*
 * Checks LogcatHelper end to end. ShadowLog echoes Log calls into the file named by the
 * LOGCAT_FILE variable, the helper's capture is started, and the test waits until the logged line
 * shows up in files under Android/data/BLLog/cache. It then stops the capture and hands an
 * exception to the default uncaught-exception handler. The callback must report a handled crash
 * whose file is in that directory and holds the message.
 */
package com.norvidor.log;

import static com.galdarix.uhome.usdk.api.SdkTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Log capture (S15): the app's log lines, read through the logcat stand-in, land in the capture
 * file; an uncaught exception writes the crash file and calls back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCaptureTest {

    /**
     * Joins the UTF-8 text of the files in dir whose names start with prefix. When listFiles gives
     * null, as for a missing directory, the result is empty instead of an exception.
     */
    private static String read(File dir, String prefix) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(prefix)) {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    @Test
    public void captureWritesTheAppsLogLinesAndACrashWritesItsFile() throws Exception {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Autoflush pushes each echoed line to the file at once, so the capture can see it while
        // this stream stays open.
        ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_FILE")), true);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/BLLog/cache");

        LogcatHelper.init(RuntimeEnvironment.getApplication(), LogcatHelper.LEVEL_ALL, "build=test");
        LogcatHelper.start();
        LogcatHelper.start(); // a second start while capturing keeps the running dumper
        Log.i("LogCaptureTest", "captured line");
        until(() -> {
            try {
                return read(dir, "android_info_").contains("captured line");
            } catch (Exception e) {
                return false;
            }
        });
        LogcatHelper.stop();
        assertTrue(read(dir, "android_info_").contains("build=test"));

        AtomicReference<String> crash = new AtomicReference<>();
        LogcatHelper.setCallBack((handled, savedDir, file) -> crash.set(handled + ":" + savedDir + "/" + file));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("robot lost"));
        assertEquals("true:" + dir.getPath(), crash.get().substring(0, crash.get().lastIndexOf('/')));
        // substring(5) drops the five characters of "true:", leaving the crash file's path.
        assertTrue(new String(Files.readAllBytes(new File(crash.get().substring(5)).toPath()), StandardCharsets.UTF_8)
                .contains("robot lost"));
    }
}
