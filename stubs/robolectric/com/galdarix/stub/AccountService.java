/*
 * Part of the cloud stand-in (see CloudServer): the account service's openapi (/openapi/v2/user,
 * /openapi/v2/device), family and device-sharing (ufm) and device-data (uds) endpoints, with the
 * MD5 and SHA-256 request signatures the account SDK computes.
 */
package com.galdarix.stub;

import static com.galdarix.stub.CloudServer.digest;
import static com.galdarix.stub.CloudServer.ok;
import static com.galdarix.stub.CloudServer.reply;
import static com.galdarix.stub.CloudServer.require;

import com.galdarix.stub.CloudServer.Call;
import com.galdarix.stub.CloudServer.Refused;
import com.galdarix.stub.CloudServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountService {

    private static final String OPENAPI = "/openapi/v2";
    private static final String UFM = "/ufm/v1/protected";
    private static final String UDS = "/uds/v1/protected";

    private final CloudServer server;
    private int familySeq;

    AccountService(CloudServer server) {
        this.server = server;
    }

    /** md5(body without blanks + appId + appKey + timestamp), as signed for the openapi. */
    private void checkMd5(Call call) {
        String body = call.body.trim().replaceAll("[ \t\r\n]", "");
        check(call, digest("MD5", body + server.appId + server.appKey + call.header("timestamp")));
    }

    /** sha256(path + body without blanks + appId + appKey + timestamp), for ufm and uds. */
    private void checkSha256(Call call) {
        String body = call.body.trim().replaceAll("[ \t\r\n]", "");
        check(call, digest("SHA-256", call.path + body + server.appId + server.appKey + call.header("timestamp")));
    }

    private void check(Call call, String expected) {
        if (!server.appId.equals(call.header("appId")) || !expected.equals(call.header("sign"))) {
            throw new Refused(403, reply("B00001-00011", "sign invalid"));
        }
    }

    private void openapi(String path, boolean needsToken, CloudServer.Handler handler) {
        server.route("POST", OPENAPI + path, needsToken, call -> {
            checkMd5(call);
            return handler.handle(call);
        });
    }

    private void signed(String method, String path, CloudServer.Handler handler) {
        server.route(method, path, true, call -> {
            checkSha256(call);
            return handler.handle(call);
        });
    }

    private JSONObject session(Call call, User user) throws JSONException {
        String token = server.login(user);
        call.replyHeaders.put("accessToken", token);
        return ok().put("accessToken", token).put("openId", user.openId);
    }

    private static JSONObject failed(String info) {
        return reply("B00002-00002", info);
    }

    private JSONObject device(User user, String id) {
        JSONObject device = user.devices.get(id);
        if (device == null) {
            throw new Refused(200, reply("B00003-00003", "device not bound: " + id));
        }
        return device;
    }

    private JSONObject family(User user, String id) {
        JSONObject family = user.families.get(id);
        if (family == null) {
            throw new Refused(200, reply("B00005-00001", "no such family: " + id));
        }
        return family;
    }

    private JSONObject bind(Call call, boolean safe) throws JSONException {
        JSONArray devices = call.json().getJSONArray("devices");
        JSONArray failed = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            String id = device.optString("id");
            if (id.isEmpty() || (safe && device.optString("key").isEmpty()) || call.user.devices.containsKey(id)) {
                failed.put(id);
            } else {
                device.put("status", true);
                call.user.devices.put(id, device);
            }
        }
        return failed.length() > 0 ? ok().put("failedIds", failed) : ok();
    }

    void register() {
        openapi("/user/login", false, call -> {
            JSONObject json = call.json();
            User user = server.user(require(json, "loginId"));
            if (user == null || !user.password.equals(json.optString("password"))) {
                return reply("B00002-00010", "用户名或密码错误");
            }
            return session(call, user);
        });
        openapi("/user/applyActivationCode", false, call -> {
            server.issueCode(require(call.json(), "mobile"));
            return ok();
        });
        openapi("/user/registerAndlogin", false, call -> {
            JSONObject json = call.json();
            String mobile = require(json, "mobile");
            if (server.user(mobile) != null) {
                return failed("用户已存在");
            }
            if (!server.useCode(mobile, json.optString("uvc"))) {
                return failed("验证码错误");
            }
            return session(call, server.addUser(mobile, require(json, "password")));
        });
        openapi("/user/logout", true, call -> {
            server.tokens.remove(call.header("accessToken"));
            return ok();
        });
        openapi("/user/getBase", true, call -> ok().put("userBase", new JSONObject()
                .put("userId", call.user.openId).put("loginName", call.user.phone)
                .put("nickName", call.user.nickname).put("mobile", call.user.mobile).put("email", call.user.email)));
        openapi("/user/sendBindMobileCode", true, call -> {
            JSONObject json = call.json();
            call.user.email = json.optString("email");
            server.issueCode(require(json, "mobile"));
            return ok();
        });
        openapi("/user/bindMobile", true, call -> {
            JSONObject json = call.json();
            String mobile = require(json, "mobile");
            if (!server.useCode(mobile, json.optString("uvc"))) {
                return failed("验证码错误");
            }
            call.user.mobile = mobile;
            return ok();
        });
        openapi("/device/queryList", true, call -> {
            String typeId = call.json().optString("typeId");
            JSONArray devices = new JSONArray();
            for (JSONObject device : call.user.devices.values()) {
                JSONObject typeInfo = device.optJSONObject("typeInfo");
                if (typeId.isEmpty() || (typeInfo != null && typeId.equals(typeInfo.optString("typeId")))) {
                    devices.put(device);
                }
            }
            return ok().put("devices", devices);
        });
        openapi("/device/bind", true, call -> bind(call, false));
        openapi("/device/bindSafe", true, call -> bind(call, true));
        CloudServer.Handler unbind = call -> {
            String id = require(call.json(), "deviceId");
            device(call.user, id);
            call.user.devices.remove(id);
            return ok();
        };
        openapi("/device/unbind", true, unbind);
        openapi("/device/unbindSafe", true, unbind);
        openapi("/device/updateNickname", true, call -> {
            JSONObject json = call.json();
            device(call.user, require(json, "deviceId")).put("name", require(json, "name"));
            return ok();
        });

        signed("POST", UFM + "/familyService/family", call -> {
            JSONObject info = call.json().getJSONObject("familyInfo");
            String id = "f" + (++familySeq);
            JSONObject family = new JSONObject().put("familyId", id).put("familyName", require(info, "familyName"))
                    .put("members", new JSONArray());
            call.user.families.put(id, family);
            return ok().put("familyInfo", new JSONObject().put("familyId", id).put("familyName", family.get("familyName")));
        });
        signed("DELETE", UFM + "/familyService/([^/]+)/family", call -> {
            family(call.user, call.match.group(1));
            call.user.families.remove(call.match.group(1));
            return ok();
        });
        signed("POST", UFM + "/familyService/familyMember", call -> {
            JSONObject json = call.json();
            family(call.user, require(json, "familyId")).getJSONArray("members").put(new JSONObject()
                    .put("memberId", require(json, "memberId")).put("memberName", require(json, "memberName")));
            return ok();
        });
        signed("DELETE", UFM + "/familyService/([^/]+)/([^/]+)/familyMember", call -> {
            JSONArray members = family(call.user, call.match.group(1)).getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).optString("memberId").equals(call.match.group(2))) {
                    members.remove(i);
                    return ok();
                }
            }
            return reply("B00005-00002", "no such member");
        });
        signed("DELETE", UFM + "/familyService/([^/]+)/familyMember", call -> {
            family(call.user, call.match.group(1)).put("members", new JSONArray());
            return ok();
        });
        signed("GET", UFM + "/familyService/createdFamilies", call -> {
            JSONArray families = new JSONArray();
            for (JSONObject family : call.user.families.values()) {
                families.put(new JSONObject().put("familyId", family.get("familyId")).put("familyName", family.get("familyName")));
            }
            return ok().put("families", families);
        });
        signed("POST", UFM + "/shareDeviceService/family/shareDevice", call -> {
            JSONObject share = call.json().getJSONObject("shareDev");
            String deviceId = require(share.getJSONObject("devInfo"), "deviceId");
            device(call.user, deviceId);
            JSONObject family = family(call.user, require(share, "devFamilyId"));
            family.put("shared", family.optJSONObject("shared") == null ? new JSONObject() : family.getJSONObject("shared"));
            family.getJSONObject("shared").put(deviceId, share);
            return ok();
        });
        signed("DELETE", UFM + "/shareDeviceService/family/([^/]+)/manager/([^/]+)/shareDevice", call -> {
            JSONObject shared = family(call.user, call.match.group(1)).optJSONObject("shared");
            if (shared == null || shared.remove(call.match.group(2)) == null) {
                return reply("B00005-00003", "device not shared");
            }
            return ok();
        });
        signed("POST", UDS + "/bindDevice", call -> {
            JSONObject json = call.json();
            device(call.user, require(json, "deviceId")).put("data", require(json, "data"));
            return ok();
        });
        signed("POST", UDS + "/([^/]+)/unbindDevice", call -> {
            device(call.user, call.match.group(1)).remove("data");
            return ok();
        });
    }
}
