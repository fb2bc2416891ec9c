/*
 * Runs phone-number sign-up in three asynchronous steps. On creation it fetches a captcha image.
 * The SMS button posts the phone number and captcha answer to request a text-message code. The
 * next button posts phone, SMS code and password to create the account. All requests go through
 * the shared HaierApplication.sClient with the app token as a bearer header, and every callback
 * hops to the UI thread before touching views; captcha_token (set by getPicture) and phone (set on
 * the SMS button) carry state from earlier steps into later requests.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.OneKeyClearEditText;
import com.galdarix.TABcleanrobot.View.ProDialog;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleActivity {
    private LinearLayout pswdLL;
    private Button nextBTN,verBTN,editBTN;
    private TextView contentTV,loginTV;
    /**
     * body holds the most recent raw response text from any of the three requests; the UI-thread
     * runnables read this shared field when they run rather than a copy taken in the callback.
     */
    private String phone,password,repassword,captcha_token,captcha_image,etText,body,title;
    private JSONObject jsonObject;
    private OneKeyClearEditText phoneET,picVerET,passwordET,smsVerET,repasswordET;
    /**
     * mTimer is non-null only while an SMS countdown is running, and time holds the seconds left;
     * both are read and written on the UI thread.
     */
    private Timer mTimer;
    private int time;
    private ImageView showPWDIV,pswdIV,showRePWDIV,verIV;
    private boolean etHasFocus;
    private Context mContext;
    private ProDialog proDialog;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext=this;
        title=getIntent().getStringExtra("title");
        setTitlt("注册");
        showBackBtn2(this);
        findView();
        setListener();
        proDialog= ProDialog.createDialog(mContext);
        // The captcha is requested right away so that a captcha_token exists before the user can
        // ask for an SMS code.
        getPicture();

    }

    private void findView(){
        verIV=findViewById(R.id.register_iv_ver);
        contentTV=findViewById(R.id.register_tv_content);
        loginTV=findViewById(R.id.register_tv_login);
        verBTN=findViewById(R.id.register_btn_ver);
        phoneET=findViewById(R.id.register_et_phone);
        picVerET = findViewById(R.id.register_et_pic_ver);
        editBTN=findViewById(R.id.register_btn_next);
        passwordET=findViewById(R.id.register_et_password);
        repasswordET=findViewById(R.id.register_et_repassword);
        smsVerET=findViewById(R.id.register_et_ver);
        pswdLL=findViewById(R.id.register_ll_pswd);
        pswdIV=findViewById(R.id.register_iv_pswd);
        // Underlining plus anti-aliasing makes the back-to-login text look like a link; tapping it
        // just finishes this screen.
        loginTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginTV.getPaint().setAntiAlias(true);
    }

    private void setListener(){
        // Tapping the captcha picture fetches a fresh one, which also replaces captcha_token, so
        // the typed answer must match the latest image.
        verIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicture();
            }
        });
        editBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                password = passwordET.getText().toString();
                // Compares the raw field texts; on a mismatch only a toast is shown and nothing is
                // sent.
                if (!passwordET.getText().toString().equals(repasswordET.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不同", Toast.LENGTH_SHORT).show();
                }else {
                    // A new progress dialog is built on each click; signup's response callback is
                    // what dismisses it.
                    progressDialog  = new ProgressDialog(RegisterActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // The catch only sees exceptions thrown while building and enqueuing the
                    // request; network and server failures arrive later through the callback
                    // instead.
                    try {
                        signup();
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        verBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // phone is captured only here, and signup later sends this stored value rather
                // than rereading the field.
                phone=phoneET.getText().toString();
                // With an empty captcha answer the click does nothing and shows no message.
                if (!picVerET.getText().toString().isEmpty()){
                    activation();
                }
            }

        });

        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                phoneET.setClearDrawableVisible(hasFocus);
            }
        });

        passwordET.addTextChangedListener(textWatcher);

        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Shows the strength row only once the password has six or more characters and picks an icon
     * from checkPassword's score.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (passwordET.getText().toString().length()>5){
                pswdLL.setVisibility(View.VISIBLE);
                String password=passwordET.getText().toString();
                // For any non-empty password the score is at least 1, since every character is a
                // digit, an ASCII letter or counted as "other"; for example "abc123" scores 2
                // (lowercase plus digit) and shows the two icon, while "Abc12!" scores 4 and shows
                // three.
                if (checkPassword(password)==1){
                    pswdIV.setImageResource(R.drawable.one);
                }
                if (checkPassword(password)==2){
                    pswdIV.setImageResource(R.drawable.two);
                }
                if (checkPassword(password)>2){
                    pswdIV.setImageResource(R.drawable.three);
                }
                Log.e("shmshmshm", "checkPassword(password) = "+checkPassword(password) );
            }else{
                pswdLL.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Disables the SMS button and counts down from delay seconds. The task runs immediately and
     * then every 1000 ms, and each tick decrements first, so delay 60 shows "59s" at once and
     * re-enables the button on the sixtieth tick, about 59 seconds later. If a countdown is
     * already running, only time is reset and the existing timer keeps ticking.
     */
    private void refershList(final int delay) {
        verBTN.setEnabled(false);
        time = delay;
        if (mTimer == null) {
            mTimer=new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the button update and the
                    // counter change are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            verBTN.setText(time+"s");
                            if (time == 0) {
                                verBTN.setText("发送短信");
                                verBTN.setEnabled(true);
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    // Clearing the field lets the next refershList call create a
                                    // new timer, since a cancelled Timer cannot be rescheduled.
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
     * Requests an SMS code for the registration scenario, proving the captcha with the token from
     * getPicture and the typed answer. On success the button starts a countdown of the server's
     * delay value; otherwise the server's error_description is shown, or a generic message.
     * proDialog is dismissed in every outcome.
     */
    private void activation(){
        proDialog.show();
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("phone_number",phone);
        jsonObject.put("scenario","registration");
        jsonObject.put("captcha_token",captcha_token);
        jsonObject.put("captcha_answer",picVerET.getText().toString());
        final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, jsonObject.toJSONString());
        Request request=new Request.Builder().addHeader("Authorization", "Bearer " + HaierApplication.appToken)
                .addHeader("Content-Type","application/json-cn")
                .url(AppConstants.SEND_SMS_VERIFICATION)
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        if (proDialog.isShowing()){
                            proDialog.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                body=response.body().string();
                Log.e("shmshmshm", "body = "+body );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject bodys = CommonUtil.parseObject(body);
                        // getBoolean returns a Boolean object, so the null check keeps a missing
                        // key from throwing on unboxing and sends that case to the error branch.
                        if (bodys.getBoolean("success")!=null&&bodys.getBoolean("success")){
                            refershList(bodys.getIntValue("delay"));
                            if (proDialog.isShowing()){
                                proDialog.dismiss();
                            }
                        }else{
                            if (bodys.getString("error_description")!=null){
                                Toast.makeText(getApplicationContext(),bodys.getString("error_description"),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(),"发送失败",Toast.LENGTH_SHORT).show();
                            }
                            if (proDialog.isShowing()){
                                proDialog.dismiss();
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * Creates the account from the stored phone, the typed SMS code and the password. On success
     * it shows a toast and finishes back to the previous screen. On failure it shows the server's
     * error_description or a generic message and stays on the screen.
     */
    private void signup(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("phone_number",phone);
        jsonObject.put("verification_code",smsVerET.getText().toString());
        jsonObject.put("password",passwordET.getText().toString());
        final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, jsonObject.toJSONString());
        Request request=new Request.Builder().addHeader("Authorization", "Bearer " + HaierApplication.appToken)
                .addHeader("Content-Type","application/json")
                .url(AppConstants.SIGN_UP)
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body =response.body().string();
                Log.e("shmshmshm", "body = "+ body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed before parsing, so it closes whether
                        // registration succeeds or fails.
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        JSONObject bodys = CommonUtil.parseObject(body);

                        // The null check on bodys covers a response body that does not parse as a
                        // JSON object, which falls through to the generic failure toast.
                        if (bodys != null&&bodys.getBoolean("success")!=null&&bodys.getBoolean("success")) {
                            Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }  else {
                            if (bodys!=null&&bodys.getString("error_description")!=null){
                                Toast.makeText(getApplicationContext(),bodys.getString("error_description"),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(),"注册失败",Toast.LENGTH_SHORT).show();
                            }
                            // proDialog may still be up from the SMS request, so it is closed here
                            // as well.
                            if (proDialog.isShowing()){
                                proDialog.dismiss();
                            }
                        }


                    }

                });
            }
        });
    }

    /**
     * Posts an empty JSON object to fetch a captcha. The reply supplies captcha_token, which
     * activation sends back, and captcha_image, an encoded picture whose Base64 payload follows a
     * header and a comma.
     */
    private void getPicture(){
        JSONObject jsonObject=new JSONObject();
        final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSONS, jsonObject.toJSONString());
        Request request=new Request.Builder().addHeader("Authorization", "Bearer " + HaierApplication.appToken)
                .url(AppConstants.GET_VER_PICTURE)
                .post(requestBody)
                .build();
        HaierApplication.sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                body=response.body().string();
                Log.e("shmshmshm", "body = "+body );
                // Runs on the OkHttp worker thread, so the captcha fields are written there and
                // read later on the UI thread; a body that isn't a JSON object leaves them null.
                JSONObject bodys=CommonUtil.parseObject(body);
                captcha_token= bodys.getString("captcha_token");
                captcha_image=bodys.getString("captcha_image");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty image leaves the previous picture in place.
                        if (captcha_image!=null&&!captcha_image.isEmpty()){

                            // Only the text after the first comma is decoded, dropping the header
                            // in front of the Base64 data.
                            verIV.setImageBitmap(stringtoBitmap(captcha_image.split(",")[1]));
                        }
                    }

                });
            }
        });
    }

    /**
     * Decodes Base64 text with default flags into a Bitmap. The result is null when the decode
     * throws or the bytes are not a recognised image, and passing null to setImageBitmap clears
     * the view.
     */
    public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string,Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scores password variety from 0 to 4: one point each for containing a digit, an ASCII
     * uppercase letter and an ASCII lowercase letter, plus one if any character falls outside
     * those three sets. Only the empty string scores 0.
     */
    private int checkPassword(String pwd){
        int check=0;
        int i=0;
        int j=0;
        int k=0;
        int pwdLong=0;
        String reg="[0-9]";
        Pattern p0=Pattern.compile(reg);
        Matcher m0=p0.matcher(pwd);
        while (m0.find()){
            i++;
        }
        // pwdLong accumulates the count of characters matched by the three classes, since each
        // match covers exactly one char.
        pwdLong=pwdLong+i;
        Log.e("shmshmshm", "数字 = "+i );
        if  (i>0){
            check=check+1;
        }
        Pattern p1=Pattern.compile("[A-Z]");
        Matcher m1=p1.matcher(pwd);
        while (m1.find()){
            j++;
        }
        pwdLong=pwdLong+j;
        Log.e("shmshmshm", "大写 = "+j );
        if (j>0){
            check=check+1;
        }
        Pattern p2=Pattern.compile("[a-z]");
        Matcher m2=p2.matcher(pwd);
        while (m2.find()){
            k++;
        }
        pwdLong=pwdLong+k;
        Log.e("shmshmshm", "小写 = "+k );
        if (k>0){
            check=check+1;
        }
        // Any leftover characters mean something outside the three classes, such as a symbol, a
        // space or a non-ASCII letter; for "Abc12!" pwdLong is 5 against a length of 6, so this
        // adds the fourth point.
        if (pwd.length()>pwdLong){
            check=check+1;
        }
        return check;
    }

}
