/*
 * Guides the user through putting a device on the phone's current Wi-Fi and then binding it to the
 * account. onCreate reads the connected network and prefills its name and any saved password. The
 * connect button saves the password, shows a modal dialog and starts smart-link config on a worker
 * thread. A successful join leads to bind, which gets bind info from the SDK and posts it to the
 * bind URL, opening the device list on success. The connect button's clickable flag is shared
 * state: it is cleared while an attempt runs and set again by cancel or by failure handling.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.CustomDialog;
import com.galdarix.TABcleanrobot.View.CustomDialog2;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.Device;
import com.galdarix.TABcleanrobot.data.DeviceStr;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWifiDeviceActivity extends TitleActivity {
	
	private CustomDialog dialog;
	private JSONObject jsonObject;
	private String body,devicetype,waiting2joinwifidevicemac,wifiName,wifiPass;
	private ProgressDialog progressDialog;
	private EditText wifinameET,passwordET;
	private CheckBox showpwd;
	private Button connectBTN;
	/**
	 * True while the password is masked; each checkbox click flips it along with the field's input
	 * type.
	 */
	private boolean pass=true;
	private WifiInfo wifiInfo;
	private uSDKDevice ready2ACcountDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wifi_device);
		setTitlt("添加设备");
		setbackground(R.color.white);
        showBackBtn2(this);
        
        // Passed on to every failure screen and used as the device name in the bind request.
        devicetype=getIntent().getStringExtra("devicetype");
        
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
	    // Read once here; findView needs it, so it must run before findView below.
	    wifiInfo = wm.getConnectionInfo(); 
	    Log.d("wifiInfo", wifiInfo.toString());
	    Log.d("SSID", wifiInfo.getSSID());
	    
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(false);
        
		findView();
		setListener();
	}

	private void findView() {
		wifinameET=(EditText) findViewById(R.id.wifiadd_et_wifi);
		passwordET=(EditText) findViewById(R.id.wifiadd_et_password);
		connectBTN=(Button) findViewById(R.id.wifiadd_btn_connect);
		showpwd=(CheckBox) findViewById(R.id.addwifi_cb_showpassword);
		
		// Drops the first and last characters, the quotes Android puts around the SSID, e.g.
		// "\"Home\"" becomes Home.
		wifinameET.setText(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1));
		// Saved passwords are keyed by the SSID text; the empty default means none was saved for
		// this network.
		if(!(HaierApplication.mySharedPreferences.getString(wifinameET.getText().toString(),"").isEmpty())){
			passwordET.setText(HaierApplication.mySharedPreferences.getString(wifinameET.getText().toString(),""));
		}
	}

	private void setListener() {
		showpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pass){
					pass=false;
					passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					pass=true;
					passwordET.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		connectBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Stored before connecting so that the next visit on the same network prefills the
				// password.
				HaierApplication.editor.putString(wifinameET.getText().toString(), passwordET.getText().toString());
				HaierApplication.editor.commit();
				
				// Disabling marks an attempt in progress; the smart-link failure callback reads
				// this flag to tell a cancel from a real failure.
				connectBTN.setClickable(false);
				HaierApplication.WiFiPassword = passwordET.getText().toString();
				CustomDialog2.Builder customBuilder2 = new CustomDialog2.Builder(AddWifiDeviceActivity.this);
				// This positive button acts as cancel: it re-enables connect first, so a later
				// smart-link failure callback sees a cancelled attempt, and then stops the config.
				customBuilder2.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						connectBTN.setClickable(true);
						stopSmartLinkConfig();
					}
				});
				dialog = customBuilder2.create(R.layout.dialog_custom);
				dialog.setCancelable(true);
				dialog.setOnKeyListener(keylistener);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				// Runs the config off the UI thread; the dialog stays up until a callback
				// dismisses it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						exec_smartlink_config();
					}
				}).start();
				
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    }
		});
	}
	// Swallows the back key so the config dialog stays open
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the first back event is consumed; key repeats and other keys return false and
			// pass on.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	
	// Retries until the SDK reports the smart link config as stopped, unless the SDK is not started
	private void stopSmartLinkConfig() {
		uSDKDeviceManager deviceManager=uSDKDeviceManager.getSingleInstance();
		deviceManager.stopSmartLinkConfig(new IuSDKCallback() {
			@Override
			public void onCallback(uSDKErrorConst result) {
				Log.e("shmshmshm", "stopSmartLinkConfig result = "+result);
				// A stop that failed is asked again; with the SDK not started it can't succeed.
				if(!result.toString().equals("RET_USDK_OK") && result != uSDKErrorConst.ERR_USDK_UNSTARTED){
					stopSmartLinkConfig();
				}
			}
		});
	}
	private void exec_smartlink_config() {
		// Reads the fields on the worker thread at the moment the attempt starts, so edits made
		// afterwards are not used.
		wifiName = wifinameET.getEditableText().toString();
		wifiPass = passwordET.getEditableText().toString();
		uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
		deviceManager.configDeviceBySmartLink(wifiName, wifiPass, 120, new IuSDKSmartLinkCallback() {
			@Override
			public void onSmartLinkCallback(uSDKDevice deviceJustJoined, uSDKErrorConst reason) {
				if (reason == uSDKErrorConst.RET_USDK_OK) {
					Toast.makeText(AddWifiDeviceActivity.this, "设备已配置至wifi", Toast.LENGTH_SHORT).show();
					Log.e("shmshmshm", "deviceJustJoined = "+deviceJustJoined);
					// The joined device goes on to bind; the dialog stays open until bind
					// finishes.
					bind(deviceJustJoined);
				}else{
					// A clickable button here means cancel was already pressed, so the dialog is
					// only closed and no failure screen is shown.
					if(connectBTN.isClickable()){
						Log.e("shmshmshm", "deviceJustJoined = "+JSON.toJSONString(reason));
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}else{
						// No cancel happened, so the attempt truly failed: the button comes back
						// and the failure screen opens.
						connectBTN.setClickable(true);
						Log.e("shmshmshm", "deviceJustJoined = "+JSON.toJSONString(reason));
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						Intent intent = new Intent(AddWifiDeviceActivity.this, AddFailActivity.class);
						intent.putExtra("devicetype", devicetype);
						startActivity(intent);
					}
				}
			}
		});
    }
	
	/**
	 * Fetches the bind info for the newly joined device and posts it to the bind service; if the
	 * SDK bind info call fails, the dialog closes and the failure screen opens.
	 */
	private void bind(final uSDKDevice device){
        // The bind info is requested with the current access token and returned through the
        // callback below.
        device.getDeviceBindInfo(HaierApplication.accessToken, new IuSDKGetDeviceBindInfoCallback() {
			
			@Override
			public void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo) {
				if(result==uSDKErrorConst.RET_USDK_OK){
					// One timestamp feeds the sequenceId and timestamp headers and the sign, so
					// all three agree.
					long time=new Date().getTime();
					Device devi=new Device();
					devi.setName(devicetype);
					devi.setDeviceId(device.getDeviceId());
					devi.setData(bindInfo);
					
					// The DeviceStr wrapper is used only for the log line below; the sign and the
					// request body are built from devi alone.
					Device[] deviceStr = {devi};
					
					DeviceStr de=new DeviceStr();
					de.setDevices(deviceStr);
					
					// The sign covers app id, key, timestamp, the body JSON and the bind URL, so
					// it must use exactly the same JSON string as the body.
					String sign=CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(devi),AppConstants.BIND_DEVICE);
					MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
					RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(devi));
					
					Log.e("shmshmshm", "requestBody = "+JSON.toJSONString(de));
					Request request = new Request.Builder()
				 			.addHeader("appId", HaierApplication.APP_ID)
				 			.addHeader("appVersion", HaierApplication.appVersion)
							.addHeader("clientId",
									HaierApplication.iMei + "-" + HaierApplication.mac)
							.addHeader("sequenceId", Long.toString(time))
							.addHeader("accessToken", HaierApplication.accessToken)
							.addHeader("sign", sign)
							.addHeader("timestamp", Long.toString(time))
							.addHeader("language", "zh-cn")
							.addHeader("timezone", "8")
							.addHeader("Content-Type", "application/json;charset=UTF-8")
				 			.url(AppConstants.BIND_DEVICE)
							.post(requestBody)
				 			.build();
					
					
					Log.e("shmshmshm", "准备绑定--------------------》");
					
					// The call is asynchronous and its callbacks run off the UI thread, which is
					// why each one posts its UI work with runOnUiThread.
					HaierApplication.sClient.newCall(request).enqueue(new Callback() {

						@Override
						public void onFailure(Request request, final IOException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e("shmshmshm", "失败--------------------》");
									Toast.makeText(AddWifiDeviceActivity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
									Log.e("shmshmshm", "e = "+e);
									if(dialog.isShowing()){
										dialog.dismiss();
									}
									connectBTN.setClickable(true);
									Intent intent = new Intent(AddWifiDeviceActivity.this, AddFailActivity.class);
									intent.putExtra("devicetype", devicetype);
									startActivity(intent);
								}
							});
						}
						@Override
						public void onResponse(Response response) throws IOException {
							// The body is read on the network thread and kept in a field so the UI
							// runnable can parse it.
							body=response.body().string();
					        Log.e("shmshmshm", "body = "+body);
					        runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(dialog.isShowing()){
										dialog.dismiss();
									}
									connectBTN.setClickable(true);
					        		try {
										jsonObject=new JSONObject(body);
										// Only retCode "00000" counts as bound; any other code
										// opens the failure screen.
										if(jsonObject.get("retCode").toString().equals("00000")){
											Toast.makeText(AddWifiDeviceActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
											startActivity(new Intent(AddWifiDeviceActivity.this, DeviceListActivity.class));
											finish();
											// Also closes the add-device list through its static
											// reference, so back does not lead into the add flow
											// again.
											AddDeviceListActivity.activity.finish();
										}else{
											Intent intent = new Intent(AddWifiDeviceActivity.this, AddFailActivity.class);
											intent.putExtra("devicetype", devicetype);
											startActivity(intent);
										}
									} catch (JSONException e1) {
										// A body that is not JSON or lacks retCode is treated as a
										// bind failure.
										Intent intent = new Intent(AddWifiDeviceActivity.this, AddFailActivity.class);
										intent.putExtra("devicetype", devicetype);
										startActivity(intent);
									}
								}
					        });

						}
					});
				} else {
					// The SDK could not give bind info, so nothing is sent and the attempt ends as
					// a failure.
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					connectBTN.setClickable(true);
					Intent intent = new Intent(AddWifiDeviceActivity.this, AddFailActivity.class);
					intent.putExtra("devicetype", devicetype);
					startActivity(intent);
				}
			}
		});
	}
}
