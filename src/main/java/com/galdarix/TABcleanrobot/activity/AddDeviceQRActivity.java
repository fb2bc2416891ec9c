/*
 * Shows the result of a QR scan and, if the scanned text is a device share code, lets the user
 * bind the shared device. onCreate reads the scanned text and bitmap from the intent and parses
 * the text into a DeviceShare with Gson. It then shows either an error line or the first device's
 * name together with an add button on the title bar. The button opens a progress dialog and runs
 * bind on a background thread. bind wraps the first shared device in a one-element DeviceStr,
 * signs its JSON and posts it asynchronously. The reply is parsed on the UI thread: retCode
 * "00000" opens the device list and closes this screen and the scanner, and any other code shows
 * retInfo.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.Device;
import com.galdarix.TABcleanrobot.data.DeviceShare;
import com.galdarix.TABcleanrobot.data.DeviceStr;
import com.galdarix.TABcleanrobot.data.DeviceTypeInfo;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.TABcleanrobot.zxing.MipcaActivityCapture;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceQRActivity extends TitleActivity {

	private ImageView qrIV;
	private TextView qrTV;
	private Bitmap barcode;
	private String value;
	/**
	 * bind is only reachable through the button set up in the branch where this is non-null with
	 * at least one entry, which is why bind indexes deviceInfo[0] without checks.
	 */
	private DeviceShare deviceShare = null;
	private String body;
	private uSDKDevice device;
	private ProgressDialog progressDialog;
	private JSONObject jsonObject;
	private Device[] retDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_qr);
		setTitlt("扫描结果");
		showBackBtn2(this);
		Intent intent = getIntent();
		// The scanner must put a "result" string and a "bitmap" parcelable in the intent; the
		// bitmap is shown in both branches below.
		value = getIntent().getExtras().getString("result");
		barcode = (Bitmap) intent.getParcelableExtra("bitmap");
		Log.e("shmshmshm", "barcode = " + barcode);
		Gson gson = new Gson();
		try {
			// A scan that does not parse as a DeviceShare, or names no device, shows only the
			// error text.
			deviceShare = gson.fromJson(value, DeviceShare.class);
		} catch (Exception e) {
			// not a device share code; deviceShare stays null
		}
		qrIV = (ImageView) findViewById(R.id.addqr_iv_qrpic);
		qrTV = (TextView) findViewById(R.id.addqr_tv_qr);
		// The checks run left to right, so getDeviceInfo() is only dereferenced and measured once
		// the share itself is known to be non-null.
		if (deviceShare == null || deviceShare.getDeviceInfo() == null || deviceShare.getDeviceInfo().length == 0) {
			qrIV.setImageBitmap(barcode);
			 qrTV.setText("请扫描正确的二维码");
		} else {
			qrIV.setImageBitmap(barcode);
			// Only the first entry of deviceInfo is used.
			qrTV.setText(deviceShare.getDeviceInfo()[0].getDeviceName());
			Log.e("shmshmshm", "deviceShare.getDeviceInfo()[0].getDeviceID() = "
					+ deviceShare.getDeviceInfo()[0].getDeviceID());
			setRightTV("添加", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog = new ProgressDialog(AddDeviceQRActivity.this);
					progressDialog.setMessage("Loading...");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							bind();
						}
					}).start();
				}

			});
		}
	}

	private void bind() {
		long time = new Date().getTime();

		Device dev = new Device();
		DeviceTypeInfo type = new DeviceTypeInfo();

		// Only entry 0 is turned into a Device: a share listing three devices still sends a
		// one-element array, using that entry's uplus id as type id and its name and id.
		type.setTypeId(deviceShare.getDeviceInfo()[0].getUplusID());
		dev.setName(deviceShare.getDeviceInfo()[0].getDeviceName());
		dev.setDeviceId(deviceShare.getDeviceInfo()[0].getDeviceID());
		dev.setTypeInfo(type);
		Device[] device = new Device[1];
		device[0] = dev;
		DeviceStr devices = new DeviceStr();
		devices.setDevices(device);

		// The sign and the request body are both made by serializing the same unchanged devices
		// object, so the signed text and the posted JSON are identical.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID,
				HaierApplication.APP_KEY, Long.toString(time),
				JSON.toJSONString(devices));
		MediaType JSONS = MediaType.parse("application/json; charset=utf-8");

		RequestBody requestBody = RequestBody.create(JSONS,
				JSON.toJSONString(devices));

		Log.e("shmshmshm", "requestBody = " + JSON.toJSONString(devices));

		// Unlike the version request, this call carries the login access token held in the
		// application class and posts the JSON body.
		Request request = new Request.Builder()
				// 头部添加信息
				.addHeader("appId", HaierApplication.APP_ID)
				.addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId",
						HaierApplication.iMei + "-" + HaierApplication.mac)
				.addHeader("sequenceId", Long.toString(time))
				.addHeader("accessToken", HaierApplication.accessToken)
				.addHeader("sign", sign)
				.addHeader("timestamp", Long.toString(time))
				.addHeader("language", "zh-cn").addHeader("timezone", "8")
				.url(AppConstants.SHARE_DEVICE).post(requestBody).build();

		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// Failure is reported on the UI thread, where the progress dialog is also
				// dismissed so the screen is usable again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
						Log.e("shmshmshm", "request = " + request.toString()
								+ request.body().toString());
						progressDialog.dismiss();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read on OkHttp's callback thread, then parsing and all UI work move
				// to the UI thread; the body field carries the text across.
				body = response.body().string();
				Log.e("shmshmshm", "body = " + body);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							jsonObject = new JSONObject(body);
							// Only the exact string "00000" takes the success path; every other
							// code, including a numeric 0, goes to the retInfo toast.
							if (jsonObject.get("retCode").toString().equals("00000")) {

								progressDialog.dismiss();
								Intent intent = new Intent(
										AddDeviceQRActivity.this,
										DeviceListActivity.class);
								startActivity(intent);
								AddDeviceQRActivity.this.finish();
								// Closing the scanner through its static reference as well means
								// that going back from the device list skips both the result and
								// scan screens.
								MipcaActivityCapture.activity.finish();
							} else {
								Toast.makeText(getApplicationContext(),
										jsonObject.get("retInfo").toString(),
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						}  catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
						}

					}
				});

			}
		});
	}
}
