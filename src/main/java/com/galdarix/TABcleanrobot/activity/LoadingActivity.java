/*
 * Starts the app from a splash screen by reading the Wi-Fi MAC address and device ID into the
 * application class, then deciding from saved preferences whether to go to the login screen after
 * a 2-second pause or to log in automatically. Automatic login is a chain of steps: an OAuth-style
 * password grant (login()) returns an access token, which is AES-encrypted under a key derived
 * from APP_KEY and the current time. That value is sent to GET_TOKEN (login(String)). On success,
 * tokens and credentials are stored in the application class and in shared preferences, and
 * DeviceListActivity opens; on any failure LoginActivity opens. In parallel, getAppToken fetches a
 * client-credentials token, and mThread registers push and chat accounts for loginId.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.AES256;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.TABcleanrobot.util.SHA256;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity{
    /**
     * Request code matched in doNext against a permission result.
     */
    private final int READ_PHONE_STATE = 0;
    /**
     * Millisecond timestamp set once a password-grant token arrives; the same value feeds the key
     * derivation, the request sign, and the sequenceId and timestamp headers, so all of them
     * agree.
     */
    private long time;
    private String access_token;
    public String loginId;
    private String password;
    /**
     * Response text shared between each OkHttp callback thread and the UI-thread Runnable it
     * posts, which reads it later.
     */
    private String body;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        String value = "";
        NetworkInterface iF = null;

        try {
            iF = NetworkInterface.getByName("wlan0");

            // If there is no wlan0 interface, getByName returns null and this loop throws; the
            // catch below leaves the stored mac unchanged.
            for (int i = 0; i < iF.getHardwareAddress().length; i++) {

                // Masking with 0xFF turns the signed byte into 0..255 before formatting, and there
                // is no zero padding: byte 0x0A gives "a" and 0xC3 gives "c3".
                String sTemp = Integer.toHexString(0xFF & iF.getHardwareAddress()[i]);

                value+= sTemp+":";

            }
            // Drops the trailing colon: "a:c3:" becomes "a:c3". An empty address leaves value "",
            // so lastIndexOf gives -1 and substring throws, which is caught below.
            value = value.substring(0, value.lastIndexOf(":"));
            Log.e("shmshmshm", "value = " + value);
            // Stored without colons because it is later joined to the device ID to form the
            // clientId header.
            HaierApplication.mac = value.replaceAll(":", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        HaierApplication.iMei = tm.getDeviceId();

        locData();
        getAppToken();

    }

    /**
     * Auto-login needs a non-empty saved loginId and password and an isLogin flag that is not
     * false; a missing flag defaults to true. Both branches run on a new thread so onCreate
     * returns at once.
     */
    private void locData() {
        loginId = HaierApplication.mySharedPreferences.getString("loginId", "");
        password = HaierApplication.mySharedPreferences.getString("password", "");
        boolean isLogin = HaierApplication.mySharedPreferences.getBoolean("isLogin", true);
        if (loginId.equals("") || password.equals("") || !isLogin) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Keeps the splash screen visible for 2 seconds before the login screen
                        // replaces it.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    toActivity(LoadingActivity.this, LoginActivity.class);
                    finish();
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            }).start();

        }
    }

    /**
     * Client-credentials request that runs concurrently with the login chain; its only effect is
     * setting the application's appToken. Network failure is ignored, and a reply without
     * access_token only prints a stack trace.
     */
    private void getAppToken() {
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("client_id", "cleanrobot")
                .addFormDataPart("client_secret", "YOUR_CLIENT_SECRET")
                .addFormDataPart("grant_type", "client_credentials")
                .build();
        final Request request = new Request.Builder()
                .addHeader("Content-Type", " application/x-www-form-urlencoded")
                .url(AppConstants.URL_LOGIN)
                .post(requestBody)
                .build();

        HaierApplication.sClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                Log.e("shmshmshm", "body = " + body);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                    HaierApplication.appToken = jsonObject.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * First step of auto-login: a password grant with the saved credentials against URL_LOGIN. The
     * reply is handed to the UI thread, which either goes on to login(String) or falls back to the
     * login screen.
     */
    private void login() {

        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("client_id", "cleanrobot")
                .addFormDataPart("client_secret", "YOUR_CLIENT_SECRET")
                .addFormDataPart("grant_type", "password")
                .addFormDataPart("connection", "basic_password")
                .addFormDataPart("username", loginId)
                .addFormDataPart("password", password)
                .build();
        final Request request = new Request.Builder()
                .addHeader("Content-Type", " application/x-www-form-urlencoded")
                .url(AppConstants.URL_LOGIN)
                .post(requestBody)
                .build();

        HaierApplication.sClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toActivity(LoadingActivity.this, LoginActivity.class);
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body = response.body().string();
                Log.e("shmshmshm", "body = " + body);

                LoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or empty access_token field sends the user to the login screen
                        // instead of continuing.
                        com.alibaba.fastjson.JSONObject jsonObject = CommonUtil.parseObject(body);
                        access_token = jsonObject.getString("access_token");
                        if (access_token != null && !access_token.isEmpty()) {
                            // Push and chat registration starts only after the account's token is
                            // confirmed. Because a Thread can be started only once, this path must
                            // run at most once per activity instance.
                            mThread.start();
                            HaierApplication.userToken = access_token;
                            time = new Date().getTime();
                            String sign = null;
                            // The AES key is the Base64 form of SHA256.getkey over APP_KEY and the
                            // timestamp just taken, so the server needs that same timestamp, which
                            // login(String) sends in its headers.
                            String shakey = Base64.encodeBase64String(SHA256.getkey(HaierApplication.APP_KEY, Long.toString(time)));
                            try {
                                sign = AES256.encrypt(access_token, shakey);
                                login(sign);
                            } catch (Exception e) {
                                toActivity(LoadingActivity.this, LoginActivity.class);
                                finish();
                                e.printStackTrace();
                            }
                        } else {
                            toActivity(LoadingActivity.this, LoginActivity.class);
                            finish();
                        }
                    }
                });
            }

        });
    }

    /**
     * Second step: sends the encrypted token as sdTokenSign in a JSON body. The sign header is
     * computed by CommonUtil.getSign over the app ID, app key, timestamp and that exact JSON text,
     * so the body must be serialised the same way in both places.
     */
    private void login(String token) {

        UserBase user = new UserBase();
        user.setSdTokenSign(token);
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        //创建post请求
        Request request = new Request.Builder()
                .addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(time))
                .addHeader("accessToken", "")
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(time))
                .addHeader("language", "zh-cn")
                .addHeader("timezone", "8")
                .url(AppConstants.GET_TOKEN)
                .post(requestBody)
                .build();

        HaierApplication.sClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toActivity(LoadingActivity.this, LoginActivity.class);
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body = response.body().string();
                Log.e("shmshmshm", "body = " + body);

                LoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            if (jsonObject != null) {
                                // With org.json, getString throws JSONException when the key is
                                // missing, so a reply without retCode, accessToken or openId
                                // reaches the catch below and opens the login screen.
                                if (jsonObject.getString("retCode") != null) {
                                    // Only the code "00000" counts as success; any other value
                                    // returns to the login screen.
                                    if (jsonObject.getString("retCode").equals("00000")) {
                                        HaierApplication.phone = loginId;
                                        String token = jsonObject.getString("accessToken");
                                        String openId = jsonObject.getString("openId");
                                        HaierApplication.accessToken = token;
                                        HaierApplication.openId = openId;

                                        // Saving isLogin true with loginId and password makes the
                                        // next launch take the auto-login branch in locData.
                                        HaierApplication.editor.putBoolean("isLogin", true);
                                        HaierApplication.editor.putString("accessToken", token);
                                        HaierApplication.editor.putString("token", HaierApplication.userToken);
                                        HaierApplication.editor.putString("openId", openId);
                                        HaierApplication.editor.putString("loginId", loginId);
                                        HaierApplication.editor.putString("password", password);
                                        HaierApplication.editor.commit();

                                        Intent intent = new Intent(LoadingActivity.this, DeviceListActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        toActivity(LoadingActivity.this, LoginActivity.class);
                                        finish();
                                    }
                                } else {
                                    toActivity(LoadingActivity.this, LoginActivity.class);
                                    finish();
                                }
                            } else {
                                toActivity(LoadingActivity.this, LoginActivity.class);
                                finish();
                            }
                        } catch (JSONException e) {
                            toActivity(LoadingActivity.this, LoginActivity.class);
                            finish();
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * Starts the given activity and finishes this one. Callers that also call finish() afterwards
     * only repeat that finish.
     */
    public void toActivity(Context context, Class T) {
        Intent intent = new Intent();
        intent.setClass(context, T);
        startActivity(intent);
        finish();
    }

    /**
     * Built once with the activity. It reads loginId when it runs, which is after login() has
     * received a token.
     */
    Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Log.e("shmshmshm", "xinge registerPush = " + loginId);
            // Registers XG push under loginId as the account, so pushes can target this user. The
            // result is only logged.
            XGPushManager.registerPush(getApplicationContext(), loginId, new XGIOperateCallback(){
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.e("xinge","注册成功，设备token为：" + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e("xinge","注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });

            try {
                // 参数一：username 参数二：password
                EMClient.getInstance().createAccount(loginId, "123456");
            } catch (final HyphenateException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        e.getErrorCode();
                    }
                });
            }

            Log.e("shmshmshm", "登录环信");
            // Skips the chat login when the client already has a saved session. On success it
            // loads groups and conversations into the local cache, and errors are only logged.
            if (!EMClient.getInstance().isLoggedInBefore()) {
                Log.e("shmshmshm", "开始登录环信");
                EMClient.getInstance().login(loginId, "123456", new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.e("shmshmshm", "环信login: onSuccess");
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                    }

                    @Override
                    public void onProgress(int i, String s) {
                        Log.e("shmshmshm", "login: onProgress");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("shmshmshm", "login: onError: " + i);
                        Log.e("shmshmshm", "login: message: " + s);
                    }
                });
            } else {
                Log.e("shmshmshm", "已环信");
            }
        }
    });

    /**
     * Reads grantResults[0], so it expects at least one result for the READ_PHONE_STATE request;
     * when granted it fills iMei the same way onCreate does.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == READ_PHONE_STATE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                HaierApplication.iMei = tm.getDeviceId();
                Log.e("shmshmshm", "Imei=" + tm.getDeviceId());
            }
        }
    }

    public static void getVersionCode(Context mContext) {
    }

    /**
     * Returns null when the package lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }


    /**
     * Reads the wlan0 address through a shell cat and keeps the first line, trimmed. If that
     * yields nothing, it falls back to the eth0 address file, upper-cased and cut to 17
     * characters, the length of six two-digit hex bytes with five colons (12 + 5).
     */
    public String getMac() {
        String macSerial = "";
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("shmshmshm", "macSerial = " + macSerial);
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // A file shorter than 17 characters makes substring throw; the catch then leaves
                // macSerial as "".
                macSerial = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reads in 4096-character chunks until read returns -1; an empty reader gives "".
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }
}
