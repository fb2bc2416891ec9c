/*
 * Stand-in for the native smart-device agent ("smart-device" library) that lets the phone act as
 * a device in the cloud: it replaces SmartDeviceNative's library load and JNI methods, keeps the
 * hosted devices and what they report, sends them the cloud's read, write and operation requests
 * and receives their answers, all through BaseNative.callback(String) on its own thread.
 */
package com.galdarix.uhome.stub;

import static com.galdarix.uhome.stub.NativeCore.obj;
import static com.galdarix.uhome.stub.NativeCore.wrap;

import com.galdarix.uhome.smart.service.SmartDeviceNative;
import com.galdarix.uhome.smart.service.SmartDeviceService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = SmartDeviceNative.class, isInAndroidSdk = false)
public class ShadowSmartDeviceNative {

    /** Requests from the cloud come to the device's local (JNI) side. */
    private static final int FROM_CLOUD_AGENT = 2;
    private static final int ERR_START_FAILED = -12001;
    private static final int ERR_NOT_EXIST = -13002;

    /**
     * Every callback runs on this one daemon thread, so callbacks reach BaseNative.callback in the
     * order they were pushed and never on the caller's thread.
     */
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "smart-device");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger SN = new AtomicInteger(1000);

    private static volatile SmartDeviceNative agent;
    /** Hosted devices and their reported status, alarms and big data. */
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    /** Answers to the cloud's requests by sn: "errNo:payload". */
    public static final Map<Integer, String> ANSWERS = new ConcurrentHashMap<>();

    @RealObject
    private SmartDeviceNative real;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int init() {
        Object config = ReflectionHelpers.getField(SmartDeviceService.getInstance(), "smartConfig");
        String devId = config == null ? null : (String) ReflectionHelpers.getField(config, "devId");
        // Success depends only on the device id in SmartDeviceService's smartConfig, which must be
        // 1 to 16 capital letters or digits: "AB12" starts, while "ab12" or a missing config
        // fails.
        if (devId == null || !devId.matches("[A-Z0-9]{1,16}")) {
            // the gateway refuses the device id: the agent reports it can't reach its server
            push(real, "server_connect_failed", obj("cnt", 1));
            return ERR_START_FAILED;
        }
        agent = real;
        push(real, "dev_cloud_state_cb", obj("state", 1));
        return 0;
    }

    @Implementation
    protected int release() {
        agent = null;
        // Release clears the hosted devices but leaves ANSWERS unchanged.
        DEVICES.clear();
        return 0;
    }

    @Implementation
    protected int addDevice(String devId, String devType, String manuf, String devChannel, String devSn) {
        DEVICES.put(devId, new ConcurrentHashMap<String, String>());
        return 0;
    }

    @Implementation
    protected int delDevice(String devId) {
        return DEVICES.remove(devId) == null ? ERR_NOT_EXIST : 0;
    }

    private static int keep(String devId, String json) {
        Map<String, String> device = DEVICES.get(devId);
        if (device == null) {
            return ERR_NOT_EXIST;
        }
        try {
            JSONArray pairs = new JSONArray(json);
            for (int i = 0; i < pairs.length(); i++) {
                device.put(pairs.getJSONObject(i).getString("name"), pairs.getJSONObject(i).getString("value"));
            }
        } catch (JSONException e) {
            return -10001;
        }
        return 0;
    }

    @Implementation
    protected int reportStatus(String devId, String jsonStatus) {
        return keep(devId, jsonStatus);
    }

    @Implementation
    protected int reportAlarm(String devId, String jsonAlarm) {
        return keep(devId, jsonAlarm);
    }

    @Implementation
    protected int reportBigData(String resourceId, String resourceName, String resourceData, int resourceSize) {
        Map<String, String> device = DEVICES.get(resourceId);
        if (device == null) {
            return ERR_NOT_EXIST;
        }
        // The stored data is cut to resourceSize characters, so "abcdef" with size 3 keeps "abc".
        device.put(resourceName, resourceData.substring(0, Math.min(resourceSize, resourceData.length())));
        return 0;
    }

    @Implementation
    protected int pushMessage(String msgType, String msgData) {
        // msgType is used as the device id here, so a message is stored only if a hosted device
        // has that id.
        return keep(msgType, msgData);
    }

    @Implementation
    protected int readRsp(String devId, int errNo, String jsonStatus, int sn) {
        ANSWERS.put(sn, errNo + ":" + jsonStatus);
        return 0;
    }

    @Implementation
    protected int writeRsp(String devId, int errNo, int sn) {
        ANSWERS.put(sn, errNo + ":");
        return 0;
    }

    @Implementation
    protected int opRsp(String devId, int errNo, String jsonStatus, int sn) {
        ANSWERS.put(sn, errNo + ":" + jsonStatus);
        return 0;
    }

    @Implementation
    protected int bindWindow(String devId, String bindWindow) {
        if (!DEVICES.containsKey(devId)) {
            return ERR_NOT_EXIST;
        }
        push(real, "dev_bind_window_cb", obj("devId", devId, "sn", SN.incrementAndGet(), "err", 0, "from", FROM_CLOUD_AGENT));
        return 0;
    }

    @Implementation
    protected int bindWindowAll() {
        // Does nothing in this stub and reports success.
        return 0;
    }

    @Implementation
    protected int getLocalKey(String appId, int type, int keepAliveTime, int timeout, int sn) {
        push(real, "dev_get_local_key_rsp_cb", obj("devId", appId, "key", "key-" + sn, "len", 16, "err", 0, "sn", sn));
        return 0;
    }

    @Implementation
    protected int subCloudMsg(String serviceName, String topic, String appId, int timeout, int sn) {
        push(real, "dev_cloud_msg_rsp_cb", obj("devId", serviceName, "err", 0, "sn", sn, "from", FROM_CLOUD_AGENT));
        return 0;
    }

    @Implementation
    protected int businessUp(String devId, String cmd, byte[] data, int sn) {
        return DEVICES.containsKey(devId) ? 0 : ERR_NOT_EXIST;
    }

    // ---- the cloud asks a hosted device ----

    /** The cloud reads an attribute; returns the request's sn. */
    public static int cloudRead(String devId, String name) {
        int sn = SN.incrementAndGet();
        push(agent, "dev_read_cb", obj("devId", devId, "sn", sn, "name", name, "from", FROM_CLOUD_AGENT));
        return sn;
    }

    /** The cloud writes an attribute; returns the request's sn. */
    public static int cloudWrite(String devId, String name, String value) {
        int sn = SN.incrementAndGet();
        push(agent, "dev_write_cb", obj("devId", devId, "sn", sn, "name", name, "value", value, "from", FROM_CLOUD_AGENT));
        return sn;
    }

    /** The cloud runs an operation with name/value arguments; returns the request's sn. */
    public static int cloudOperate(String devId, String op, String... nameValues) {
        int sn = SN.incrementAndGet();
        JSONArray args = new JSONArray();
        // nameValues is read two at a time as name/value pairs.
        for (int i = 0; i < nameValues.length; i += 2) {
            args.put(obj("name", nameValues[i], "value", nameValues[i + 1]));
        }
        push(agent, "dev_op_cb", obj("devId", devId, "sn", sn, "op", op, "args", args, "from", FROM_CLOUD_AGENT));
        return sn;
    }

    private static void push(SmartDeviceNative target, String name, JSONObject body) {
        final String json = wrap(name, body);
        THREAD.execute(() -> target.callback(json));
    }
}
