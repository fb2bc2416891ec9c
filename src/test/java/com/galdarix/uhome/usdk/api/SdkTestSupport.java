package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK once for the tests (its singletons live as long as the test JVM) on a phone
 * connected to Wi-Fi, and waits for asynchronous results while the main looper runs.
 */
public final class SdkTestSupport {

    /**
     * Static helpers only, so there are no instances.
     */
    private SdkTestSupport() {
    }

    /**
     * The phone joins a Wi-Fi network: the sticky connectivity broadcast the search service listens to.
     */
    public static void joinWifi(Context context) {
        // The shadowed manager reports an active, connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sticky, so a receiver registered after this broadcast still gets it.
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void startSdk() {
        // The SDK's singletons outlive a test class. Once it has started, later calls return at
        // once.
        if (uSDKManager.getSingleInstance().isSDKStart()) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is joined before the start, so the SDK sees a connected network when it starts.
        joinWifi(app);
        final AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        uSDKManager.getSingleInstance().startSDK(app, result::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(result));
    }

    public static <T> T await(AtomicReference<T> ref) {
        // Waits until the callback has stored a value. A callback that stores null never ends the
        // wait.
        until(() -> ref.get() != null);
        return ref.get();
    }

    public static void until(BooleanSupplier condition) {
        // Every wait is limited to 20 seconds, then fail throws an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Callbacks posted to the main looper run only when it is idled here, because the test
            // itself holds that thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep lets background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
