/*
 * Shows the settings screen, fills in the user's nickname from the user-info endpoint and the
 * saved header image, and sends each row tap to its own screen. onResume refreshes both on every
 * return: it starts getInfo on a new thread and reads the header image from a path built from the
 * current phone number. The raw reply is kept in body, so the personal center screen gets the last
 * fetched profile. Logging out clears the stored login flag, opens the login screen and finishes
 * this screen and the device list screen.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.UserInfo;
import com.galdarix.TABcleanrobot.data.UserProfile;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends TitleActivity implements View.OnClickListener {
	private RelativeLayout qrRL;
	private RelativeLayout aftersaleRL;
	private RelativeLayout tatahomeRL;
	private RelativeLayout onlinemallRL;
	private RelativeLayout deviceshareRL;
	private RelativeLayout aboutRL;
	private RelativeLayout personalcenterRL;

	private JSONObject jsonObject;
	/**
	 * Raw JSON of the last user-info reply, written on the OkHttp callback thread; it stays null
	 * until the first reply arrives, so a tap on personal center before then passes null.
	 */
	private String body;
	private UserInfo ret;
	private TextView nameTV;
	private ImageView headerIV;
	private Button outBTN;
	private String headerpath;
	private ProgressDialog progressDialog;

	public static UserProfile userProfile;

	/**
	 * Set to the newest instance in onCreate so other classes can reach this screen; nothing here
	 * clears it.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		activity = this;
		setTitlt("设置");
		showBackBtn2(this);
		setbackground(R.color.bottom_text_color_normal);
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取个人信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				getInfo();
			}
		}).start();
		// The header image is stored per user, under a folder named by HaierApplication.phone, so
		// each account shows only its own picture.
		headerpath =  Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/com.galdarix.TABcleanrobot/haierrobot#apitest/"
				+ HaierApplication.phone + "/image/header.png";
		// Checked again on every resume, so a picture saved while another screen was open shows
		// once the user comes back.
		if (getDiskBitmap(headerpath) != null) {
			headerIV.setImageBitmap(getDiskBitmap(headerpath));
		}
	}

	private void findView() {
		personalcenterRL = (RelativeLayout) findViewById(R.id.setting_rl_personalcenter);
		aftersaleRL = (RelativeLayout) findViewById(R.id.setting_rl_aftersaleservice);
		tatahomeRL = (RelativeLayout) findViewById(R.id.setting_rl_tatahome);
		onlinemallRL = (RelativeLayout) findViewById(R.id.setting_rl_onlinemall);
		deviceshareRL = (RelativeLayout) findViewById(R.id.setting_rl_deviceshare);
		aboutRL = (RelativeLayout) findViewById(R.id.setting_rl_about);
		qrRL = (RelativeLayout) findViewById(R.id.setting_rl_qr);

		headerIV = (ImageView) findViewById(R.id.setting_iv_header);
		nameTV = (TextView) findViewById(R.id.setting_tv_name);
		outBTN = (Button) findViewById(R.id.setting_btn_out);
	}

	private void setListener() {
		qrRL.setOnClickListener(this);
		outBTN.setOnClickListener(this);
		personalcenterRL.setOnClickListener(this);
		aftersaleRL.setOnClickListener(this);
		tatahomeRL.setOnClickListener(this);
		onlinemallRL.setOnClickListener(this);
		deviceshareRL.setOnClickListener(this);
		aboutRL.setOnClickListener(this);
	}

	/**
	 * 加载本地图片
	 * 
	 * @param pathString 图片路径
	 * @return 图片，文件不存在或读取失败时为 null
	 */
	private Bitmap getDiskBitmap(String pathString) {
		// Stays null when the file does not exist or BitmapFactory cannot decode it; any exception
		// is swallowed, so callers only need a null check.
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_rl_personalcenter:
			// Passes the unparsed JSON text, not a UserInfo object, so the receiving screen parses
			// it itself.
			startActivity(new Intent(this, PersonalCenterActivity.class).putExtra("userInfo", body));
			break;
		case R.id.setting_rl_qr: // 二维码
			Intent qrIntent = new Intent(this, PersonQRActivity.class);
			// Reads the nickname from the view rather than from ret, so it is the text getInfo
			// last set, or the layout's own text if no nickname has arrived.
			qrIntent.putExtra("name", nameTV.getText().toString());
			startActivity(qrIntent);
			break;
		case R.id.setting_rl_aftersaleservice: // 售后服务
			startActivity(new Intent(this, AfterSalesActivity.class));
			break;
		case R.id.setting_rl_tatahome: { // 嗒嗒家园
			Intent intent = new Intent(this, TaTaHomeActivity.class);
			// Opens a one-to-one chat with a fixed user id, whatever account is logged in.
			intent.putExtra("userId", "helpdesk.demo.01");
			intent.putExtra("chatType", EMMessage.ChatType.Chat);
			startActivity(intent);
		}
			break;
		case R.id.setting_rl_onlinemall: { // 在线商城
			Uri uri = Uri.parse("http://mall.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
			break;
		case R.id.setting_rl_deviceshare:
			startActivity(new Intent(this, ShareListActivity.class));
			break;
		case R.id.setting_rl_about: // 关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_btn_out: // 退出登录
			// 退出环信账号
			EMClient.getInstance().logout(false, new EMCallBack() {
				@Override
				public void onSuccess() {
					Log.e("shmshmshm", "环信退出成功！");
				}

				@Override
				public void onProgress(int i, String s) {

				}

				@Override
				public void onError(int i, String s) {
					Log.e("shmshmshm", "环信退出 s = " + s);
				}
			});
			// commit writes the flag synchronously, so it is stored before the login screen
			// starts.
			HaierApplication.editor.putBoolean("isLogin", false);
			HaierApplication.editor.commit();
			Intent backIntent = new Intent(this, LoginActivity.class);
			startActivity(backIntent);
			finish();
			// Also closes the device list screen, so going back from the login screen cannot
			// return to the logged-in screens.
			DeviceListActivity.activity.finish();
			break;
		default:
			break;
		}
	}

	private void getInfo() {
		// A GET with the user token as a bearer header; enqueue returns at once, and the reply is
		// handled on OkHttp's thread.
		Request request = new Request.Builder()
				.get()
				.addHeader("Authorization",
						"Bearer " + HaierApplication.userToken)
				.url(AppConstants.GET_USER_INFO).build();

		// The callback runs off the main thread: views and toasts are touched only inside
		// runOnUiThread.
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
						Log.e("shmshmshm", "e = " + e);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read here, off the main thread, because the string call reads the
				// whole network stream.
				body = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Gson gson = new Gson();
						Log.e("shmshmshm", "body  = " + body);
						ret = CommonUtil.fromJson(body, UserInfo.class);
						// The nickname is only shown when present, so an empty profile, or a body
						// that isn't one, keeps whatever text the view already had.
						if (ret != null && ret.getNickname() != null) {
							nameTV.setText(ret.getNickname());
						}
					}
				});
			}
		});
	}
}
