/*
 * Part of the cloud stand-in (see CloudServer): the app's own endpoints: OAuth tokens, captcha,
 * SMS sign-up and password change (/oauth), the exchange of an OAuth token for a device-service
 * token, password reset and app version (/openapi/v2/user, /openapi/v2/appVersion), and the robot
 * list (/openapi/v2/robot). Captcha answers it issues are printed on its console.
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class AppService {

    static final String CLIENT_ID = "cleanrobot";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /** Failed password logins after which a captcha is asked for. */
    static final int CAPTCHA_AFTER = 2;

    private final CloudServer server;
    private final Map<String, String> appTokens = new HashMap<>();
    private final Map<String, User> userTokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    AppService(CloudServer server) {
        this.server = server;
    }

    // ---- checks ----

    private String bearer(Call call) {
        String auth = call.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private void appClient(Call call) {
        if (!appTokens.containsKey(bearer(call))) {
            throw new Refused(401, oauthError("invalid_token", "应用令牌无效"));
        }
    }

    private User oauthUser(Call call) {
        User user = userTokens.get(bearer(call));
        if (user == null) {
            throw new Refused(401, oauthError("invalid_token", "用户令牌无效"));
        }
        return user;
    }

    /** md5 over the body as the app's four-argument CommonUtil.getSign computes it. */
    void checkMd5(Call call, String... bodies) {
        for (String body : bodies) {
            String text = body.trim().replaceAll("[ \t\r\n]", "") + server.appId + server.appKey + call.header("timestamp");
            if (server.appId.equals(call.header("appId")) && digest("MD5", text).equals(call.header("sign"))) {
                return;
            }
        }
        throw new Refused(403, reply("B00001-00011", "sign invalid"));
    }

    /** sha256 over path and body as the app's five-argument CommonUtil.getSign computes it. */
    void checkSha256(Call call) {
        String text = call.path + call.body.trim().replaceAll("[ \t\r\n]", "") + server.appId + server.appKey
                + call.header("timestamp");
        if (!server.appId.equals(call.header("appId")) || !digest("SHA-256", text).equals(call.header("sign"))) {
            throw new Refused(403, reply("B00001-00011", "sign invalid"));
        }
    }

    static JSONObject oauthError(String error, String description) {
        try {
            return new JSONObject().put("error", error).put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken(String prefix) {
        return prefix + CloudServer.hex(server.bytes(12));
    }

    // ---- captcha ----

    private JSONObject captcha() throws JSONException {
        String answer = String.format("%04d", (int) (Math.random() * 10000));
        String token = newToken("c");
        captchas.put(token, answer);
        server.lastCaptcha = answer;
        System.out.println("[cloud] captcha " + token + ": " + answer);
        return new JSONObject().put("captcha_token", token).put("captcha_image", "data:image/png;base64," + image(answer));
    }

    private boolean solved(String token, String answer) {
        return answer != null && answer.equals(captchas.remove(token));
    }

    private static String image(String text) {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.drawString(text, 18, 36);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- multipart form ----

    static Map<String, String> form(Call call) {
        Map<String, String> fields = new HashMap<>();
        String type = call.header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return fields;
        }
        for (String part : call.body.split("--" + Pattern.quote(boundary.group(1).trim()))) {
            Matcher field = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n$",
                    Pattern.DOTALL).matcher(part);
            if (field.find()) {
                fields.put(field.group(1), field.group(2));
            }
        }
        return fields;
    }

    private JSONObject token(Call call) throws JSONException {
        Map<String, String> form = form(call);
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            throw new Refused(401, oauthError("invalid_client", "客户端认证失败"));
        }
        if ("client_credentials".equals(form.get("grant_type"))) {
            String token = newToken("a");
            appTokens.put(token, CLIENT_ID);
            return new JSONObject().put("access_token", token).put("token_type", "bearer");
        }
        if (!"password".equals(form.get("grant_type"))) {
            throw new Refused(400, oauthError("unsupported_grant_type", "不支持的授权方式"));
        }
        String username = form.get("username");
        int failed = failures.containsKey(username) ? failures.get(username) : 0;
        if (failed >= CAPTCHA_AFTER && !solved(form.get("captcha_token"), form.get("captcha_answer"))) {
            return captcha().put("error", "captcha_required").put("error_description", "请输入验证码");
        }
        User user = server.user(username);
        if (user == null || !user.password.equals(form.get("password"))) {
            failures.put(username, failed + 1);
            return oauthError("invalid_grant", "用户名或密码错误");
        }
        failures.remove(username);
        String token = newToken("u");
        userTokens.put(token, user);
        return new JSONObject().put("access_token", token).put("token_type", "bearer");
    }

    /** sdTokenSign = AES-256/ECB/PKCS5(OAuth user token) keyed with SHA-256(appKey + timestamp). */
    private JSONObject exchange(Call call) throws JSONException {
        checkMd5(call, call.body);
        try {
            byte[] key = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((server.appKey + call.header("timestamp")).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String oauthToken = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(require(call.json(), "sdTokenSign"))), StandardCharsets.UTF_8);
            User user = userTokens.get(oauthToken);
            if (user != null) {
                return ok().put("accessToken", server.login(user)).put("openId", user.openId);
            }
        } catch (Refused refused) {
            throw refused;
        } catch (Exception e) {
            // not a sign of a token this server issued
        }
        return reply("B00002-00011", "令牌无效");
    }

    void register() {
        server.route("POST", "/oauth/token", false, this::token);
        server.route("POST", "/oauth/captcha", false, call -> {
            appClient(call);
            return captcha();
        });
        server.route("POST", "/oauth/sms", false, call -> {
            appClient(call);
            JSONObject json = call.json();
            if (!solved(json.optString("captcha_token"), json.optString("captcha_answer"))) {
                return oauthError("invalid_captcha", "图片验证码错误").put("success", false);
            }
            server.issueCode(require(json, "phone_number"));
            return new JSONObject().put("success", true).put("delay", 60);
        });
        server.route("POST", "/oauth/signup", false, call -> {
            appClient(call);
            JSONObject json = call.json();
            String phone = require(json, "phone_number");
            if (server.user(phone) != null) {
                return oauthError("user_exists", "该手机号已注册").put("success", false);
            }
            if (!server.useCode(phone, json.optString("verification_code"))) {
                return oauthError("invalid_code", "短信验证码错误").put("success", false);
            }
            server.addUser(phone, require(json, "password"));
            return new JSONObject().put("success", true);
        });
        server.route("PUT", "/oauth/password", false, call -> {
            User user = oauthUser(call);
            JSONObject json = call.json();
            if (!user.password.equals(json.optString("old_password"))) {
                return oauthError("invalid_password", "原密码错误").put("success", false);
            }
            user.password = require(json, "new_password");
            return new JSONObject().put("success", true);
        });
        server.route("GET", "/oauth/userinfo", false, call -> {
            User user = oauthUser(call);
            return new JSONObject().put("nickname", user.nickname).put("phone_number", user.phone);
        });
        server.route("POST", "/openapi/v2/user/getToken", false, this::exchange);
        server.route("POST", "/openapi/v2/user/applyReset", false, call -> {
            checkMd5(call, call.body);
            String loginId = require(call.json(), "loginId");
            if (server.user(loginId) == null) {
                return reply("B00002-00012", "用户不存在");
            }
            server.issueCode(loginId);
            return ok();
        });
        server.route("POST", "/openapi/v2/user/reset", false, call -> {
            checkMd5(call, call.body);
            JSONObject json = call.json();
            String loginId = require(json, "loginId");
            User user = server.user(loginId);
            if (user == null || !server.useCode(loginId, json.optString("uvc"))) {
                return reply("B00002-00013", "验证码错误");
            }
            user.password = require(json, "newPwd");
            return reply(CloudServer.OK, "密码重置成功");
        });
        server.route("GET", "/openapi/v2/appVersion/getLatest", false, call -> {
            // the app signs "{}" and sends no body
            checkMd5(call, call.body, "{}");
            return ok().put("versionName", "1.0").put("versionCode", 1);
        });
        server.route("GET", "/openapi/v2/robot/devices", true, call -> {
            checkSha256(call);
            JSONArray infos = new JSONArray();
            for (JSONObject device : call.user.devices.values()) {
                JSONObject typeInfo = device.optJSONObject("typeInfo");
                infos.put(new JSONObject().put("deviceId", device.optString("id"))
                        .put("deviceName", device.optString("name"))
                        .put("wifiType", typeInfo == null ? "" : typeInfo.optString("typeId"))
                        .put("online", true)
                        .put("permissions", new JSONArray().put(new JSONObject()
                                .put("authType", device.optString("authType", "owner")))));
            }
            return ok().put("deviceinfos", infos);
        });
    }
}
