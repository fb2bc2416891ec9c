/*
 * Second step of password recovery: it receives the phone number through the "phone" intent extra,
 * starts a 30-second resend countdown on arrival, and lets the user either request a new
 * verification code or submit the code with a new password. Both network calls are built on a
 * background thread, signed the same way and enqueued on the shared OkHttp client. Their callbacks
 * read the whole reply on the callback thread, store it in the body field, then parse it on the UI
 * thread. A "00000" retCode restarts the countdown for a code request or opens LoginActivity for a
 * reset; any other code shows retInfo in a toast.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class BackPassword2Activity extends TitleActivity {
    /**
     * Created anew on each accepted Next click and dismissed by every outcome of the reset
     * request; the code-request callbacks never touch it.
     */
    private ProgressDialog progressDialog;
    private TextView contentTV;
    private Button sendBTN;
    private Button nextBTN;
    private EditText verificationET;
    private EditText passwordET;
    private EditText repasswordET;

    /**
     * Target account from the previous screen; it is both the number shown in contentTV and the
     * loginId sent by both requests.
     */
    private String phone;
    /**
     * Raw reply text shared by both callbacks: written on the OkHttp callback thread, then parsed
     * by the runnable each callback posts to the UI thread.
     */
    private String body;
    private JSONObject jsonObject;
    /********与时间相关的变量********/
    private int time;	//	计时器
    /**
     * Non-null only while a countdown runs; refershList uses that to avoid starting a second
     * timer, and the tick that reaches zero cancels and clears it.
     */
    private Timer	mTimer;	//	计时器，在需要定期执行代码的时候需要使用


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password2);
        setTitlt("找回密码");
        setbackground(R.color.btn_white_normal);
        showBackBtn2(this);
        // Must be read before initView, which puts the number into the prompt text.
        phone = getIntent().getStringExtra("phone");
        // findView has to run first because initView and setListener use the views it looks up.
        findView();
        initView();
        setListener();
    }

    /**
     *      @Description:
     *      findView()是用来findView用的
     *  */

    private void findView(){
        contentTV = (TextView) findViewById(R.id.backpassword2_tv_content);
        sendBTN = (Button) findViewById(R.id.backpassword2_btn_send);
        nextBTN = (Button) findViewById(R.id.backpassword2_btn_next);
        passwordET = (EditText) findViewById(R.id.backpassword2_et_password);
        repasswordET = (EditText) findViewById(R.id.backpassword2_et_repassword);
        verificationET = (EditText) findViewById(R.id.backpassword2_et_verification);
    }
    /**
     *      @Description:
     *      initView()进行控件的默认显示操作
     *  */

    private void initView(){
        contentTV.setText("系统将会自动发送验证码短信到您的手机：\n"+phone+"请注意查收");
        // The previous screen has already asked for a code, so the resend button starts locked in
        // its countdown.
        refershList();
    }

    /**
     *      @Description:
     *      setListener()定义控件所需的listener
     *  */

    private void setListener(){

        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The request is built off the UI thread; the button is not locked by this click,
                 // and only a "00000" reply restarts the countdown that disables it.
                 new Thread(new Runnable() {

                    @Override
                    public void run() {
                        activation();
                    }
                }).start();
            }
        });

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, mismatch first, then length. Both bounds are exclusive, so
                // lengths 6 through 254 pass: "abc12" (5 chars) is rejected, "abc123" (6)
                // proceeds. Two empty fields match each other and then fail the length test.
                if (!passwordET.getText().toString().equals(repasswordET.getText().toString())){
                    Toast.makeText(getApplicationContext(), "两次输入的密码不同", Toast.LENGTH_SHORT).show();
                }else if (5 < passwordET.getText().toString().length()&&passwordET.getText().toString().length() < 255){
                    progressDialog = new ProgressDialog(BackPassword2Activity.this);
                    progressDialog.setMessage("Loading...");
                    // Back can cancel the dialog but an outside tap cannot; cancelling does not
                    // stop the request already in flight.
                    progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ResetPassword();
                        }
                    }).start();
                }else {
                    Toast.makeText(getApplicationContext(), "输入的密码格式有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     *      @Description:
     *      refershList开始30秒的重新发送倒计时
     * */
    private  void refershList(){
        // The button is locked first so it cannot be pressed while the countdown runs.
        sendBTN.setEnabled(false);
        time = 30;
        // If a timer is already running, only time is reset to 30 and the existing timer keeps
        // ticking from there, so two countdowns never run in parallel.
        if (mTimer == null) {
            mTimer = new Timer();
            // Zero delay and a 1000 ms period: the first tick runs at once and turns 30 into 29,
            // so the label reads "29s" immediately and reaches 0 on the 30th tick, about 29
            // seconds after the start.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                        // Each tick is posted to the UI thread because it changes the button, and
                        // this keeps every change to time on that one thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time--;
                                sendBTN.setText(time+"s后\n重新发送");
                                // At zero the label and enabled state are restored, and the timer
                                // is cancelled and nulled so the next refershList creates a fresh
                                // one.
                                if (time == 0){
                                    sendBTN.setText("点击重新发送");
                                    sendBTN.setEnabled(true);
                                    if (mTimer != null){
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


    private void activation(){
        // One millisecond timestamp feeds the signature and both the sequenceId and timestamp
        // headers, so all three carry the same value.
        long timestamp = new Date().getTime();
        /* 新建一个UserBase对象，并设置它的登录账号loginId */
        UserBase haierSignInfo = new UserBase();
        haierSignInfo.setLoginId(phone);

        // The signature covers the app id, app key, timestamp and the JSON of haierSignInfo; the
        // body below is serialized again from the same unchanged object, so the signed text and
        // the sent text match.
        String sign = CommonUtil.getSign(HaierApplication.APP_ID,
                HaierApplication.APP_KEY, Long.toString(timestamp), JSON.toJSONString(haierSignInfo));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(haierSignInfo));
        Request request = new Request.Builder()
                .addHeader("appId" , HaierApplication.APP_ID)
                .addHeader("appVersion" ,HaierApplication.appVersion)
                .addHeader("clientId" ,HaierApplication.iMei + "-" +HaierApplication.mac)//本机设备信息
                .addHeader("sequenceId" ,Long.toString(timestamp))
                .addHeader("accessToken" ,"")
                .addHeader("sign" ,sign)
                .addHeader("timestamp" ,Long.toString(timestamp))
                .addHeader("language" ,"zh-cn")
                .addHeader("timezone" ,"8")
                .url("https://203.0.113.10:6503/openapi/v2/user/applyReset")
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("shmshmshm","request =  " + request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read completely here on the callback thread; only parsing and UI
                // updates are moved to the UI thread.
                body = response.body().string();
                BackPassword2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            // A "00000" retCode restarts the resend countdown; any other value
                            // shows the server's retInfo text. A reply that is not valid JSON only
                            // logs a stack trace, so the user sees nothing.
                            if (jsonObject.get("retCode").toString().equals("00000")){
                                refershList();
                            }else {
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

    /**
     * Sends loginId, the new password and the typed verification code (uvc) in one signed request,
     * with the same headers and signing steps as activation but the reset endpoint.
     */
    private void ResetPassword(){
        long timestamp = new Date().getTime();
        /* 新建一个UserBase对象，并设置它的登录账号loginId */
        UserBase haierSignInfo = new UserBase();
        haierSignInfo.setLoginId(phone);
        // Both fields are read on the worker thread started by the Next button, after the password
        // checks passed on the UI thread.
        haierSignInfo.setNewPwd(passwordET.getText().toString());
        haierSignInfo.setUvc(verificationET.getText().toString());

        String sign = CommonUtil.getSign(HaierApplication.APP_ID,
                HaierApplication.APP_KEY, Long.toString(timestamp), JSON.toJSONString(haierSignInfo));
        MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(haierSignInfo));
        Request request = new Request.Builder()
                .addHeader("appId" , HaierApplication.APP_ID)
                .addHeader("appVersion" ,HaierApplication.appVersion)
                .addHeader("clientId" ,HaierApplication.iMei + "-" +HaierApplication.mac)//本机设备信息
                .addHeader("sequenceId" ,Long.toString(timestamp))
                .addHeader("accessToken" ,"")
                .addHeader("sign" ,sign)
                .addHeader("timestamp" ,Long.toString(timestamp))
                .addHeader("language" ,"zh-cn")
                .addHeader("timezone" ,"8")
                .url("https://203.0.113.10:6503/openapi/v2/user/reset")
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every outcome of this request, including a JSON parse error, dismisses
                        // the dialog shown by the Next button.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body = response.body().string();
                BackPassword2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            // On "00000" the server's retInfo is shown and LoginActivity is
                            // started; this activity is not finished here.
                            if (jsonObject.get("retCode").toString().equals("00000")){
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(BackPassword2Activity.this,LoginActivity.class);
                                startActivity(intent);
                            }else {
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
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
