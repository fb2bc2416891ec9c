/*
 * Runs the phone-side smart-device service in name order. Test a checks refusals before any start,
 * b starts the service and adds, reports on and removes a hosted device, and c reuses that running
 * service. ShadowSmartDeviceNative keeps what each device reports in DEVICES and the answers to
 * simulated cloud requests in ANSWERS, keyed by sn. Every asynchronous result is caught in an
 * AtomicReference and taken with await.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkTestSupport.await;
import static com.galdarix.uhome.usdk.api.SdkTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.stub.ShadowSmartDeviceNative;
import com.galdarix.uhome.usdk.api.interfaces.IUSmartDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IUSmartDeviceManagerListener;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The phone as a smart device (S13) through USmartDeviceManager and USmartDevice against the
 * smart-device agent stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class USmartDeviceTest {

    private static final String PHONE = "PHONEDEV01";
    private static final String HOSTED = "LAMP0001";
    /**
     * Written by listener callbacks that may run on other threads, hence the copy-on-write list;
     * it is never cleared, so b's checks see every event since the start.
     */
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * startService gets the app key, a fixed type id and an auth string; the error from its
     * callback is returned once await sees it.
     */
    private static uSDKErrorConst start(String appKey) {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        USmartDeviceManager.getInstance().startService(app, appKey, "0c0100000000000000000000000000b1", "auth", result::set);
        return await(result);
    }

    /**
     * Runs an action that reports through result::set and waits for that result.
     */
    private static uSDKErrorConst call(java.util.function.Consumer<AtomicReference<uSDKErrorConst>> action) {
        AtomicReference<uSDKErrorConst> result = new AtomicReference<>();
        action.accept(result);
        return await(result);
    }

    @Test
    public void a_callsBeforeTheStartAndABadAppKeyAreRefused() {
        USmartDevice device = new USmartDevice(HOSTED, "0c0100000000000000000000000000b2", "1.0", "1.0", "key");
        // reportStatus before the service has started is refused with ERR_USDK_UNSTARTED.
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, call(r -> device.reportStatus(
                Collections.singletonList(new USmartDevicePair("on", "1")), r::set)));
        // An app key the service rejects makes the start fail.
        assertEquals(uSDKErrorConst.ERR_USDK_START_FAILED, start("bad key!"));
    }

    @Test
    public void b_startAddReportAndRemoveAHostedDevice() {
        USmartDeviceManager manager = USmartDeviceManager.getInstance();
        IUSmartDeviceManagerListener listener = new IUSmartDeviceManagerListener() {
            @Override
            public void onCloudState(int state) {
                EVENTS.add("cloud:" + state);
            }

            @Override
            public void onDeviceAdd(String deviceId) {
                EVENTS.add("add:" + deviceId);
            }

            @Override
            public void onDeviceRemove(String deviceId) {
                EVENTS.add("remove:" + deviceId);
            }
        };
        manager.setListener(listener);
        // Setting the same listener twice must not double its events, which the count check after
        // removal confirms.
        manager.setListener(listener); // set again, as a screen does each time it opens
        // PHONE is passed as the app key, and an add event for that same id is then expected,
        // together with cloud state 1.
        assertEquals(uSDKErrorConst.RET_USDK_OK, start(PHONE));
        until(() -> EVENTS.contains("add:" + PHONE) && EVENTS.contains("cloud:1"));

        USmartDevice device = new USmartDevice(HOSTED, "0c0100000000000000000000000000b2", "1.0", "1.0", "key");
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> manager.addDevice(device, r::set)));
        // The manager returns a device equal to the one it was given.
        assertEquals(device, manager.getDeviceById(HOSTED));
        until(() -> EVENTS.contains("add:" + HOSTED));

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> device.reportStatus(
                Collections.singletonList(new USmartDevicePair("on", "1")), r::set)));
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> device.reportAlarm(
                Collections.singletonList(new USmartDevicePair("overheat", "1")), r::set)));
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> device.reportBigData("log", "abc", r::set)));
        // Status, alarm and big-data reports all land in the same per-device map, keyed by name.
        assertEquals("1", ShadowSmartDeviceNative.DEVICES.get(HOSTED).get("on"));
        assertEquals("1", ShadowSmartDeviceNative.DEVICES.get(HOSTED).get("overheat"));
        assertEquals("abc", ShadowSmartDeviceNative.DEVICES.get(HOSTED).get("log"));

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> manager.delDevice(HOSTED, r::set)));
        until(() -> EVENTS.contains("remove:" + HOSTED));
        // Exactly one add event for the hosted device, although the listener was set twice.
        assertEquals(1, EVENTS.stream().filter(("add:" + HOSTED)::equals).count());
        assertEquals(null, ShadowSmartDeviceNative.DEVICES.get(HOSTED));
        // Once removed, the same USmartDevice object is refused when it reports again.
        assertEquals(uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST, call(r -> device.reportStatus(
                Collections.singletonList(new USmartDevicePair("on", "0")), r::set)));
    }

    @Test
    public void c_cloudRequestsReachTheListenerAndItsAnswersGoBackWithTheirSn() {
        // A new object for the same id is added again, since b removed the earlier one; the
        // service started in b is still running.
        USmartDevice device = new USmartDevice(HOSTED, "0c0100000000000000000000000000b2", "1.0", "1.0", "key");
        List<String> bindWindows = new CopyOnWriteArrayList<>();
        device.setDeviceListener(new IUSmartDeviceListener() {
            @Override
            public USmartReadRsp onDeviceReadCallback(String deviceId, int sn, String name) {
                USmartReadRsp rsp = new USmartReadRsp(sn);
                rsp.setValue(name + "-value");
                return rsp;
            }

            @Override
            public UBaseSmartRsp onDeviceWriteCallback(String deviceId, int sn, String name, String value) {
                return new UBaseSmartRsp(sn);
            }

            @Override
            public USmartOpRsp onDeviceOpCallback(String deviceId, int sn, String operation,
                    ArrayList<USmartDevicePair> pairs) {
                USmartOpRsp rsp = new USmartOpRsp(sn);
                rsp.setPairList(pairs);
                // Only toggle succeeds; any other operation answers result 5.
                rsp.setResult(operation.equals("toggle") ? 0 : 5);
                return rsp;
            }

            @Override
            public void onBusinessDown(String deviceId, String type, byte[] data) {
            }

            @Override
            public void onBindWindow(String deviceId, String data, int sn) {
                bindWindows.add(deviceId + ":" + data);
            }

            @Override
            public void onCloudMsg(String deviceId, int code, int sn) {
            }
        });
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> USmartDeviceManager.getInstance().addDevice(device, r::set)));

        // Each simulated cloud request returns its sn, and the answer is recorded under that sn as
        // result:payload.
        int read = ShadowSmartDeviceNative.cloudRead(HOSTED, "power");
        int write = ShadowSmartDeviceNative.cloudWrite(HOSTED, "power", "on");
        int op = ShadowSmartDeviceNative.cloudOperate(HOSTED, "toggle", "level", "3");
        until(() -> ShadowSmartDeviceNative.ANSWERS.keySet().containsAll(java.util.Arrays.asList(read, write, op)));
        // The read answer is result 0 with the value the listener built from the name.
        assertEquals("0:power-value", ShadowSmartDeviceNative.ANSWERS.get(read));
        // A write answer has nothing after the colon.
        assertEquals("0:", ShadowSmartDeviceNative.ANSWERS.get(write));
        // The listener echoes the operation's pairs back, serialised as a JSON array of name/value
        // objects.
        assertEquals("0:[{\"name\":\"level\",\"value\":\"3\"}]", ShadowSmartDeviceNative.ANSWERS.get(op));
        // a write is reported back as the device's status
        until(() -> "on".equals(ShadowSmartDeviceNative.DEVICES.get(HOSTED).get("power")));

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(r -> device.bindWindow("window-1", r::set)));
        // After a successful bindWindow("window-1"), the listener's onBindWindow is expected to
        // get the device id with the data 0.
        until(() -> bindWindows.contains(HOSTED + ":0"));
    }
}
