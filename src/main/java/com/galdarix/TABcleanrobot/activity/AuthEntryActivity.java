/*
 * Exchanges the token from the launching intent for an access token and an open id by posting it
 * to the token URL. On retCode "00000" it keeps both values in HaierApplication's static fields
 * and in shared preferences, then opens the device list. A network failure shows a toast, another
 * retCode does nothing, and a JSON error is only printed. The activity never finishes itself.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthEntryActivity extends Activity{

	private JSONObject jsonObject;
	
	private String body;
	private long time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the token this entry is opened with
		login(getIntent().getStringExtra("token"));
	}
	
	
	/**
	 * Wraps the token in a UserBase, whose JSON is both the request body and part of the sign.
	 */
	private void login(String token){
		UserBase user=new UserBase();
		user.setSdTokenSign(token);
		
		// Unlike the bind request, this sign is computed without the URL.
		String sign=CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user));
		MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
		Request request = new Request.Builder()
			 			.addHeader("appId", HaierApplication.APP_ID)
			 			.addHeader("appVersion", HaierApplication.appVersion)
						.addHeader("clientId",
								HaierApplication.iMei + "-" + HaierApplication.mac)
						.addHeader("sequenceId", Long.toString(time))
						.addHeader("accessToken","")
						.addHeader("sign", sign)
						.addHeader("timestamp", Long.toString(time))
						.addHeader("language", "zh-cn")
						.addHeader("timezone", "8")
			 			.url(AppConstants.GET_TOKEN)
						.post(requestBody)
			 			.build();
		// Callbacks arrive off the UI thread, so both post their work with runOnUiThread.
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AuthEntryActivity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						Log.e("shmshmshm", "request = " + request.toString() + request.body().toString());
					}
				});
			}
			@Override
			public void onResponse(Response response) throws IOException {
				// Read on the network thread and kept in a field for the runnable to parse.
				body=response.body().string();
		        runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String token, openId;
						try {
							jsonObject=new JSONObject(body);
							// getString throws JSONException when retCode is missing; the catch
							// below only prints it.
							if(jsonObject!=null&&jsonObject.getString("retCode")!=null&&jsonObject.getString("retCode").equals("00000")){
								token=jsonObject.getString("accessToken");
								openId=jsonObject.getString("openId");
								HaierApplication.accessToken = token;
								HaierApplication.openId = openId;
								// The device list is started before the preferences are committed;
								// both happen in this same runnable.
								Intent intent=new Intent(AuthEntryActivity.this,DeviceListActivity.class);
								startActivity(intent);
								HaierApplication.editor.putString("accessToken", token);
								// Stores HaierApplication.userToken under "token", not the token
								// this activity received.
								HaierApplication.editor.putString("token", HaierApplication.userToken);
								HaierApplication.editor.putString("openId", openId);
								HaierApplication.editor.commit();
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
