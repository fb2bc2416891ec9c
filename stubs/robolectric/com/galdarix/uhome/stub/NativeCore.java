/*
 * Stand-in for the uSDK native core and the robot cleaners it talks to (the real native libraries
 * and devices can't be had here). The Robolectric shadows of the JNI bindings call into it; it
 * keeps the simulated robots' state and answers requests and pushes notifications through
 * BaseNative.callback(String) on its own thread, in the JSON of the SDK's request, response and
 * notify classes.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.base.jni.BaseNative;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativeCore {

    private static final int OK = 0;
    private static final int ERR_TIMEOUT = -10003;
    private static final int ERR_INVALID_COMMAND = -10008;
    private static final int ERR_CANCELED = -13007;
    private static final int ERR_NOT_CONNECTED = -14004;

    /**
     * A simulated robot cleaner.
     */
    public static class Robot {
        public final String devId;
        public final String uplusId;
        public final String hotspotSsid;
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public final Map<String, String> alarms = new LinkedHashMap<>();
        volatile boolean onLan;
        final boolean softAp;
        String wifiSsid;
        String gateway;

        Robot(String devId, String uplusId, boolean onLan, boolean softAp) {
            this.devId = devId;
            this.softAp = softAp;
            this.uplusId = uplusId;
            this.onLan = onLan;
            this.hotspotSsid = "uplus-0001-0c-" + devId.substring(devId.length() - 4) + "-v1";
            attrs.put("2140b6", "314002");
            attrs.put("2140b5", "314005");
            attrs.put("2140b4", "314001");
            attrs.put("2140b3", "314001");
            attrs.put("6140b1", "314002");
            attrs.put("6140b2", "80");
            alarms.put("514000", "514000");
        }

        public boolean isOnLan() {
            return onLan;
        }

        public String wifiSsid() {
            return wifiSsid;
        }

        public String gateway() {
            return gateway;
        }
    }

    private static final NativeCore INSTANCE = new NativeCore();

    public static NativeCore get() {
        return INSTANCE;
    }

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "native-core");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, Robot> robots = new LinkedHashMap<>();
    private BaseNative search;
    private BaseNative cloud;
    // every local and cloud session logged in to a robot: each hears its attributes and alarms
    private final Map<String, Set<BaseNative>> sessions = new LinkedHashMap<>();
    private PendingConfig pendingSmartLink;
    private int lastSmartLinkError;

    private static class PendingConfig {
        BaseNative target;
        int sn;
        ScheduledFuture<?> timeout;
    }

    private NativeCore() {
        add(new Robot("C8934641A001", "00c0100000000000000000000000a001", true, false));
        add(new Robot("C8934641A002", "00c0100000000000000000000000a002", true, false));
        add(new Robot("C8934641A003", "00c0100000000000000000000000a003", false, false));
        add(new Robot("C8934641A004", "00c0100000000000000000000000a004", false, true));
    }

    private void add(Robot robot) {
        robots.put(robot.devId, robot);
    }

    public synchronized Robot robot(String devId) {
        return robots.get(devId);
    }

    public synchronized List<Robot> robots() {
        return new ArrayList<>(robots.values());
    }

    // ---- delivery ----

    private void push(final BaseNative target, final String name, final JSONObject body, long delayMs) {
        if (target == null) {
            return;
        }
        final String json = wrap(name, body);
        thread.schedule(() -> target.callback(json), delayMs, TimeUnit.MILLISECONDS);
    }

    static String wrap(String name, JSONObject body) {
        try {
            return new JSONObject().put(name, body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONArray pairs(Map<String, String> values) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            array.put(obj("name", e.getKey(), "value", e.getValue()));
        }
        return array;
    }

    private static JSONObject body(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String name = root.keys().next();
            return root.getJSONObject(name).put("@name", name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    // ---- search (module 6) ----

    synchronized int searchStart(BaseNative target) {
        search = target;
        for (Robot robot : robots.values()) {
            if (robot.onLan) {
                pushFound(robot);
            }
        }
        return OK;
    }

    synchronized int searchStop() {
        search = null;
        return OK;
    }

    private void pushFound(Robot robot) {
        push(search, "device_update_notify", obj("dev_id", robot.devId, "uplusId", robot.uplusId,
                "ip4hostaddress", "127.0.0.1", "port", 56800, "protocol", "APP_PROT_STD", "platform", "robot",
                "protocol_vers", "2.15", "security", 1, "busy", 0, "dev_op_type", "DEV_PROT_STD",
                "smartLinkDevfileVersion", "1.0", "smartLinkSoftwareVersion", "1.0",
                "smartLinkHardwareVersion", "1.0", "eProtocolVersion", "2.15"), 20);
    }

    /**
     * A robot leaves the LAN: search reports it deleted.
     */
    public synchronized void leaveLan(String devId, int reason) {
        Robot robot = robots.get(devId);
        robot.onLan = false;
        push(search, "device_delete_notify", obj("dev_id", devId, "reason", reason), 0);
    }

    // ---- Wi-Fi configuration (module 5) ----

    synchronized int smartLinkConfig(BaseNative target, String json) {
        JSONObject req = body(json);
        int sn = req.optInt("sn");
        switch (req.optString("@name")) {
            case "smartlink_config_req":
                return smartLink(target, sn, req);
            case "smartlink_config_stop_req":
                if (pendingSmartLink != null) {
                    pendingSmartLink.timeout.cancel(false);
                    push(pendingSmartLink.target, "smartlink_config_resp", obj("sn", pendingSmartLink.sn,
                            "errNo", ERR_CANCELED, "devId", ""), 0);
                    pendingSmartLink = null;
                    lastSmartLinkError = 1;
                }
                push(target, "smartlink_config_stop_resp", obj("sn", sn, "errNo", OK), 10);
                return OK;
            default:
                return ERR_INVALID_COMMAND;
        }
    }

    private int smartLink(final BaseNative target, final int sn, JSONObject req) {
        String suffix = req.optString("devId").toUpperCase();
        for (Robot robot : robots.values()) {
            if (!robot.onLan && !robot.softAp && robot.devId.endsWith(suffix)) {
                robot.onLan = true;
                robot.wifiSsid = req.optString("apSsid");
                lastSmartLinkError = 0;
                push(target, "smartlink_config_resp", obj("sn", sn, "errNo", OK, "devId", robot.devId), 300);
                pushFound(robot);
                return OK;
            }
        }
        // no robot in SmartLink mode answers: the request stays pending until its timeout or a stop
        final PendingConfig pending = new PendingConfig();
        pending.target = target;
        pending.sn = sn;
        pending.timeout = thread.schedule(() -> {
            synchronized (NativeCore.this) {
                if (pendingSmartLink == pending) {
                    pendingSmartLink = null;
                    lastSmartLinkError = 2;
                    target.callback(wrap("smartlink_config_resp", obj("sn", sn, "errNo", ERR_TIMEOUT, "devId", "")));
                }
            }
        }, req.optInt("timeout", 30), TimeUnit.SECONDS);
        pendingSmartLink = pending;
        return OK;
    }

    public synchronized boolean smartLinkPending() {
        return pendingSmartLink != null;
    }

    /**
     * The robot in SoftAP mode (its hotspot is the phone's current network).
     */
    private Robot softApRobot() {
        for (Robot robot : robots.values()) {
            if (robot.softAp && !robot.onLan) {
                return robot;
            }
        }
        return null;
    }

    synchronized int softApConfig(BaseNative target, String json) {
        JSONObject req = body(json);
        int sn = req.optInt("sn");
        Robot robot = softApRobot();
        switch (req.optString("@name")) {
            case "smartlink_errinfo_get_req":
                push(target, "smartlink_errinfo_get_resp", obj("sn", sn, "errNo", OK,
                        "smartlinkErrNo", lastSmartLinkError), 10);
                return OK;
            case "softap_aplist_get_req":
                if (robot == null) {
                    push(target, "softap_aplist_get_resp", obj("sn", sn, "errNo", ERR_NOT_CONNECTED,
                            "apList", new JSONArray()), 10);
                } else {
                    JSONArray aps = new JSONArray()
                            .put(obj("ssid", "home-wifi", "power", 80, "encryptionType", "WPA2_PSK"))
                            .put(obj("ssid", "guest", "power", 40, "encryptionType", "NONE"));
                    push(target, "softap_aplist_get_resp", obj("sn", sn, "errNo", OK, "typeId", robot.uplusId,
                            "mac", robot.devId, "ip", "127.0.0.1", "eProtocolVer", "2.15", "roomName", "",
                            "password", "", "apList", aps), 10);
                }
                return OK;
            case "softap_config_req":
                if (robot == null) {
                    push(target, "softap_config_resp", obj("sn", sn, "errNo", ERR_NOT_CONNECTED), 10);
                } else {
                    robot.onLan = true;
                    robot.wifiSsid = req.optString("apSsid");
                    push(target, "softap_config_resp", obj("sn", sn, "errNo", OK), 10);
                    pushFound(robot);
                }
                return OK;
            default:
                return ERR_INVALID_COMMAND;
        }
    }

    // ---- device control: local (module 2) and cloud (module 1) ----

    synchronized int login(BaseNative target, String devId) {
        Robot robot = robots.get(devId);
        // a robot is reachable, on the LAN or through the cloud, once it has joined a Wi-Fi network
        if (robot == null || !robot.onLan) {
            return ERR_NOT_CONNECTED;
        }
        sessions.computeIfAbsent(devId, id -> new LinkedHashSet<>()).add(target);
        // after devLogin has returned: connecting, the attributes, then connected
        push(target, "device_state_notify", obj("devId", devId, "state", "CONNECTING", "errNo", OK), 50);
        push(target, "device_attr_notify", obj("devId", devId, "attrs", pairs(robot.attrs), "subDev", new JSONArray()), 60);
        push(target, "device_state_notify", obj("devId", devId, "state", "CONNECTED", "errNo", OK), 70);
        return OK;
    }

    synchronized int control(BaseNative target, String json) {
        JSONObject req = body(json);
        String name = req.optString("@name");
        int sn = req.optInt("sn");
        String devId = req.optString("devId");
        Robot robot = robots.get(devId);
        String resp = name.replace("_req", "_resp");
        if (robot == null) {
            push(target, resp, obj("sn", sn, "errNo", ERR_NOT_CONNECTED, "devId", devId), 10);
            return OK;
        }
        switch (name) {
            case "device_attr_read_req": {
                String value = robot.attrs.get(req.optString("name"));
                if (value == null) {
                    push(target, resp, obj("sn", sn, "errNo", ERR_INVALID_COMMAND, "devId", devId, "reason", 1), 10);
                } else {
                    push(target, resp, obj("sn", sn, "errNo", OK, "devId", devId, "value", value), 10);
                }
                return OK;
            }
            case "device_attr_write_req": {
                Map<String, String> changed = write(robot, req.optString("name"), req.optString("value"));
                push(target, resp, obj("sn", sn, "errNo", OK, "devId", devId), 10);
                pushAttrs(target, robot, changed);
                return OK;
            }
            case "device_oper_req":
                return operate(target, robot, sn, req);
            case "device_bind_info_req":
                push(target, resp, obj("sn", sn, "errNo", OK, "devId", devId,
                        "info", "bind:" + devId + ":" + robot.uplusId + ":" + req.optString("token")), 10);
                return OK;
            case "device_set_gateway_req":
                robot.gateway = req.optString("gateway") + ":" + req.optInt("gatewayport");
                push(target, resp, obj("sn", sn, "errNo", OK, "devId", devId), 10);
                return OK;
            default:
                return ERR_INVALID_COMMAND;
        }
    }

    private int operate(BaseNative target, Robot robot, int sn, JSONObject req) {
        String op = req.optString("op");
        String resp = "device_oper_resp";
        if ("getAllProperty".equals(op)) {
            pushAttrs(target, robot, robot.attrs);
        } else if ("getAllAlarm".equals(op)) {
            push(target, "device_alarm_notify", obj("devId", robot.devId, "alarms", pairs(robot.alarms)), 5);
        } else if ("setAttributes".equals(op)) {
            JSONArray args = req.optJSONArray("args");
            Map<String, String> changed = new LinkedHashMap<>();
            for (int i = 0; args != null && i < args.length(); i++) {
                JSONObject arg = args.optJSONObject(i);
                changed.putAll(write(robot, arg.optString("name"), arg.optString("value")));
            }
            pushAttrs(target, robot, changed);
        } else {
            push(target, resp, obj("sn", sn, "errNo", ERR_INVALID_COMMAND, "devId", robot.devId, "reason", 2), 10);
            return OK;
        }
        push(target, resp, obj("sn", sn, "errNo", OK, "devId", robot.devId), 10);
        return OK;
    }

    /**
     * Applies a write as the robot does: start, stop and dock change the work state; the
     * "query all" attribute (2000ZZ) reports every attribute again, and a write with no value
     * reports that attribute's current value. Returns what is reported.
     */
    private Map<String, String> write(Robot robot, String name, String value) {
        Map<String, String> changed = new LinkedHashMap<>();
        if ("2000ZZ".equals(name)) {
            changed.putAll(robot.attrs);
            return changed;
        }
        if (value.isEmpty()) {
            if (robot.attrs.containsKey(name)) {
                changed.put(name, robot.attrs.get(name));
            }
            return changed;
        }
        changed.put(name, value);
        if ("2140b6".equals(name)) {
            String state = "314001".equals(value) ? "314003" : "314003".equals(value) ? "314005" : "314002";
            changed.put("6140b1", state);
        }
        robot.attrs.putAll(changed);
        return changed;
    }

    /** A robot reports attribute changes to the writer and to every session logged in to it. */
    private void pushAttrs(BaseNative target, Robot robot, Map<String, String> values) {
        if (values.isEmpty()) {
            return;
        }
        Set<BaseNative> targets = new LinkedHashSet<>(sessions.getOrDefault(robot.devId, new LinkedHashSet<>()));
        targets.add(target);
        for (BaseNative each : targets) {
            push(each, "device_attr_notify", obj("devId", robot.devId, "attrs", pairs(values), "subDev", new JSONArray()), 5);
        }
    }

    /**
     * A robot raises an alarm (or clears them with 514000).
     */
    public synchronized void raiseAlarm(String devId, String alarm) {
        Robot robot = robots.get(devId);
        robot.alarms.clear();
        robot.alarms.put(alarm, alarm);
        for (BaseNative target : sessions.getOrDefault(devId, new LinkedHashSet<>())) {
            push(target, "device_alarm_notify", obj("devId", devId, "alarms", pairs(robot.alarms), "subDev", new JSONArray()), 0);
        }
    }

    // ---- cloud user (module 1) ----

    synchronized int userStart(BaseNative target) {
        cloud = target;
        push(target, "cloud_state_notify", obj("state", "CONNECTING", "errNo", OK), 10);
        push(target, "cloud_state_notify", obj("state", "CONNECTED", "errNo", OK), 30);
        return OK;
    }

    synchronized int userStop() {
        cloud = null;
        return OK;
    }

    /**
     * The cloud tells the phone that a device was bound to, or unbound from, the user.
     */
    public synchronized void bound(String devId, String token, boolean bound) {
        Robot robot = robots.get(devId);
        if (bound) {
            push(cloud, "device_bind_notify", obj("devId", devId, "typeId", robot.uplusId, "token", token), 0);
        } else {
            push(cloud, "device_unbind_notify", obj("devId", devId, "token", token), 0);
        }
    }

    /**
     * The cloud tells the logged-in session that its token is no longer valid.
     */
    public synchronized void invalidToken(String token) {
        push(cloud, "invalid_token_notify", obj("token", token), 0);
    }

    /**
     * The cloud pushes a business message to the logged-in session.
     */
    public synchronized void businessMessage(String info) {
        push(cloud, "cloud_business_notify", obj("info", info), 0);
    }
}
