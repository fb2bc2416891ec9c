/*
 * Second registration step: asks the server to text a verification code to the phone number passed
 * in from the previous screen, then sends the phone, password and typed code to a combined
 * register-and-login endpoint. Both requests are built the same way and are sent asynchronously
 * through the application class's shared OkHttp client. Each uses one millisecond timestamp as the
 * sequence ID, the timestamp header and the signature input. Responses are read on OkHttp's thread
 * and parsed on the UI thread, where a retCode of "00000" means success. A successful code request
 * restarts the resend countdown. A successful login stores the session in application-wide fields
 * and preferences, then opens a device screen.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends TitleActivity {
    private TextView contentTV;
    private Button nextBTN;
    private Button sendBTN;
    private EditText verificationET;

    /**
     * Both come from the intent extras in onCreate and are reused unchanged in every request and
     * in the success handoff.
     */
    private String phone, password;
    /**
     * Non-null only while a countdown is running; refershList checks this so it never starts a
     * second timer.
     */
    private Timer mTimer = null;
    /**
     * Seconds left before resending is allowed; read and written only inside runnables on the UI
     * thread.
     */
    private int time;

    /**
     * Shared by the login and activation callbacks; body is written on OkHttp's thread and read
     * later in the UI runnable.
     */
    private JSONObject jsonObject;
    private String body;
    private ProgressDialog progressDialog;
    /**
     * Name of the preferences file holding the FIRST flag, which is separate from the editor on
     * the application class.
     */
    private String SHARE_APP_TAG = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图layout
        setContentView(R.layout.activity_register2);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        setTitlt("注册");

        showBackBtn2(this);
        // findView must run before initView, because initView writes to contentTV and sendBTN.
        findView();
        initView();
        setListener();
    }

    private void findView() {
        contentTV = (TextView) findViewById(R.id.register2_tv_content);
        nextBTN = (Button) findViewById(R.id.register2_btn_next);
        sendBTN = (Button) findViewById(R.id.register2_btn_send);
        verificationET = (EditText) findViewById(R.id.register2_et_Verification);
    }

    private void initView() {
        contentTV.setText("系统将会自动发送验证码短信到您的手机：\n" + phone + "请注意查收");
        // Starts the countdown at once rather than waiting for the server, so the resend button is
        // locked while the first request is in flight.
        refershList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                activation();
            }
        }).start();
    }

    /**
     * Disables resend and sets the counter to 30. The first tick has no delay, so the label reads
     * 29s at once; the thirtieth tick, about 29 seconds later, reaches 0, re-enables the button
     * and cancels the timer. If a timer is already running, only the counter is reset. For
     * example, at 12 seconds left a successful resend sets time to 30, and the existing timer
     * carries on from there.
     */
    private void refershList() {
        sendBTN.setEnabled(false);
        time = 30;
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks arrive on a background thread, so the button and the counter are
                    // only touched inside this UI-thread runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            sendBTN.setText(time + "s后\n重新发送");
                            if (time == 0) {
                                sendBTN.setText("点击重新发送");
                                sendBTN.setEnabled(true);
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void setListener() {
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(Register2Activity.this);
                progressDialog.setMessage("Loading...");
                // Back can dismiss the dialog, but a touch outside it cannot; the login callbacks
                // dismiss it again through this field.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                }).start();
            }
        });

        // The button is clickable only after the countdown ends, and it stays enabled until a
        // successful reply calls refershList.
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activation();
                    }
                }).start();
            }
        });

    }

    private void login() {
        // This local time is the request timestamp in milliseconds; it hides the countdown field
        // of the same name.
        long time = new Date().getTime();
        UserBase user = new UserBase();
        user.setMobile(phone);
        user.setPassword(password);
        user.setUvc(verificationET.getText().toString());

        // The signature covers the same JSON string that is sent as the body, so the body and the
        // signed text must be built from the same unchanged user object.
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(time))
                .addHeader("accessToken", "")
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(time))
                .addHeader("language", "zh-cn")
                .addHeader("timezone", "8")
                .url("https://203.0.113.10:6503/openapi/v2/user/registerAndlogin")
                .post(requestBody).build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), request.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body can be read only once and does blocking I/O, so it is read here on
                // OkHttp's thread before the work is handed to the UI thread.
                body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            if (jsonObject.get("retCode").toString().equals("00000")) {
                                progressDialog.dismiss();
                                HaierApplication.openId = jsonObject.get("openId").toString();
                                // The token comes from a response header, while openId comes from
                                // the JSON body.
                                HaierApplication.accessToken = response.header("accessToken");
                                HaierApplication.phone = phone;
                                HaierApplication.editor.putString("loginId", phone);
                                HaierApplication.editor.putString("password", password);
                                HaierApplication.editor.putBoolean("isLogin", true);
                                // The saved loginId, password and isLogin flag let later launches
                                // treat the user as logged in.
                                HaierApplication.editor.commit();

                                SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, 0);
                                // Missing key defaults to true, so the first successful login on a
                                // device opens the add-device screen and sets the flag to false;
                                // later logins open the device list.
                                Boolean user_first = setting.getBoolean("FIRST", true);
                                if (user_first) {//第一次
                                    setting.edit().putBoolean("FIRST", false).commit();
                                    Intent intent = new Intent(Register2Activity.this, FirstAddDeviceActivity.class);
                                    startActivity(intent);
                                    // finish removes this screen from the back stack, so Back does
                                    // not return to code entry after login.
                                    finish();
                                } else {
                                    Intent intent = new Intent(Register2Activity.this, DeviceListActivity.class);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("password", password);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // On a non-success retCode, the server's retInfo text is shown and
                                // the user can edit the code and retry.
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends only the mobile number, with the same header and signature scheme as login, to the
     * endpoint that issues the SMS code.
     */
    private void activation() {
        long time = new Date().getTime();
        UserBase user = new UserBase();
        user.setMobile(phone);

        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(time))
                .addHeader("accessToken", "")
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(time))
                .addHeader("language", "zh-cn")
                .addHeader("timezone", "8")
                .url("https://203.0.113.10:6503/openapi/v2/user/applyActivationCode")
                .post(requestBody).build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm", "request =  " + request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network-error toast; the countdown is left unchanged, so resend may
                        // already be enabled.
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            if (jsonObject.get("retCode").toString().equals("00000")) {
                                // Only a confirmed send restarts the countdown; an error reply
                                // just shows retInfo.
                                refershList();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
