/*
 * Part of the cloud stand-in (see CloudServer): the app's robot endpoints (bind with the robot's
 * bind info, unbind, rename, share) and the RobotManage timer service. A robot is bound with the
 * bind info the robot itself issued for the user's token ("bind:<devId>:<uplusId>:<token>").
 */
package com.galdarix.stub;

import static com.galdarix.stub.CloudServer.ok;
import static com.galdarix.stub.CloudServer.reply;
import static com.galdarix.stub.CloudServer.require;

import com.galdarix.stub.CloudServer.Call;
import com.galdarix.stub.CloudServer.Refused;
import com.galdarix.stub.CloudServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeviceService {

    private static final String ROBOT = "/openapi/v2/robot";
    private static final String TASKS = "/RobotManage/v1.0/robot";

    private final CloudServer server;
    private final AppService signer;
    /** Timers by device. */
    private final Map<String, List<JSONObject>> tasks = new LinkedHashMap<>();
    private int taskSeq;

    DeviceService(CloudServer server, AppService signer) {
        this.server = server;
        this.signer = signer;
    }

    private User owner(String deviceId) {
        for (User user : server.users.values()) {
            JSONObject device = user.devices.get(deviceId);
            if (device != null && "owner".equals(device.optString("authType", "owner"))) {
                return user;
            }
        }
        return null;
    }

    private User byOpenId(String openId) {
        for (User user : server.users.values()) {
            if (user.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject device(String id, String name, String typeId, String authType) throws JSONException {
        return new JSONObject().put("id", id).put("name", name)
                .put("typeInfo", new JSONObject().put("typeId", typeId)).put("authType", authType);
    }

    private JSONObject bind(Call call) throws JSONException {
        signer.checkSha256(call);
        JSONObject json = call.json();
        String deviceId = require(json, "deviceId");
        String[] info = json.optString("data").split(":");
        if (info.length != 4 || !info[0].equals("bind") || !info[1].equals(deviceId)
                || !info[3].equals(call.header("accessToken"))) {
            return reply("B00003-00001", "绑定信息无效");
        }
        User owner = owner(deviceId);
        if (owner != null && owner != call.user) {
            return reply("B00003-00002", "设备已被其他用户绑定");
        }
        call.user.devices.put(deviceId, device(deviceId, require(json, "name"), info[2], "owner"));
        return reply(CloudServer.OK, "绑定成功");
    }

    private JSONObject share(Call call) throws JSONException {
        signer.checkMd5(call, call.body);
        JSONObject json = call.json();
        JSONArray devices = json.getJSONArray("devices");
        String userId = json.optString("userId");
        User target = userId.isEmpty() ? call.user : byOpenId(userId);
        if (target == null) {
            return reply("B00002-00012", "用户不存在");
        }
        for (int i = 0; i < devices.length(); i++) {
            JSONObject wanted = devices.getJSONObject(i);
            String id = require(wanted, "deviceId");
            User owner = owner(id);
            if (owner == null) {
                return reply("B00003-00003", "设备不存在");
            }
            if (!userId.isEmpty() && owner != call.user) {
                return reply("B00003-00004", "您不是该设备的管理者，无法分享此设备");
            }
            JSONObject owned = owner.devices.get(id);
            target.devices.put(id, device(id, wanted.optString("name", owned.optString("name")),
                    owned.getJSONObject("typeInfo").optString("typeId"), "share"));
        }
        return reply(CloudServer.OK, userId.isEmpty() ? "添加成功" : "分享成功");
    }

    private User tokenUser(Call call) {
        User user = server.tokens.get(call.header("token"));
        if (user == null) {
            throw new Refused(403, reply("B00002-00004", "token invalid"));
        }
        return user;
    }

    private List<JSONObject> tasksOf(Call call, String mac) {
        User user = tokenUser(call);
        if (!user.devices.containsKey(mac)) {
            throw new Refused(200, reply("B00003-00003", "device not bound: " + mac));
        }
        return tasks.computeIfAbsent(mac, key -> new ArrayList<>());
    }

    /** Two timers clash when they run at the same time on a common day (or both only once). */
    private static boolean clash(JSONObject a, JSONObject b) {
        if (!a.optString("execTime").equals(b.optString("execTime"))) {
            return false;
        }
        JSONArray weekA = a.optJSONArray("execWeek");
        JSONArray weekB = b.optJSONArray("execWeek");
        if (weekA == null || weekB == null || weekA.length() == 0 || weekB.length() == 0) {
            return (weekA == null || weekA.length() == 0) && (weekB == null || weekB.length() == 0);
        }
        for (int i = 0; i < weekA.length(); i++) {
            for (int j = 0; j < weekB.length(); j++) {
                if (weekA.optInt(i) == weekB.optInt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject task(Call call) throws JSONException {
        JSONObject json = call.json();
        List<JSONObject> list = tasksOf(call, require(json, "mac"));
        String status = require(json, "optStatus");
        String taskId = json.optString("taskId");
        JSONObject existing = null;
        for (JSONObject task : list) {
            if (task.optString("taskId").equals(taskId)) {
                existing = task;
            }
        }
        if ("del".equals(status) || "update".equals(status)) {
            if (existing == null) {
                return reply("B00006-00002", "预约不存在");
            }
            list.remove(existing);
            if ("del".equals(status)) {
                return reply(CloudServer.OK, "删除成功");
            }
        } else if (!"add".equals(status)) {
            return reply("A00001-00002", "optStatus is add, update or del");
        }
        if (json.optInt("cleanMode") < 1 || json.optInt("cleanMode") > 4) {
            return reply("A00001-00002", "cleanMode is 1 to 4");
        }
        JSONObject task = new JSONObject().put("taskId", existing != null ? taskId : "t" + (++taskSeq))
                .put("execTime", require(json, "execTime"))
                .put("execWeek", json.optJSONArray("execWeek") == null ? new JSONArray() : json.getJSONArray("execWeek"))
                .put("cleanMode", json.getInt("cleanMode"));
        for (JSONObject other : list) {
            if (clash(other, task)) {
                if (existing != null) {
                    list.add(existing);
                }
                return reply("B00006-00001", "预约时间重复");
            }
        }
        list.add(task);
        return reply(CloudServer.OK, existing != null ? "修改成功" : "预约成功");
    }

    void register() {
        server.route("POST", ROBOT + "/bind", true, this::bind);
        server.route("POST", ROBOT + "/([^/]+)/unbind", true, call -> {
            signer.checkSha256(call);
            if (call.user.devices.remove(call.match.group(1)) == null) {
                return reply("B00003-00003", "设备未绑定");
            }
            return reply(CloudServer.OK, "解绑成功");
        });
        server.route("PUT", ROBOT + "/([^/]+)/name", true, call -> {
            signer.checkSha256(call);
            JSONObject device = call.user.devices.get(call.match.group(1));
            if (device == null) {
                return reply("B00003-00003", "设备未绑定");
            }
            device.put("name", require(call.json(), "aliasName"));
            return reply(CloudServer.OK, "修改成功");
        });
        server.route("POST", ROBOT + "/share", true, this::share);
        server.route("POST", TASKS + "/findTasks", false, call -> {
            JSONArray data = new JSONArray();
            for (JSONObject task : tasksOf(call, require(call.json(), "mac"))) {
                data.put(task);
            }
            return ok().put("data", data);
        });
        server.route("POST", TASKS + "/task", false, this::task);
    }
}
