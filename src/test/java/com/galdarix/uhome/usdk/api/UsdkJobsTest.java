/*
 * Drives uSDKManager, uSDKDeviceManager, uSDKDevice and uSDKNotificationCenter against NativeCore,
 * whose robots, attributes and pending SmartLink job the tests read back directly. The tests run
 * in name order and share state through singletons. Once started, the SDK stays started, and the
 * static MANAGER listener collects manager events from b onward. connectedRobot brings the robot
 * back online where c left it offline, and cloudConnected opens the gateway session only the first
 * time it is needed. Each asynchronous answer is caught in an AtomicReference or a copy-on-write
 * list and waited for with await or until, which idle the main looper so posted callbacks run.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkTestSupport.await;
import static com.galdarix.uhome.usdk.api.SdkTestSupport.startSdk;
import static com.galdarix.uhome.usdk.api.SdkTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarix.uhome.stub.NativeCore;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's jobs through its public API against the native stand-in. The SDK is started once, by
 * the first test after the one that checks the calls made before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsdkJobsTest {

    /**
     * The two robots NativeCore is expected to report on the LAN once the SDK starts.
     */
    private static final String ROBOT = "C8934641A001";
    private static final String OTHER_ROBOT = "C8934641A002";

    /** Records the device manager's events and whether they came on the main thread. */
    static class ManagerEvents implements IuSDKDeviceManagerListener {
        /**
         * Copy-on-write lists, because callbacks may be delivered on other threads while the test
         * thread reads them.
         */
        final List<String> added = new CopyOnWriteArrayList<>();
        final List<String> bound = new CopyOnWriteArrayList<>();
        final List<uSDKCloudConnectionState> cloud = new CopyOnWriteArrayList<>();
        /**
         * Sticky flag: set when any callback runs on a thread whose looper is not the main one,
         * and never reset, so one stray callback fails every later check of it.
         */
        volatile boolean offMainThread;

        private void check() {
            // Looper.myLooper() is null on a thread without a looper, which also counts as off the
            // main thread.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onDevicesAdd(List<uSDKDevice> devices) {
            check();
            for (uSDKDevice device : devices) {
                added.add(device.getDeviceId());
            }
        }

        @Override
        public void onDevicesRemove(List<uSDKDevice> devices) {
            check();
        }

        @Override
        public void onDeviceBind(String deviceId) {
            check();
            bound.add(deviceId);
        }

        @Override
        public void onDeviceUnBind(String deviceId) {
            check();
        }

        @Override
        public void onCloudConnectionStateChange(uSDKCloudConnectionState state) {
            check();
            cloud.add(state);
        }
    }

    /** Records one device's events. */
    static class DeviceEvents implements IuSDKDeviceListener {
        /**
         * Same pattern as ManagerEvents, but only the online-status callback records which thread
         * it ran on.
         */
        final List<uSDKDeviceStatusConst> statuses = new CopyOnWriteArrayList<>();
        final List<String> attributes = new CopyOnWriteArrayList<>();
        final List<String> alarms = new CopyOnWriteArrayList<>();
        volatile boolean offMainThread;

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int code) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            statuses.add(status);
        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> changed) {
            for (uSDKDeviceAttribute attribute : changed) {
                // Each change is stored as name=value so a test can look for one exact pair.
                attributes.add(attribute.getAttrName() + "=" + attribute.getAttrValue());
            }
        }

        @Override
        public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> list) {
            for (uSDKDeviceAlarm alarm : list) {
                alarms.add(alarm.getAlarmValue());
            }
        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice device) {
        }

        @Override
        public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) {
        }
    }

    /**
     * One instance for the whole class, so events from the start in b stay visible to h and n.
     */
    private static final ManagerEvents MANAGER = new ManagerEvents();

    /**
     * Returns the robot online with the given listener attached, starting the SDK if no earlier
     * test did. When the robot is offline, it waits for both the connect callback's result and the
     * online status.
     */
    private static uSDKDevice connectedRobot(DeviceEvents events) {
        startSdk();
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(ROBOT);
        // Replaces the previous test's listener, so each test sees only its own device events.
        device.setDeviceListener(events);
        if (!device.getStatus().isOnline()) {
            AtomicReference<uSDKErrorConst> connected = new AtomicReference<>();
            device.connect(connected::set);
            assertEquals(uSDKErrorConst.RET_USDK_OK, await(connected));
            until(() -> device.getStatus().isOnline());
        }
        return device;
    }

    @Test
    public void a_callsBeforeTheStartReportThatTheSdkIsNotStarted() {
        // subscribeDevice answers synchronously, and the call below answers through its callback;
        // both refuse before the start. This test must run before anything in the JVM starts the
        // SDK.
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, uSDKNotificationCenter.defaultCenter()
                .subscribeDevice(new Handler(Looper.getMainLooper()), Collections.singletonList(ROBOT)));
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        uSDKDeviceManager.getSingleInstance().getSmartLinkConfigErrorInfo(result::set);
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, await(result));
    }

    @Test
    public void b_startDeliversTheRobotsOnTheLanToTheListenerOnTheMainThread() {
        // Set before the start so the robots found during the start are delivered to it.
        uSDKDeviceManager.getSingleInstance().setDeviceManagerListener(MANAGER);
        startSdk();
        until(() -> MANAGER.added.containsAll(Arrays.asList(ROBOT, OTHER_ROBOT)));
        assertTrue(!MANAGER.offMainThread);

        List<String> ids = new ArrayList<>();
        for (uSDKDevice device : uSDKDeviceManager.getSingleInstance().getDeviceList()) {
            ids.add(device.getDeviceId());
            // Each robot found on the LAN reports the local net type.
            assertEquals(uSDKDeviceNetTypeConst.NET_LOCAL, device.getNetType());
        }
        assertTrue(ids.containsAll(Arrays.asList(ROBOT, OTHER_ROBOT)));
        assertEquals(uSDKDeviceTypeConst.ROBOT_CLEANER, uSDKDeviceManager.getSingleInstance().getDevice(ROBOT).getType());
    }

    @Test
    public void c_connectBringsTheRobotOnlineOnTheMainThread() {
        DeviceEvents events = new DeviceEvents();
        uSDKDevice device = connectedRobot(events);
        // Waits until the listener has seen a status change or the robot already reads as online.
        until(() -> !events.statuses.isEmpty() || device.getStatus().isOnline());
        assertTrue(device.getStatus().isOnline());
        assertTrue(!events.offMainThread);

        AtomicReference<uSDKErrorConst> disconnected = new AtomicReference<>();
        // The robot is left offline, so the next test's connectedRobot connects it again.
        device.disconnect(disconnected::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(disconnected));
        until(() -> !device.getStatus().isOnline());
    }

    @Test
    public void d_readAttributeReturnsTheRobotsValue() {
        connectedRobot(new DeviceEvents());
        AtomicReference<String> value = new AtomicReference<>();
        // The callback joins error and value as error:value, compared with the value NativeCore
        // holds for that attribute.
        uSDKDeviceManager.getSingleInstance().getDevice(ROBOT).readAttribute("6140b2",
                (error, read) -> value.set(error + ":" + read));
        assertEquals("RET_USDK_OK:" + NativeCore.get().robot(ROBOT).attrs.get("6140b2"), await(value));
    }

    @Test
    public void e_writeAttributeChangesTheRobotAndIsReportedBack() {
        DeviceEvents events = new DeviceEvents();
        uSDKDevice device = connectedRobot(events);
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        // Writing 2140b6 is expected to make the robot report a change to 6140b1. The test waits
        // for that report, then checks the written value in the device's attribute map and the
        // reported one in NativeCore.
        device.writeAttribute("2140b6", "314001", result::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(result));
        until(() -> events.attributes.contains("6140b1=314003"));
        assertEquals("314001", device.getAttributeMap().get("2140b6").getAttrValue());
        assertEquals("314003", NativeCore.get().robot(ROBOT).attrs.get("6140b1"));
    }

    @Test
    public void f_getAllPropertyFillsTheAttributeMapBeforeItsCallback() {
        uSDKDevice device = connectedRobot(new DeviceEvents());
        AtomicReference<String> seen = new AtomicReference<>();
        device.execOperation("getAllProperty", Collections.singletonList(new uSDKArgument("2000ZZ", "")),
                error -> seen.set(error + ":" + (device.getAttributeMap().get("2140b4") != null)));
        assertEquals("RET_USDK_OK:true", await(seen));

        AtomicReference<uSDKErrorConst> unknown = new AtomicReference<>();
        device.execOperation("selfDestruct", new ArrayList<uSDKArgument>(), unknown::set);
        // An operation name the SDK does not know is refused with RET_USDK_INVALID_COMMAND.
        assertEquals(uSDKErrorConst.RET_USDK_INVALID_COMMAND, await(unknown));
    }

    @Test
    public void g_alarmsReachTheDeviceListener() {
        DeviceEvents events = new DeviceEvents();
        connectedRobot(events);
        // NativeCore raises the alarm on the robot, and its alarm value is expected at the device
        // listener.
        NativeCore.get().raiseAlarm(ROBOT, "514006");
        until(() -> events.alarms.contains("514006"));
    }

    /** The cloud session that connecting to the gateway starts, once for the class. */
    private static uSDKDeviceManager cloudConnected() {
        startSdk();
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        // Set again here so cloud events reach the static listener whatever ran before.
        manager.setDeviceManagerListener(MANAGER);
        // Later calls find the state connected and return the manager without opening a new
        // session.
        if (manager.getCloudConnectionState() != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED) {
            AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
            // The gateway call gets the access token, a host, a port and OTHER_ROBOT with the
            // uplusId NativeCore holds for it. The wait covers both the call's result and the
            // CONNECTED state reaching the listener.
            manager.connectToGateway("access-token", "gateway.invalid", 56808, Collections.singletonList(
                    new uSDKDeviceInfo(OTHER_ROBOT, NativeCore.get().robot(OTHER_ROBOT).uplusId, true)), result::set);
            assertEquals(uSDKErrorConst.RET_USDK_OK, await(result));
            until(() -> MANAGER.cloud.contains(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED));
        }
        return manager;
    }

    @Test
    public void h_cloudGatewayConnectsAndDeliversBindEvents() {
        uSDKDeviceManager manager = cloudConnected();
        assertEquals(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED, manager.getCloudConnectionState());

        // NativeCore reports ROBOT bound for the same token, which must reach onDeviceBind on the
        // main thread.
        NativeCore.get().bound(ROBOT, "access-token", true);
        until(() -> MANAGER.bound.contains(ROBOT));
        assertTrue(!MANAGER.offMainThread);

        AtomicReference<uSDKErrorConst> refused = new AtomicReference<>();
        // A malformed uplusId is refused with ERR_USDK_INVALID_PARAM, even with the session
        // already connected.
        manager.connectToGateway("access-token", "gateway.invalid", 56808, Collections.singletonList(
                new uSDKDeviceInfo(OTHER_ROBOT, "not-a-six-id", true)), refused::set);
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, await(refused));
    }

    @Test
    public void i_smartLinkConfiguresANewRobotAndAStopCancelsOneThatRuns() {
        startSdk();
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        AtomicReference<uSDKDevice> configured = new AtomicReference<>();
        AtomicReference<uSDKErrorConst> error = new AtomicReference<>();
        // With A003 as the fourth argument, the configured device's id is expected to be
        // C8934641A003, and NativeCore's robot to hold the given SSID.
        manager.configDeviceBySmartLink("home-wifi", "secret", "A003", 60, (device, err) -> {
            error.set(err);
            configured.set(device);
        });
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(error));
        assertEquals("C8934641A003", configured.get().getDeviceId());
        assertEquals("home-wifi", NativeCore.get().robot("C8934641A003").wifiSsid());

        AtomicReference<uSDKErrorConst> cancelled = new AtomicReference<>();
        // With FFFF the job does not finish by itself; the test waits until NativeCore holds it
        // pending before stopping it.
        manager.configDeviceBySmartLink("home-wifi", "secret", "FFFF", 60, (device, err) -> cancelled.set(err));
        until(() -> NativeCore.get().smartLinkPending());
        AtomicReference<uSDKErrorConst> stopped = new AtomicReference<>();
        manager.stopSmartLinkConfig(stopped::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(stopped));
        // The stop succeeds, and the pending job's own callback reports the cancellation.
        assertEquals(uSDKErrorConst.ERR_USDK_SMARTCONFIG_BE_CANCELED, await(cancelled));

        AtomicReference<uSDKErrorConst> info = new AtomicReference<>();
        manager.getSmartLinkConfigErrorInfo(info::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(info));
        // The error info is carried by the returned error constant itself; its second error id is
        // expected to be 1.
        assertEquals(1, info.get().getSecondErrorId());

        AtomicReference<uSDKErrorConst> invalid = new AtomicReference<>();
        // An empty SSID and an empty code are refused with ERR_USDK_INVALID_PARAM.
        manager.configDeviceBySmartLink("", "secret", "", 60, (device, err) -> invalid.set(err));
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, await(invalid));
    }

    @Test
    public void j_softApReadsTheApListAndConfiguresTheRobot() {
        startSdk();
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        AtomicReference<uSDKDeviceConfigInfo> info = new AtomicReference<>();
        // The config info lists the access points the robot sees, two here, and the robot's MAC,
        // expected to equal the device id.
        manager.getSoftApDeviceConfigInfo((error, configInfo) -> info.set(configInfo));
        assertEquals(2, await(info).getApList().size());
        assertEquals("C8934641A004", info.get().getDeviceMac());

        // The first listed access point is chosen; the last assertion expects its SSID to be
        // home-wifi.
        info.get().setApSsid(info.get().getApList().get(0).getSsid());
        info.get().setApPassword("secret");
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        manager.configDeviceBySoftAp(info.get(), result::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(result));
        // The configured robot appears in the device list after the callback, so its presence is
        // polled.
        until(() -> manager.getDevice("C8934641A004") != null);
        assertEquals("home-wifi", NativeCore.get().robot("C8934641A004").wifiSsid());
    }

    @Test
    public void k_bindInfoAndGatewayAreAnsweredByTheRobot() {
        uSDKDevice device = connectedRobot(new DeviceEvents());
        AtomicReference<String> bindInfo = new AtomicReference<>();
        device.getDeviceBindInfo("user-token", (error, info) -> bindInfo.set(error + ":" + info));
        // The bind info is expected as bind:<device id>:<uplusId>:<user token>.
        assertEquals("RET_USDK_OK:bind:" + ROBOT + ":" + NativeCore.get().robot(ROBOT).uplusId + ":user-token",
                await(bindInfo));

        AtomicReference<uSDKErrorConst> gateway = new AtomicReference<>();
        device.setDeviceGatewayAndPort("gateway.invalid", 56808, gateway::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(gateway));
        // NativeCore keeps the gateway as host:port.
        assertEquals("gateway.invalid:56808", NativeCore.get().robot(ROBOT).gateway());
    }

    @Test
    public void l_notificationCenterSubscriptionGetsItsMessage() {
        connectedRobot(new DeviceEvents());
        List<Message> messages = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is stored
                // rather than msg itself.
                messages.add(Message.obtain(msg));
            }
        };
        assertEquals(uSDKErrorConst.RET_USDK_OK,
                uSDKNotificationCenter.defaultCenter().subscribeDevice(handler, Collections.singletonList(ROBOT)));
        // The write is expected to make the center post a status-changed message to the subscribed
        // handler; other messages in the list are skipped.
        uSDKDeviceManager.getSingleInstance().getDevice(ROBOT).writeAttribute("2140b3", "314002", error -> { });
        until(() -> {
            for (Message message : messages) {
                if (message.what == uSDKNotificationCenter.DEVICE_STATUS_CHANGED_NOTIFY) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void m_hotspotScanFindsAConfigurableRobotAndLaterRemovesIt() {
        startSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before scanning; the listener's onPermissionDenied does
        // nothing here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult hotspot = new ScanResult();
        // The tag the scan reports for the robot is expected to equal this SSID.
        hotspot.SSID = "uplus-0001-0c-A005-v1";
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));

        List<String> scanned = new CopyOnWriteArrayList<>();
        List<String> removed = new CopyOnWriteArrayList<>();
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        manager.setDeviceScanListener(new IDeviceScanListener() {
            @Override
            public void onDeviceScanned(ConfigurableDevice device) {
                scanned.add(device.getTag());
            }

            @Override
            public void onDeviceRemoved(ConfigurableDevice device) {
                removed.add(device.getTag());
            }

            @Override
            public void onPermissionDenied(String[] permissions, String[] reasons) {
            }
        });
        AtomicReference<uSDKErrorConst> started = new AtomicReference<>();
        manager.startScanConfigurableDevice(app, started::set);
        assertEquals(uSDKErrorConst.RET_USDK_OK, await(started));
        until(() -> scanned.contains(hotspot.SSID));

        // An empty scan result list is expected to make the scan report the robot as removed.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        until(() -> removed.contains(hotspot.SSID));
        // Stops the scan; its result is not checked.
        manager.stopScanConfigurableDevice(error -> { });
    }

    @Test
    public void n_cloudSessionAndBusinessMessagesReachTheManagerListenerAndTheCenter() {
        cloudConnected();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Each listener appends whether it ran on the main looper, as true or false after the
        // text.
        uSDKManager.getSingleInstance().setManagerListener(new IuSDKManagerListener() {
            @Override
            public void onSessionException(String token) {
                heard.add("session:" + token + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onBusinessMessage(String message) {
                heard.add("business:" + message + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        uSDKNotificationCenter.defaultCenter().subscribeBusissnessMessage(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what + ":" + (msg.obj instanceof uSDKBusinessMessage
                        ? new String(((uSDKBusinessMessage) msg.obj).getMessageContent()) : msg.obj));
            }
        });

        NativeCore.get().businessMessage("clean done");
        // Waiting for both entries of the first message before sending the second keeps the list's
        // order fixed.
        until(() -> heard.size() == 2);
        NativeCore.get().invalidToken("access-token");
        until(() -> heard.size() == 4);
        // For each message the manager listener is expected before the center's handler. The
        // business message object carries its content as bytes, and the session message carries
        // its token.
        assertEquals(Arrays.asList("business:clean donetrue",
                uSDKNotificationCenter.BUSINESS_MESSAGE_NOFIFY + ":clean done", "session:access-tokentrue",
                uSDKNotificationCenter.SESSION_EXCEPTION_NOTIFY + ":access-token"), heard);
    }
}
