/*
 * First step of password recovery: the user confirms or edits a phone number, prefilled from the
 * saved loginId, and Next sends a signed code request for that number. A progress dialog is shown
 * while the request runs, and every outcome dismisses it. When retCode is "00000" the number is
 * passed as the "phone" extra to BackPassword2Activity, which starts its resend countdown at once
 * because this request has already been made; other codes show retInfo in a toast.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BackPasswordActivity extends TitleActivity {
    private ProgressDialog progressDialog;
    /********控件的定义********/
    private EditText phoneET;
    private Button nextBTN;
    /******与网络请求相关的全局变量*********/
    private String body;
    private JSONObject jsonObject;
    /**
     * Set from the field when the request is built, so the number handed to the next screen is the
     * one that was sent, even if the field is edited while waiting.
     */
    private String phone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password);
        setTitlt("找回密码");
        showBackBtn2(this);
        setbackground(R.color.btn_white_normal);
        findView();
        setListener();
    }

    /**
     *      @Description:
     *      findView()是用来findView用的
     *  */

    private void findView(){
        // An empty string is used when no loginId was saved, which leaves the field blank.
        String loginId = HaierApplication.mySharedPreferences.getString("loginId", "");
        phoneET = (EditText) findViewById(R.id.backpassword_et_phone);
        nextBTN = (Button) findViewById(R.id.backpasswrod_btn_next);
        phoneET.setText(loginId);
    }


    /**
     *      @Description:
     *      setListener()定义控件所需的listener
     *  */

    private void setListener(){

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog per click; Back can cancel it but an outside tap cannot, and
                // cancelling does not stop the request.
                progressDialog = new ProgressDialog(BackPasswordActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The number is not checked here; an empty field is sent as an empty loginId and
                // the reply decides what happens next.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activation();
                    }
                }).start();
            }
        });
    }


    private void activation(){
        // Read on the worker thread started by the click.
        phone = phoneET.getText().toString();
        long timestamp = new Date().getTime();
         /* 新建一个UserBase对象，并设置它的登录账号loginId */
        UserBase haierSignInfo = new UserBase();
        haierSignInfo.setLoginId(phone);

        // Signed and sent the same way as the resend in BackPassword2Activity: one timestamp for
        // the signature and the sequenceId and timestamp headers, and a body serialized from the
        // same object that was signed.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read on the callback thread before the UI work is posted.
                body = response.body().string();
                Log.e("shmshmshm","body = "+body);
                BackPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(body);
                            // Each branch, including the JSON error, dismisses the dialog; only
                            // "00000" moves on to the second screen.
                            if (jsonObject.get("retCode").toString().equals("00000")){
                                progressDialog.dismiss();
                                Intent intent = new Intent(BackPasswordActivity.this,BackPassword2Activity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                            }else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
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
