/*
 * Second step of password recovery: shows the phone number passed in the "phone" extra, runs a
 * 30-second countdown on the resend button, and takes the SMS code plus a new password typed
 * twice. The resend button calls activation() and the next button calls ResetPassword(), each on a
 * new thread that enqueues an OkHttp POST. Their callbacks switch back to the UI thread and judge
 * the JSON reply by its retCode. A successful resend restarts the countdown through refershList(),
 * and a successful reset finishes both this screen and the entry screen held in
 * RevisePasswordActivity.activity. Both callbacks write the shared body and jsonObject fields.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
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

/**
 * @describe 验证码确认,重设密码界面
 *
 */
public class RevisePassword2Activity extends TitleActivity {
    /**
     * Phone number from the launching intent; it is shown in contentTV and sent as the login id in
     * both requests.
     */
    private String phone;
    private EditText verificationET;
    private EditText passwordET;
    private EditText repasswordET;
    private Button nextBTN;
    private Button sendBTN;
    private TextView contentTV;
    /**
     * Countdown timer; null means no countdown is running, which is the test refershList() uses
     * before scheduling a new one.
     */
    private Timer mTimer;
    /**
     * Seconds left on the resend countdown, changed only on the UI thread by the runnable the
     * timer posts.
     */
    private int time;
    private JSONObject jsonObject;
    /**
     * Raw reply text, read on the OkHttp callback thread and parsed later inside runOnUiThread.
     */
    private String body;
    /**
     * Created anew on each valid next click and dismissed in every branch of the ResetPassword()
     * callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password2);
        setTitlt("找回密码");
        showBackBtn2(this);
        setbackground(R.color.white);
        setbackground(R.color.btn_white_normal);
        // If the extra is missing this is null, and the message in contentTV then shows "null".
        phone = getIntent().getStringExtra("phone");
        findView();
        // initView() must follow findView() because it writes to contentTV and starts the
        // countdown on sendBTN, so the countdown begins as soon as the screen opens.
        initView();
        setListener();
    }

    private void findView() {
        contentTV = (TextView) findViewById(R.id.revisepassword2_tv_content);
        sendBTN = (Button) findViewById(R.id.revisepassword2_btn_send);
        nextBTN = (Button) findViewById(R.id.revisepassword2_btn_next);
        passwordET = (EditText) findViewById(R.id.revisepassword2_et_password);
        repasswordET = (EditText) findViewById(R.id.revisepassword2_et_repassword);
        verificationET = (EditText) findViewById(R.id.revisepassword2_et_verification);
    }

    private void initView() {
        contentTV.setText("系统将会自动发送验证码短信到您的手机：\n" + phone + "请注意查收");
        refershList();
    }

    private void setListener() {
        //重新发送按钮的点击事件
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request runs on this thread; the button stays enabled until a
                // successful reply disables it again through refershList().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activation();
                    }
                }).start();
            }
        });

        //下一步按钮的点击事件
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, mismatch first and then length, so a mismatched pair never
                // reaches the length message.
                if (!passwordET.getText().toString().equals(repasswordET.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不同", Toast.LENGTH_SHORT).show();
                } else if (!(5 < passwordET.getText().toString().length() && passwordET.getText().toString().length() < 255)) {
                    Toast.makeText(getApplicationContext(), "输入的密码格式有误", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(RevisePassword2Activity.this);
                    progressDialog.setMessage("Loading...");
                    // Cancelable, so the back key can close the dialog while the request is still
                    // in flight; the reply still arrives and calls dismiss().
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ResetPassword();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 刷新按钮
     */
    private void refershList() {
        // Disabled first so the user cannot resend during the countdown; the final tick enables it
        // again.
        sendBTN.setEnabled(false);
        // Resetting time before the null check means a call during a running countdown restarts it
        // from 30 on the existing timer instead of adding a second one.
        time = 30;
        if (mTimer == null) {
            mTimer = new Timer();
            // Delay 0 and period 1000 ms: the first tick runs at once and shows 29, so the button
            // counts 29 down to 1 and is re-enabled on the thirtieth tick, about 29 seconds later.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the time change and the view
                    // updates are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time = time - 1;
                            sendBTN.setText(time + "s后\n重新发送");
                            if (time == 0) {
                                sendBTN.setText("点击重新发送");
                                sendBTN.setEnabled(true);
                                // Cancelling and clearing mTimer lets the next refershList() call
                                // build a fresh timer, since a cancelled java.util.Timer cannot
                                // schedule again.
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

    /**
     * 再次激活验证码
     **/
    private void activation() {
        // One millisecond value serves as both timestamp and sequenceId, and the same string is
        // signed, so the headers and the signed value agree.
        long timestamp = new Date().getTime();
        UserBase user = new UserBase();
        user.setLoginId(phone);
        String sequenceId = Long.toString(timestamp);
        // The sign covers the same JSON text that is sent as the body, since both come from
        // serialising the same user object.
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, sequenceId, JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Request request = new Request.Builder()
                .addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(timestamp))
                .addHeader("accessToken", "")
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(timestamp))
                .addHeader("language", "zh-cn")
                .addHeader("timezone", "8")
                .url("https://203.0.113.10:6503/openapi/v2/user/applyReset")
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm", "request =  " + request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the body here on the callback thread; only the stored text is
                // used on the UI thread.
                body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            // Only retCode "00000" counts as success and restarts the countdown;
                            // any other code shows the server's retInfo.
                            if (jsonObject.get("retCode").toString().equals("00000")) {
                                refershList();
                            } else {
                                Toast.makeText(RevisePassword2Activity.this.getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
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
     * 重设密码
     **/
    private void ResetPassword() {
        // Sends loginId, newPwd and the typed code (set through setUvc) as one signed JSON POST,
        // with the same header scheme as activation().
        long timestamp = new Date().getTime();
        UserBase user = new UserBase();
        user.setLoginId(phone);
        user.setNewPwd(passwordET.getText().toString());
        user.setUvc(verificationET.getText().toString());
        String sequenceId = Long.toString(timestamp);
        String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, sequenceId, JSON.toJSONString(user));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
        Request request = new Request.Builder()
                .addHeader("appId", HaierApplication.APP_ID)
                .addHeader("appVersion", HaierApplication.appVersion)
                .addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
                .addHeader("sequenceId", Long.toString(timestamp))
                .addHeader("accessToken", "")
                .addHeader("sign", sign)
                .addHeader("timestamp", Long.toString(timestamp))
                .addHeader("language", "zh-cn")
                .addHeader("timezone", "8")
                .url("https://203.0.113.10:6503/openapi/v2/user/reset")
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing the dialog before the toast lets the user press next again
                        // after a network failure.
                        progressDialog.dismiss();
                        Toast.makeText(RevisePassword2Activity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            // On success retInfo is shown and both recovery screens close, taking
                            // the user back past the entry screen.
                            if (jsonObject.get("retCode").toString().equals("00000")) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
                                // Uses the static reference set in
                                // RevisePasswordActivity.onCreate, so the entry screen must have
                                // been created before this one.
                                RevisePasswordActivity.activity.finish();
                                RevisePassword2Activity.this.finish();
                            } else {
                                Toast.makeText(RevisePassword2Activity.this.getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }
}
