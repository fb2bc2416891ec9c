/*
 * The host of the app (Robolectric plays the phone): starts the cloud stand-in on loopback, points
 * the app at it with the galdarix.server setting, starts the app at its launcher activity and lets a
 * user drive it with typed lines on stdin. It is the host's part only: it creates the activities
 * the app starts, finishes the ones it finishes, delivers results, and plays the phone's Wi-Fi and
 * camera with Robolectric's shadows. Type "help" for the commands.
 */
package com.galdarix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.activity.LoadingActivity;
import com.galdarix.library.http.ServerRedirect;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static final String WIFI_SSID = "home-wifi";
    // the log file is started afresh by the first boot of this process, so it holds only its lines
    private static boolean logStarted;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private CloudServer cloud;
    private int toasts;

    /** The cloud stand-in the app talks to. */
    public CloudServer cloud() {
        return cloud;
    }

    /**
     * Plays the phone (network, Wi-Fi, permissions, log output) and starts the cloud; the app's
     * Application is already running.
     */
    public void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = new CloudServer(meta(app, "APP_ID"), meta(app, "APP_KEY"));
        cloud.start();
        System.setProperty(ServerRedirect.PROPERTY, cloud.url());
        System.out.println("[host] cloud stand-in at " + cloud.url());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String logFile = System.getenv("LOGCAT_FILE");
        if (logFile != null) {
            ShadowProcess.setPid((int) ProcessHandle.current().pid());
            ShadowLog.stream = new PrintStream(new FileOutputStream(logFile, logStarted), true);
            logStarted = true;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(WIFI_SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String meta(Context context, String key) throws Exception {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString(key);
    }

    public void launch() {
        push(Robolectric.buildActivity(LoadingActivity.class).setup(), -1);
        settle(200);
    }

    @Test
    public void run() throws Exception {
        boot();
        launch();
        System.out.println("[host] app started; type \"help\" for the commands");
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                System.out.println(command(line));
            } catch (Exception e) {
                System.out.println("[host] " + e);
            }
        }
        cloud.stop();
    }

    /** Runs one command line and answers what the user sees. */
    public String command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "help":
                return "show | type <id> <text> | tap <id> [item] | long <id> [item] | pull <id> | back"
                        + " | shot <file.png> | qr <text> | open <Activity> [key=value ...] | alarm <devId> <code> | wait <ms> | quit";
            case "show":
                return show();
            case "type":
                EditText edit = (EditText) view(words[1]);
                edit.requestFocus();
                edit.setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1, false);
                break;
            case "long":
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1, true);
                break;
            case "pull":
                pull(words[1]);
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "shot":
                return screenshot(new File(words[1]));
            case "qr":
                feedQr(line.substring(3).trim());
                break;
            case "open":
                open(line.substring(5).trim().split("\\s+"));
                break;
            case "alarm":
                com.galdarix.uhome.stub.NativeCore.get().raiseAlarm(words[1], words[2]);
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                return show();
            default:
                return "[host] unknown command; type help";
        }
        settle(300);
        return show();
    }

    // ---- the screen ----

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public String show() {
        StringBuilder out = new StringBuilder("== ").append(top().getClass().getSimpleName());
        if (dialog() != null) {
            out.append(" (dialog)");
        }
        out.append('\n');
        describe(root(), out, "  ");
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) {
            toasts = shown;
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
            text = "(" + ((EditText) view).getHint() + ")";
        }
        if (id != null || (text != null && !text.isEmpty())) {
            out.append(indent).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view instanceof AdapterView) {
                out.append(" [").append(((AdapterView<?>) view).getCount()).append(" items]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, id != null ? indent + "  " : indent);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    public View view(String id) {
        View found = find(root(), id);
        if (found == null && dialog() != null) {
            found = find(top().getWindow().getDecorView(), id);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view " + id + " on the screen");
        }
        return found;
    }

    private View find(View view, String id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- input ----

    public void tap(String id, int item, boolean longPress) {
        View view = view(id);
        if (view instanceof AdapterView && item >= 0) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getAdapter().getView(item, null, list);
            if (longPress) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, item, item);
            } else {
                list.performItemClick(row, item, item);
            }
            return;
        }
        if (longPress) {
            view.performLongClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        if (!view.hasOnClickListeners() || view.getWidth() == 0) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pull to refresh: a downward drag on the view. */
    public void pull(String id) {
        View view = view(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Shows the camera a QR code of the text (a preview frame, as the phone's camera delivers it). */
    public void feedQr(String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(top(), "camera");
        if (camera == null) {
            throw new IllegalStateException("the camera is not open on this screen");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xEB);
        int left = (size.width - side) / 2;
        int topRow = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(topRow + y) * size.width + left + x] = 0x10;
                }
            }
        }
        for (int i = size.width * size.height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Opens one of the app's activities by intent, as another app on the phone would. */
    public void open(String[] words) {
        String name = words[0].contains(".") ? words[0] : "com.galdarix.TABcleanrobot.activity." + words[0];
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        top().startActivity(intent);
    }

    public String screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "[host] screenshot " + file.getAbsolutePath();
    }

    // ---- activities ----

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        stack.add(controller);
        requestCodes.add(requestCode);
    }

    /** Lets the app run for a while, then creates, finishes and resumes activities as it asked. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startRequested() | finishRequested();
            if (!changed) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean startRequested() {
        if (stack.isEmpty()) {
            return false;
        }
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Intent intent = started.intent;
        // An intent without a component is only printed and counted as a change here, unlike
        // Android, which resolves it to a matching activity or throws ActivityNotFoundException
        // when none matches.
        if (intent.getComponent() == null) {
            System.out.println("[host] the phone opens " + intent.getAction() + " " + intent.getData());
            return true;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Intent flags such as FLAG_ACTIVITY_CLEAR_TOP are not read here, so every start adds
            // a new activity unless singleTask matches, whereas Android honours those flags.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls && singleTask(cls)) {
                    while (stack.size() > i + 1) {
                        pop();
                    }
                    stack.get(i).newIntent(intent).restart().resume();
                    return true;
                }
            }
            stack.get(stack.size() - 1).pause().stop();
            push(Robolectric.buildActivity(cls, intent).setup(), started.requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Launch mode comes only from this class-name check here, not from the launchMode declared in
     * the manifest as on Android.
     */
    private static boolean singleTask(Class<?> cls) {
        return cls.getSimpleName().equals("DeviceListActivity");
    }

    private boolean finishRequested() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> controller = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity child = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, child.getResultCode(),
                            child.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        // Finishing the last activity throws here, while on Android the task simply ends.
        if (stack.isEmpty()) {
            throw new IllegalStateException("the app closed its last screen");
        }
        return changed;
    }

    private void pop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        requestCodes.remove(requestCodes.size() - 1);
        controller.pause().stop().destroy();
    }
}
