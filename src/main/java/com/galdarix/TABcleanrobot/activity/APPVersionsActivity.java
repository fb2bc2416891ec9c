/*
 * Shows the app version screen and, when it is created, asks a remote endpoint for the latest
 * version. The request is built on a plain background thread and sent with OkHttp's asynchronous
 * enqueue. The reply body is stored in a field and logged. A network failure shows a toast, which
 * is posted back to the UI thread.
 */
package com.galdarix.TABcleanrobot.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

public class APPVersionsActivity extends TitleActivity {

	private String body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appversions);
		setTitlt("APP版本信息");
		showBackBtn2(this);
		// A new thread keeps building the signature and request off the UI thread; the network
		// call itself is asynchronous as well.
		new Thread(new Runnable() {

			@Override
			public void run() {
				appVersion();
			}
		}).start();
	}

	private void appVersion() {
		// One timestamp feeds the sign and both the sequenceId and timestamp headers, so all three
		// agree for a given request.
		long time = new Date().getTime();
		UserBase version = new UserBase();

		// The signature covers the app id, key, timestamp and the JSON of a fresh UserBase, even
		// though this request is built with no body, so OkHttp sends it as a GET.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID,
				HaierApplication.APP_KEY, Long.toString(time),
				JSON.toJSONString(version));
		Request request = new Request.Builder()
				// 头部添加信息
				.addHeader("appId", HaierApplication.APP_ID)
				.addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId",
						HaierApplication.iMei + "-" + HaierApplication.mac)
				.addHeader("sequenceId", Long.toString(time))
				.addHeader("accessToken", "").addHeader("sign", sign)
				.addHeader("timestamp", Long.toString(time))
				.addHeader("language", "zh-cn").addHeader("timezone", "8")
				.addHeader("Content-Type", "application/json;charset=UTF-8")
				.url("https://203.0.113.10:6503/openapi/v2/appVersion/getLatest").build();

		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// OkHttp callbacks run on a worker thread, so the toast must be posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// string() reads and consumes the whole body, so it can be read only once per
				// response.
				body = response.body().string();
				Log.e("shmshmshm", "body = " + body);

			}
		});
	}

}
