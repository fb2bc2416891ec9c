/*
 * Entry screen of password recovery: takes a phone field and a new password typed twice, checks
 * them locally, then sends a PUT to AppConstants.RESET_PASSWORD carrying the stored user token.
 * The update button shows a progress dialog and runs reset() on a new thread; its OkHttp callback
 * parses the reply with CommonUtil.parseObject and reports the success flag or the server's
 * error_description. The static activity field lets RevisePassword2Activity finish this screen
 * when its own reset succeeds. activation() holds the applyReset request that opens
 * RevisePassword2Activity with the phone number.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

/**
 * @describe 找回密码入口界面
 *
 */
public class RevisePasswordActivity extends TitleActivity {
	private EditText phoneET;
	private EditText pwdET;
	private EditText repwdET;
	private Button updateBTN;
	private JSONObject jsonObject;
	private String phone;
	private String body;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate to the latest instance and not cleared here; RevisePassword2Activity calls
	 * finish() on it after a successful reset.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_password);
		activity=this;
		setbackground(R.color.white);
		setTitlt("找回密码");
		showBackBtn2(this);
		findView();
		setListener();
	}

	private void findView() {
		phoneET = (EditText) findViewById(R.id.revisepassword_et_phone);
		pwdET = (EditText) findViewById(R.id.revisepassword_et_password);
		repwdET = (EditText) findViewById(R.id.revisepassword_et_repassword);
		updateBTN = (Button) findViewById(R.id.revisepassword_btn_update);
	}

	private void setListener() {
		// 重设密码按钮的点击事件
		updateBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rules as the second screen: the two entries must match, then be 6 to 254
				// characters long.
				if (!pwdET.getText().toString().equals(repwdET.getText().toString())) {
					Toast.makeText(RevisePasswordActivity.this.getApplicationContext(), "两次输入的密码不同", Toast.LENGTH_SHORT).show();
				} else if (!(5 < pwdET.getText().toString().length() && pwdET.getText().toString().length() < 255)) {
					Toast.makeText(RevisePasswordActivity.this.getApplicationContext(), "输入的密码格式有误", Toast.LENGTH_SHORT).show();
				} else {
					//请求网络数据的进度条
					progressDialog = new ProgressDialog(RevisePasswordActivity.this);
					progressDialog.setMessage("Loading...");
					// Cancelable, so the user can leave the dialog with back; the callback checks
					// isShowing before dismissing it.
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							reset();
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 重设密码方法
	 **/
	private void reset() {
		phone = phoneET.getText().toString();
		long timestamp = new Date().getTime();
		UserBase user = new UserBase();
		// The body carries the phone field's text as old_password and the first password field as
		// new_password.
		user.setOld_password(phoneET.getText().toString());
		user.setNew_password(pwdET.getText().toString());
		String sequenceId = Long.toString(timestamp);
		// The signature is computed over the same JSON text that is sent as the body, with one
		// timestamp as the sequenceId.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, sequenceId, JSON.toJSONString(user));
		MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
		// Unlike the applyReset requests, this one uses PUT and authenticates with the bearer
		// token held in HaierApplication.userToken.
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
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", "Bearer " + HaierApplication.userToken)
				.url(AppConstants.RESET_PASSWORD)
				.put(requestBody)
				.build();
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				body = response.body().string();
				Log.e("shmshmshm","body = "+body);
				// Parsing happens on the OkHttp thread before switching to the UI; a body that
				// isn't a JSON object parses to an empty one, which counts as a failure below.
				jsonObject = new JSONObject();
				jsonObject = CommonUtil.parseObject(body);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog may already be gone if the user cancelled it with back, hence
						// the isShowing check.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// fastjson's getBoolean returns a Boolean, so the null check guards the
						// unboxing when the reply has no success key; only an explicit true counts
						// as success.
						if (jsonObject.getBoolean("success") != null && jsonObject.getBoolean("success")) {
							// Success only shows a message; this screen stays open.
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						} else if (jsonObject.getString("error_description") != null) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Posts the phone field as loginId to the applyReset endpoint; on retCode "00000" it opens
	 * RevisePassword2Activity with that number so the next screen can ask for the code.
	 */
	private void activation() {
		phone = phoneET.getText().toString();
		long timestamp = new Date().getTime();
		UserBase user = new UserBase();
		user.setLoginId(phone);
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
				.url("https://203.0.113.10:6503/openapi/v2/user/applyReset")
				.post(requestBody)
				.build();
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// progressDialog is the one created by the update click; this method does
						// not create its own.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				body = response.body().string();
				Log.e("shmshmshm","body = "+body);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						jsonObject = new JSONObject();
						// Here parsing happens on the UI thread, unlike reset(), which parses
						// before posting.
						jsonObject = CommonUtil.parseObject(body);
						// Calling equals on the literal keeps a missing retCode, which getString
						// returns as null, from throwing and sends that case to the else branch.
						if ("00000".equals(jsonObject.getString("retCode"))) {
							progressDialog.dismiss();

							Intent intent = new Intent(RevisePasswordActivity.this, RevisePassword2Activity.class);
							// Passes the phone captured at the start of the method, not the
							// field's current text.
							intent.putExtra("phone", phone);
							startActivity(intent);
						} else {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), jsonObject.getString("retInfo"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
