/*
 * Signs a user in with phone and password through two chained network calls, then opens the device
 * list. A tap on the login button checks the input and runs login() on a worker thread. login()
 * posts a password-grant form to URL_LOGIN to get an access token. That token is AES-encrypted
 * with a key built from the app key and a millisecond timestamp, and login(String) posts the
 * result to GET_TOKEN. Fields such as phone, password, time, captcha_token and progressDialog
 * carry state across these steps and their callbacks, and every view change goes back through
 * runOnUiThread.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.OneKeyClearEditText;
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

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the login button and the register and forgot-password links; the
 * show-password control gets its own listener in bindView.
 */
public class LoginActivity extends Activity implements OnClickListener {

	private OneKeyClearEditText phoneET;
	private OneKeyClearEditText passwordET;

	private Button pwdCB;
	private TextView loginBTN;

	private TextView registerTV;
	private TextView forgetpwdTV;

	/**
	 * Form body for the first login call, rebuilt on each attempt so the captcha parts are present
	 * only when the captcha field has text.
	 */
	private RequestBody requestBody;

	private String phone;
	private String password;
	private String body;
	private ProgressDialog progressDialog;
	private final int READ_PHONE_STATE = 0;
	private String Imei;

	/**
	 * True while the password is masked; each tap on the show-password control flips it.
	 */
	private boolean pass = true;
	private String access_token;
	private JSONObject jsonObject;
	/**
	 * Millisecond timestamp taken once per successful first call. It keys the token encryption and
	 * is read again by login(String) for the sign, timestamp and sequenceId, so both steps see the
	 * same value.
	 */
	private long time;

	private EditText picVerET;
	private ImageView picVerIV;
	/**
	 * Token from the last captcha_required error, sent back with the typed answer on the next
	 * attempt.
	 */
	private String captcha_token;
	private String captcha_image;

	private LinearLayout mainLayout;
	private ProgressBar mProgressBar01;
	private String SHARE_APP_TAG = "1";

	private RelativeLayout verRl;
	/**
	 * Set on each focus change of the password field, together with the text it held at that
	 * moment; the key listener uses them so one delete press right after focusing can empty the
	 * field.
	 */
	private boolean etHasFocus = false;
	private String etText;

	/**
	 * Views must be found before listeners are bound and before locData writes saved values into
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findView();

		bindView();

		locData();

	}

	private void findView() {

		phoneET = (OneKeyClearEditText) this.findViewById(R.id.login_et_phone);

		passwordET = (OneKeyClearEditText) this.findViewById(R.id.login_et_password);

		// The show-password view is a CheckBox, a Button subclass, so it fits the Button field.
		pwdCB = (CheckBox) this.findViewById(R.id.main_cb_showpwd);

		loginBTN = (Button) this.findViewById(R.id.main_btn_login);

		registerTV = (TextView) this.findViewById(R.id.main_tv_register);
		registerTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerTV.getPaint().setAntiAlias(true);

		forgetpwdTV = (TextView) this.findViewById(R.id.main_tv_forgetpwd);
		forgetpwdTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetpwdTV.getPaint().setAntiAlias(true);

		picVerET = (EditText) this.findViewById(R.id.login_et_pic_ver);
		picVerIV = (ImageView) this.findViewById(R.id.login_iv_ver);
		verRl = (RelativeLayout) this.findViewById(R.id.login_rl_pic);

		// Only these three views use the activity's onClick; the password toggle is wired
		// separately in bindView.
		forgetpwdTV.setOnClickListener(this);
		loginBTN.setOnClickListener(this);
		registerTV.setOnClickListener(this);
	}

	private void bindView() {

		// The phone field shows its clear icon only while focused.
		phoneET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneET.setClearDrawableVisible(hasFocus);
			}
		});

		passwordET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etHasFocus = hasFocus;
				etText = passwordET.getText().toString();
				passwordET.setClearDrawableVisible(hasFocus);
			}
		});

		passwordET.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int inputType = passwordET.getInputType();
				// 129 equals TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 128), the masked
				// type the toggle restores, so the clear-on-delete rule applies only while the
				// password is hidden.
				if (inputType == 129) {

					// Example: focus arrives with "abc123" and delete is pressed with the text
					// unchanged, so the whole field is emptied. Any other key event, including the
					// release of that same delete key, clears etHasFocus, so only one press per
					// focus can do this.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (etHasFocus) {
							if (etText.equals(passwordET.getText().toString())) {
								passwordET.setText("");
							}
						}
					} else {
						etHasFocus = false;
					}
				}
				// Returning false lets the field still handle the key normally.
				return false;
			}
		});

		pwdCB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pass) {
					pass = false;
					// Shown state: the clear icon is hidden, and the input type no longer equals
					// 129, so delete removes single characters.
					passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordET.setClearDrawableVisible(false);
				} else {
					pass = true;
					passwordET.setClearDrawableVisible(true);
					// Masked state again, with the clear icon back and the type matching the 129
					// check above.
					passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tv_forgetpwd:
			startActivity(new Intent(this, BackPasswordActivity.class));
			break;

		case R.id.main_btn_login:

			phone = phoneET.getText().toString();
			password = passwordET.getText().toString();

			// The phone format is checked first, then a minimum password length of 6; the network
			// is touched only when both pass.
			if (!CommonUtil.isPhone(phone)) {
				Toast.makeText(LoginActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(LoginActivity.this, "请输入正确的密码！", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				// Back can close the dialog but an outside touch cannot; the request goes on
				// either way, and the callbacks dismiss it only if it is still showing.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				// login() enqueues its call, so this thread only builds and hands off the request.
				new Thread(new Runnable() {

					@Override
					public void run() {

						login();
					}
				}).start();
			}
			break;

		case R.id.main_tv_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("title", "register");
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	/**
	 * Builds the password-grant form. With a non-empty captcha field it carries captcha_token and
	 * the typed answer on top of the six client and credential fields; otherwise only those six.
	 */
	private void login() {
		if (!picVerET.getText().toString().isEmpty()) {
			Log.e("shmshmshm", "!11111111111111111");
			requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("client_id", "cleanrobot")
					.addFormDataPart("client_secret", "YOUR_CLIENT_SECRET").addFormDataPart("grant_type", "password")
					.addFormDataPart("connection", "basic_password").addFormDataPart("username", phone).addFormDataPart("password", password)
					.addFormDataPart("captcha_token", captcha_token).addFormDataPart("captcha_answer", picVerET.getText().toString()).build();
		} else {
			requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("client_id", "cleanrobot")
					.addFormDataPart("client_secret", "YOUR_CLIENT_SECRET").addFormDataPart("grant_type", "password")
					.addFormDataPart("connection", "basic_password").addFormDataPart("username", phone).addFormDataPart("password", password).build();
		}

		Request request = new Request.Builder().addHeader("Content-Type", " application/x-www-form-urlencoded").url(AppConstants.URL_LOGIN)
				.post(requestBody).build();

		// sClient is the application-wide client. Its callbacks run off the main thread, which is
		// why each view update is wrapped in runOnUiThread.
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// On a network failure: show a toast and close the dialog if it is still open.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						Log.e("shmshmshm", "request = " + request.toString() + request.body().toString());
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {

				// An OkHttp body can be read only once, so the text is kept in the field body.
				body = response.body().string();
				Log.e("shmshmshm", "body length = " + body.length());
				// This local fastjson object hides the org.json field jsonObject, which only
				// login(String) uses.
				final com.alibaba.fastjson.JSONObject jsonObject = CommonUtil.parseObject(body);
				access_token = jsonObject.getString("access_token");
				// A missing or empty token means the grant failed; the branches below pick which
				// message to show.
				if (access_token == null || access_token.isEmpty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// Errors are checked in order: captcha_required first, then any
							// error_description text, then a generic failure message.
							if (jsonObject.getString("error") != null && jsonObject.getString("error").equals("captcha_required")) {

								captcha_token = jsonObject.getString("captcha_token");
								captcha_image = jsonObject.getString("captcha_image");

								verRl.setVisibility(View.VISIBLE);
								// the image comes as a data URI; decode the part after the comma
								picVerIV.setImageBitmap(stringtoBitmap(captcha_image.split(",")[1]));

								Toast.makeText(getApplicationContext(), "请输入验证码再次登录", Toast.LENGTH_SHORT).show();
							} else if (jsonObject.getString("error_description") != null) {
								Toast.makeText(getApplicationContext(), jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
							}

						}
					});

					return;
				}

				// The phone is stored before the side thread starts, because that thread registers
				// push under HaierApplication.phone.
				HaierApplication.phone = phone;
				getmThread().start();

				HaierApplication.userToken = access_token;

				// time must be set before login(sign) runs, because that method signs and
				// timestamps its request with this same value.
				time = new Date().getTime();
				// The key is the Base64 form of SHA256.getkey over the app key and the timestamp
				// string; the access token encrypted with it becomes the sdTokenSign sent next.
				String shakey = Base64.encodeBase64String(SHA256.getkey(HaierApplication.APP_KEY, Long.toString(time)));
				try {
					String sign = AES256.encrypt(access_token, shakey);
					login(sign);
				} catch (Exception e) {
					// An encryption failure only prints the trace: no second call is made, and
					// nothing on this path dismisses the dialog.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Decodes Base64 text (flag 0 is Base64.DEFAULT) into bytes and then a Bitmap. Returns null
	 * when decoding throws or when the bytes are not a readable image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = android.util.Base64.decode(string, 0);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Second step: wraps the encrypted token in a UserBase as sdTokenSign and posts its JSON to
	 * GET_TOKEN. The sign comes from CommonUtil.getSign over the app id, app key, the shared
	 * timestamp and that same JSON text, so the body and the sign are built from one
	 * serialization.
	 */
	private void login(String token) {

		UserBase user = new UserBase();
		user.setSdTokenSign(token);
		String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user));

		MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

		RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));

		// accessToken is sent empty here; the token this call returns is what later requests put
		// in that header. clientId joins the stored IMEI and MAC with a dash.
		Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID).addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac).addHeader("sequenceId", Long.toString(time))
				.addHeader("accessToken", "").addHeader("sign", sign).addHeader("timestamp", Long.toString(time)).addHeader("language", "zh-cn")
				.addHeader("timezone", "8").url(AppConstants.GET_TOKEN).post(requestBody).build();

		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read here on the callback thread; all view and JSON work follows on
				// the UI thread.
				body = response.body().string();
				Log.e("shmshmshm", "body length = " + body.length());

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog closes whatever the result.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						try {
							jsonObject = new JSONObject(body);
							// Only retCode "00000" counts as success; any other code ends quietly
							// on this screen.
							if (jsonObject != null && jsonObject.getString("retCode") != null && jsonObject.getString("retCode").equals("00000")) {

								String token = jsonObject.getString("accessToken");
								String openId = jsonObject.getString("openId");
								HaierApplication.accessToken = token;
								HaierApplication.openId = openId;

								// Saves the login state. loginId and password are the keys locData
								// reads back on the next start, and commit writes them
								// synchronously before the device list opens.
								HaierApplication.editor.putBoolean("isLogin", true);
								HaierApplication.editor.putString("accessToken", token);
								HaierApplication.editor.putString("token", HaierApplication.userToken);
								HaierApplication.editor.putString("openId", openId);
								HaierApplication.editor.putString("loginId", phone);
								HaierApplication.editor.putString("password", password);
								HaierApplication.editor.commit();

								Intent intent = new Intent(LoginActivity.this, DeviceListActivity.class);
								startActivity(intent);

							}

						} catch (JSONException e) {
							// Malformed JSON, or a success reply missing accessToken or openId,
							// ends up here and leaves the user on this screen.
							e.printStackTrace();
						}
					}

				});

			}
		});

	}

	/**
	 * Prefills the form from the preferences written after a successful login; keys that are
	 * missing give empty fields.
	 */
	private void locData() {

		String loginId = HaierApplication.mySharedPreferences.getString("loginId", "");
		String password = HaierApplication.mySharedPreferences.getString("password", "");

		phoneET.setText(loginId);
		passwordET.setText(password);

	}

	// 信鸽注册推送
	private Thread getmThread() {
		// Returns a new, unstarted thread, started once per successful first call. It registers
		// Tencent XG push under HaierApplication.phone, then sets up a Hyphenate chat account for
		// the same phone with a fixed password. After a successful chat login it loads groups and
		// conversations.
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// 信鸽
				XGPushManager.registerPush(getApplicationContext(), HaierApplication.phone, new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.e("xinge", "注册成功，设备token为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.e("xinge", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});

				try {
					// A failed account creation is caught, so it does not stop the login attempt
					// below.
					EMClient.getInstance().createAccount(phone, "123456");
				} catch (final HyphenateException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							e.getErrorCode();
						}
					});
				}

				// 环信
				Log.e("shmshmshm", "登录环信");

				// The login is skipped when the SDK reports a previous login.
				if (EMClient.getInstance().isLoggedInBefore()) {
					Log.e("shmshmshm", "已环信");
				} else {
					Log.e("shmshmshm", "开始登录环信");
					EMClient.getInstance().login(phone, "123456", new EMCallBack() {

						@Override
						public void onSuccess() {
							Log.e("shmshmshm", "环信login: onSuccess");
							EMClient.getInstance().groupManager().loadAllGroups();
							EMClient.getInstance().chatManager().loadAllConversations();

						}

						@Override
						public void onProgress(int progress, String status) {
							Log.e("shmshmshm", "login: onProgress");
						}

						@Override
						public void onError(final int code, final String message) {
							Log.e("shmshmshm", "login: onError: " + code);
							Log.e("shmshmshm", "login: message: " + message);
						}
					});
				}

			}
		});
		return mThread;
	}

}
