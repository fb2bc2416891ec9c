/*
 * Runs the control screen for one cleaning robot. It looks up the device from the id in the
 * launching Intent, draws the first state from an attribute map passed in the same Intent, and
 * then keeps the screen current through a device listener that handles attribute changes and
 * alarms. Taps and arrow touches become attribute writes through control, controlway,
 * controloutway or controlwayNoDialog. Most of these paths first check the last status stored in
 * workStatus and show a hint instead of writing when that status blocks the command. Two HTTP
 * calls share the application's client: a signed rename request, and a task-list query on every
 * resume that sets the appointment indicator. A Timer started by refershWind animates the battery
 * icon in two charging states; stopRefersh cancels it in most other states and in onDestroy, which
 * also detaches the device listener.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.CustomDialog;
import com.galdarix.TABcleanrobot.View.ProDialog;
import com.galdarix.TABcleanrobot.adapter.ModeAdapter;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.data.SerMap;
import com.galdarix.TABcleanrobot.data.UserBase;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.TABcleanrobot.util.Util;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every view registered in setListener by switching on the view id.
 */
public class DeviceControlActivity extends Activity implements View.OnClickListener {
	private TextView					titleTV, electricityTV, workTV, reservationTV, faultTV, modeTV, windTV;
	private ImageButton					backBTN, renameBTN;
	/**
	 * workStatus starts empty rather than null, so the command guards let writes through until the
	 * first status arrives. pwr starts at "0" so refershWind can parse it before any battery
	 * report. deviceAlarms holds the last alarm text shown. body holds the latest HTTP response
	 * text and is written by both requests.
	 */
	private String						deviceId, name, workStatus = "", body, pwr = "0", deviceAlarms = "";
	private ImageView					startStopIV, upIV, downIV, rightIV, leftIV, reservationIV, RechargeIV, electricityIV, windIV, appointmentIV, lightIV,
			faultIV, randomIV, alongIV, spiralIV, planningIV;
	private LinearLayout				settingLL;
	private RelativeLayout				titleLL;
	private Activity					activity;
	private Context						mContext;
	/**
	 * Picks which run value the center button writes: true sends 314002 and false sends 314001.
	 * setWork updates it from the values the device reports.
	 */
	private boolean						startstop = true;
	/**
	 * Non-null only while the battery animation runs. refershWind checks it so it never starts a
	 * second timer, and stopRefersh sets it back to null after cancelling.
	 */
	private Timer						mTimer;
	/**
	 * Current step of the battery animation. It goes up by 20 on each tick and is reset from pwr
	 * after reaching 100.
	 */
	private int							ele;
	private ModeAdapter					adapter;
	private JSONObject					jsonObject;
	private Return						ret;
	private CustomDialog				dialog;
	private TextView					appointmentBTN;
	private AlertDialog.Builder			builder;
	/**
	 * The hint or alarm dialog shown most recently. onDeviceAlarm checks it to decide whether to
	 * replace the alarm dialog or open it again.
	 */
	private AlertDialog					dialogB;
	private ProgressBar					mProgressBar;
	private ProgressDialog				progressDialog;
	private uSDKDevice					selecteduSDKDevice;
	/**
	 * Snapshot of device attributes passed in the Intent under "KEY". Only initView reads it.
	 */
	private HashMap<String, uSDKDeviceAttribute> attributeMap;
	/**
	 * Busy indicator shown by control. It is closed by whichever comes first: the write callback
	 * or the five-second thread.
	 */
	private ProDialog					proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_control);
		Intent intent = getIntent();
		mContext = this;
		activity = this;
		name = intent.getStringExtra("name");
		deviceId = intent.getStringExtra("deviceId");
		uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
		// Every later method uses this object directly, so the Intent must carry an id the device
		// manager knows.
		selecteduSDKDevice = deviceManager.getDevice(deviceId);
		// The caller must put a SerMap under "KEY". Its map lets initView draw the screen before
		// any live update arrives.
		SerMap serializableMap = (SerMap) intent.getExtras().get("KEY");
		attributeMap = serializableMap.getMap();
		// findView must run before setListener and initView, because both use the views it
		// assigns.
		findView();
		setListener();
		initView();
		// From here on, changes the device reports reach the screen. onDestroy removes this
		// listener again.
		receiveSmartDevciesProperties();
		// Both writes below pass a null value, and their callbacks only log the result.
		selecteduSDKDevice.writeAttribute("2000ZZ", null, new IuSDKCallback() {
			
			@Override
			public void onCallback(uSDKErrorConst result) {
				Log.e("shmshmshm", "2000ZZresult = " + result);
				if (result == uSDKErrorConst.RET_USDK_OK) {
					
				}
			}
		});
		selecteduSDKDevice.writeAttribute("6140b2", null, new IuSDKCallback() {
			
			@Override
			public void onCallback(uSDKErrorConst result) {
				Log.e("shmshmshm", "6140b2result = " + result);
				if (result == uSDKErrorConst.RET_USDK_OK) {
					
				}
			}
		});
		// proDialog is created once here and reused. It must exist before control shows it or any
		// write callback checks isShowing.
		createProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading the task list on every resume updates the appointment indicator after the user
		// comes back from another screen, such as the task list.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭页面后不再刷新电量，也不再接收设备的状态与报警
		stopRefersh();
		selecteduSDKDevice.setDeviceListener(null);
	}

	private void createProgressBar() {
		proDialog = ProDialog.createDialog(mContext);
	}

	private void initData() {

		getTimeList();

	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// Every control image is reset to its idle drawable first, so only the attributes found in
		// attributeMap change the picture.
		upIV.setImageResource(R.drawable.up);
		downIV.setImageResource(R.drawable.down);
		leftIV.setImageResource(R.drawable.left);
		rightIV.setImageResource(R.drawable.right);
		startStopIV.setImageResource(R.drawable.start);
		RechargeIV.setImageResource(R.drawable.rechargewhite);
		randomIV.setImageResource(R.drawable.random);
		alongIV.setImageResource(R.drawable.along);
		spiralIV.setImageResource(R.drawable.spiral);
		planningIV.setImageResource(R.drawable.planning);
		windIV.setImageResource(R.drawable.normal);
		reservationIV.setImageResource(R.drawable.appnio);
		Log.e("shmshmshm", "selecteduSDKDevice.getAttributeMap() = " + selecteduSDKDevice.getAttributeMap());
		// A null or empty map leaves the idle images. Each attribute is applied only if present,
		// using the same setters as the live listener.
		if (attributeMap != null && attributeMap.size() != 0) {
			uSDKDeviceAttribute work = attributeMap.get("2140b6");
			uSDKDeviceAttribute workstatus = attributeMap.get("6140b1");
			uSDKDeviceAttribute ele = attributeMap.get("6140b2");
			uSDKDeviceAttribute waymode = attributeMap.get("2140b4");
			uSDKDeviceAttribute windmode = attributeMap.get("2140b3");
			if (ele != null) {
				setelectricity(ele.getAttrValue());
			}
			if (work != null) {
				setWork(work.getAttrValue());
			}
			if (workstatus != null) {
				// workStatus is stored before rendering so the command guards see the starting
				// state.
				workStatus = workstatus.getAttrValue();
				Log.e("shmshmshm", "workstatus.getAttrValue() = " + workstatus.getAttrValue());
				setWorkStatus(workstatus.getAttrValue());
			}
			if (waymode != null) {
				initWind(waymode.getAttrValue());
			}
			if (windmode != null) {
				// Only the icon is set here. windTV, whose text onClick reads to choose the next
				// wind value, is set only by the live listener.
				if (windmode.getAttrValue().equals("314001")) {
					windIV.setImageResource(R.drawable.normal);
				} else if (windmode.getAttrValue().equals("314002")) {
					windIV.setImageResource(R.drawable.strong);
				}
			}
		}
	}

	/**
	 * 注册控件
	 */
	private void findView() {
		startStopIV = (ImageView) findViewById(R.id.control_iv_center);
		upIV = (ImageView) findViewById(R.id.control_iv_up);
		downIV = (ImageView) findViewById(R.id.control_iv_down);
		rightIV = (ImageView) findViewById(R.id.control_iv_right);
		leftIV = (ImageView) findViewById(R.id.control_iv_left);
		appointmentIV = (ImageView) findViewById(R.id.control_ivg_appointment);
		RechargeIV = (ImageView) findViewById(R.id.control_iv_Recharge);
		reservationIV = (ImageView) findViewById(R.id.control_iv_reservation);
		settingLL = (LinearLayout) findViewById(R.id.control_ll_setting);
		titleLL = (RelativeLayout) findViewById(R.id.control_rl_title);
		electricityIV = (ImageView) findViewById(R.id.control_iv_electricity);
		lightIV = (ImageView) findViewById(R.id.control_iv_light);
		titleTV = (TextView) findViewById(R.id.control_tv_title);
		electricityTV = (TextView) findViewById(R.id.control_tv_electricity);
		workTV = (TextView) findViewById(R.id.control_tv_work);
		modeTV = (TextView) findViewById(R.id.control_tv_mode);
		reservationTV = (TextView) findViewById(R.id.control_tv_reservation);
		faultIV = (ImageView) findViewById(R.id.control_iv_fault);
		faultTV = (TextView) findViewById(R.id.control_tv_fault);
		appointmentBTN = (TextView) findViewById(R.id.control_btn_appointment);
		renameBTN = (ImageButton) findViewById(R.id.control_ibt_rename);
		backBTN = (ImageButton) findViewById(R.id.control_ibt_back);
		windIV = (ImageView) findViewById(R.id.control_iv_wind);
		windTV = (TextView) findViewById(R.id.control_tv_wind);
		randomIV = (ImageView) findViewById(R.id.control_iv_random);
		alongIV = (ImageView) findViewById(R.id.control_iv_along);
		spiralIV = (ImageView) findViewById(R.id.control_iv_spiral);
		planningIV = (ImageView) findViewById(R.id.control_iv_planning);
		// The title shows the name from the Intent. The appointment label starts as unbooked until
		// getTimeList answers.
		titleTV.setText(name);
		appointmentBTN.setText("未预约");
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		upIV.setOnClickListener(this);
		downIV.setOnClickListener(this);
		rightIV.setOnClickListener(this);
		leftIV.setOnClickListener(this);
		RechargeIV.setOnClickListener(this);
		renameBTN.setOnClickListener(this);
		backBTN.setOnClickListener(this);
		startStopIV.setOnClickListener(this);
		windIV.setOnClickListener(this);
		randomIV.setOnClickListener(this);
		alongIV.setOnClickListener(this);
		spiralIV.setOnClickListener(this);
		planningIV.setOnClickListener(this);
		reservationIV.setOnClickListener(this);
		titleTV.setOnClickListener(this);
		// The arrows also get touchListener, which runs before the click listener. Because it
		// returns false, the click still fires, and that click is how the up arrow sends its
		// command.
		upIV.setOnTouchListener(touchListener);
		downIV.setOnTouchListener(touchListener);
		rightIV.setOnTouchListener(touchListener);
		leftIV.setOnTouchListener(touchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.control_ibt_back:
				finish();
				break;
			case R.id.control_tv_title:
				dialog();
				break;
			case R.id.control_ibt_rename:
				Intent intent = new Intent(this, TaTaHomeActivity.class);
				startActivity(intent);
				break;
			case R.id.control_iv_center:
				// While workStatus is 31400a, the status setWorkStatus labels as direct charging,
				// a hint is shown instead. Otherwise startstop chooses between the two run values
				// for 2140b6.
				if (workStatus != null && workStatus.equals("31400a")) {
					showIntDialog(R.string.control_device_direct_charge_hint);
				} else {
					if (startstop) {
						control("2140b6", "314002");
					} else {
						control("2140b6", "314001");
					}
				}
				break;
			case R.id.control_iv_up:
				// Up is sent on click. Down, left and right are sent from touchListener on
				// ACTION_DOWN, and their clicks fall to the default case.
				controlwayNoDialog("2140b5", "314001");
				break;
			case R.id.control_iv_Recharge:
				// controloutway blocks the same five statuses as controlway before writing the
				// recharge value.
				controloutway("2140b6", "314003");
				break;
			case R.id.control_iv_wind:
				// The wind toggle compares windTV's displayed text. When it shows the normal
				// label, the strong value 314002 is sent; otherwise 314001 is sent.
				if (windTV.getText().equals("正常")) {
					controlway("2140b3", "314002");
				} else {
					controlway("2140b3", "314001");
				}
				break;
			case R.id.control_iv_reservation:
				boolean has = false;
				// The task list opens only if this device id appears in the application's static
				// deviceStr array. A null array or no match shows the unbound toast.
				if (HaierApplication.deviceStr == null) {
					Toast.makeText(this, R.string.control_device_unbind, Toast.LENGTH_SHORT).show();
				} else {
					// The loop keeps scanning after a match, so each matching entry starts its own
					// TimeListActivity.
					for (int i = 0; i < HaierApplication.deviceStr.length; i++) {
						if (HaierApplication.deviceStr[i].getDeviceId().equals(deviceId)) {
							has = true;
							Intent intent2 = new Intent(this, TimeListActivity.class);
							intent2.putExtra("deviceId", deviceId);
							startActivity(intent2);
						}
					}
					if (!has) {
						Toast.makeText(this, R.string.control_device_unbind, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.control_iv_random:
				// The four cleaning-path buttons write 314001 to 314004 to 2140b4. initWind maps
				// these same values back to a highlighted icon and mode text.
				controlway("2140b4", "314001");
				break;
			case R.id.control_iv_along:
				controlway("2140b4", "314002");
				break;
			case R.id.control_iv_spiral:
				controlway("2140b4", "314003");
				break;
			case R.id.control_iv_planning:
				controlway("2140b4", "314004");
				break;
			default:

				break;
		}
	}

	/**
	 * 修改名字
	 */
	protected void dialog() {
		// Builds the rename dialog filled with the current name. Confirm is set through
		// setNegativeButton and cancel through setPositiveButton.
		final CustomDialog.Builder customBuilder2 = new CustomDialog.Builder(this);
		customBuilder2.setTitle(R.string.control_edit_name).setName(name)

				.setNegativeButton(R.string.control_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry does nothing and the dialog stays open. Otherwise a
						// cancelable progress dialog appears and rename runs on a new thread.
						if (!customBuilder2.getName().toString().equals("")) {
							progressDialog = new ProgressDialog(DeviceControlActivity.this);
							progressDialog.setMessage("Loading...");
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
							// rename only builds and queues the request, so this thread ends
							// quickly. The result comes back through the OkHttp callback.
							new Thread(new Runnable() {
								@Override
								public void run() {
									rename(customBuilder2.getName().toString());
								}
							}).start();
						}
					}
				}).setPositiveButton(R.string.control_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Stored in the dialog field so rename's response handler can close it on both success and
		// error.
		dialog = customBuilder2.create(R.layout.dialog2);
		dialog.show();
	}

	/**
	 * 实现名字更改
	 */
	private void rename(String name) {
		// One millisecond timestamp feeds the signature and both the sequenceId and timestamp
		// headers.
		long time = new Date().getTime();
		UserBase user = new UserBase();
		user.setAliasName(name);
		// The signature covers the app id, app key, timestamp, the JSON body and the URL with
		// deviceId filled in. The body and URL sent below are built the same way.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), JSON.toJSONString(user), AppConstants.UPDATA_DEVICE_NAME.replace("{deviceId}", deviceId));
		final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
		Log.e("shmshmshm", "requestBody = " + JSON.toJSONString(user));
		Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID).addHeader("appVersion", HaierApplication.appVersion).addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac).addHeader("sequenceId", Long.toString(time)).addHeader("accessToken", HaierApplication.accessToken).addHeader("sign", sign).addHeader("timestamp", Long.toString(time)).addHeader("language", "zh-cn").addHeader("timezone", "8").addHeader("Content-Type", "application/json;charset=UTF-8").url(AppConstants.UPDATA_DEVICE_NAME.replace("{deviceId}", deviceId)).put(requestBody).build();
		// enqueue runs the call off the main thread. Both callbacks switch back with runOnUiThread
		// before touching views or dialogs.
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						Log.e("shmshmshm", "request = " + request.toString()+request.body().toString());
						progressDialog.dismiss();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read on the worker thread and kept in the shared body field, which
				// getTimeList also overwrites.
				body = response.body().string();
				runOnUiThread(new Runnable() {
					// 在主线程当中运行
					@Override
					public void run() {
						// 执行UI操作
						try {
							jsonObject = new JSONObject(body);
							// retCode "00000" means success. Both paths show retInfo and close
							// both dialogs, but only success updates the title. Here name is
							// rename's parameter, which hides the field: the title shows the new
							// name while the field keeps the old one, and the next dialog is
							// prefilled with that old one.
							if (jsonObject.get("retCode").toString().equals("00000")) {
								titleTV.setText(name);
								Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							} else {
								Toast.makeText(getApplicationContext(), jsonObject.get("retInfo").toString(), Toast.LENGTH_SHORT).show();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks retCode or retInfo, closes only
							// the progress dialog and leaves the rename dialog open.
							progressDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 监听设备发送状态改变
	 */
	private void receiveSmartDevciesProperties() {
		// Replaces any listener already on the device. After initView, this is the only way live
		// state reaches the screen.
		selecteduSDKDevice.setDeviceListener(new IuSDKDeviceListener() {
			public void onDeviceOnlineStatusChange(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {
				// When the device reports it is connected again, it is passed to
				// Util.querySmartDeviceProperties.
				if (uSDKDeviceStatusConst.STATUS_CONNECTED == uSDKDeviceStatusConst) {
					Util.querySmartDeviceProperties(uSDKDevice);
				}
			}

			public void onDeviceAttributeChange(uSDKDevice uSDKDevice, List<uSDKDeviceAttribute> propertiesChanged) {
				Log.e("shmshmshm", "propertiesChanged = " + JSON.toJSONString(propertiesChanged));
				// Each changed attribute is routed by name to the same setter initView uses. The
				// 2140b3 branch differs because it also sets windTV's text.
				for (int i = 0; i < propertiesChanged.size(); i++) {
					if (propertiesChanged.get(i).getAttrName().equals("6140b2")) {
						setelectricity(propertiesChanged.get(i).getAttrValue());
					} else if (propertiesChanged.get(i).getAttrName().equals("6140b1")) {
						// workStatus is updated before rendering so the next command guard checks
						// the newest state.
						workStatus = propertiesChanged.get(i).getAttrValue();
						setWorkStatus(workStatus);
					} else if (propertiesChanged.get(i).getAttrName().equals("2140b4")) {
						initWind(propertiesChanged.get(i).getAttrValue());
					} else if (propertiesChanged.get(i).getAttrName().equals("2140b6")) {
						setWork(propertiesChanged.get(i).getAttrValue());
					} else if (propertiesChanged.get(i).getAttrName().equals("2140b3")) {
						// 314003 is drawn the same as 314001: normal icon and normal label.
						if (propertiesChanged.get(i).getAttrValue().equals("314001")) {
							windIV.setImageResource(R.drawable.normal);
							windTV.setText("正常");
						} else if (propertiesChanged.get(i).getAttrValue().equals("314002")) {
							windIV.setImageResource(R.drawable.strong);
							windTV.setText("强力");
						} else if (propertiesChanged.get(i).getAttrValue().equals("314003")) {
							windIV.setImageResource(R.drawable.normal);
							windTV.setText("正常");
						}
					}
				}
			}

			// Builds one advice text by appending a block for each known alarm value in order.
			// Unknown values add nothing.
			public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
				// 错误信息
				String error = "";
				for (uSDKDeviceAlarm deviceAlarm : alarms) {
					// 514000 clears everything: it closes an open dialog, resets deviceAlarms and
					// hides the fault views, then returns. Any text already gathered from earlier
					// entries in the same list is dropped.
					if (deviceAlarm.getAlarmValue().equals("514000")) {
						if (dialogB != null && dialogB.isShowing()) {
							dialogB.dismiss();
							builder = null;
						}
						deviceAlarms = "";
						faultIV.setVisibility(View.GONE);
						faultTV.setVisibility(View.GONE);
						return;
					} else if (deviceAlarm.getAlarmValue().equals("514001")) {
						error += "左主动轮过载。" + "\n" + "检查左边轮状况。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514002")) {
						error += "右主动轮过载。" + "\n" + "检查右边轮状况。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514003")) {
						error += "左边刷过载。" + "\n" + "检查左边刷状况。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514004")) {
						error += "右边刷过载。" + "\n" + "检查右边刷状况。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514005")) {
						error += "左右主动轮悬空。" + "\n" + "重新将主机放置回地面上。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514006")) {
						error += "碰撞开关异常。" + "\n" + "检查前撞保险杠的灵敏性或者是否有异物。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514007")) {
						error += "地检异常。" + "\n" + "重新将主机放置回地面上。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514008")) {
						error += "风扇异常。" + "\n" + "检查风扇状况。\n";
					} else if (deviceAlarm.getAlarmValue().equals("514009")) {
						error += "充电时底部电源开关未打开。" + "\n" + "将机器底部电源开关打开。\n";
					} else if (deviceAlarm.getAlarmValue().equals("51400a")) {
						error += "垃圾盒满或吸尘通道堵塞。" + "\n" + "清空垃圾盒，清理吸风通道。\n";
					} else if (deviceAlarm.getAlarmValue().equals("51400b")) {
						error += "电量低于20%。" + "\n" + "请手动将机器置于回充座充电。\n";
					} else if (deviceAlarm.getAlarmValue().equals("51400c")) {
						error += "电池温度过高。" + "\n";
					}
				}
				// Any list without 514000 reaches this point. For an empty list, or one with only
				// unknown values, the fault views are shown and the message is empty.
				faultIV.setVisibility(View.VISIBLE);
				faultTV.setVisibility(View.VISIBLE);
				// New text replaces an open dialog, while the same text reopens the dialog only if
				// it was dismissed. Example: 514001 followed by 514001 leaves one dialog; 514001
				// followed by 514002 closes the first and shows the second.
				if (!error.equals(deviceAlarms)) {
					if (dialogB != null && dialogB.isShowing()) {
						dialogB.dismiss();
						builder = null;
					}
					showDialog(error);
					deviceAlarms = error;
				} else {
					if (dialogB == null || !dialogB.isShowing()) {
						showDialog(error);
						deviceAlarms = error;
					}
				}
			}

			public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {

			}

			public void onSubDeviceListChange(uSDKDevice uSDKDevice, ArrayList<uSDKDevice> arrayList) {

			}
		});
	}

	/**
	 * Swaps each arrow to its highlighted drawable while pressed, and sends movement commands for
	 * down, left and right. Returning false leaves the event unconsumed so onClick still runs.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {
				case R.id.control_iv_up:
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
						upIV.setImageResource(R.drawable.upg);
					} else {
						upIV.setImageResource(R.drawable.up);
					}
					break;
				case R.id.control_iv_down:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Down sends 314002 once per press on ACTION_DOWN, and nothing is sent
						// when it is released.
						controlwayNoDialog("2140b5", "314002");
					}
					// Any action other than move or down, such as up or cancel, restores the
					// normal image.
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
						downIV.setImageResource(R.drawable.downg);
					} else {
						downIV.setImageResource(R.drawable.down);
					}
					break;
				case R.id.control_iv_left:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						leftIV.setImageResource(R.drawable.leftg);
						controlwayNoDialog("2140b5", "314003");
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Releasing left or right writes 314005 to 2140b5 directly, skipping the
						// workStatus checks. Only ACTION_UP does this, so a cancelled gesture
						// sends nothing and keeps the highlighted image.
						selecteduSDKDevice.writeAttribute("2140b5", "314005", new IuSDKCallback() {

							@Override
							public void onCallback(uSDKErrorConst result) {
								if (proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
						});
						leftIV.setImageResource(R.drawable.left);
					}
					break;
				case R.id.control_iv_right:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rightIV.setImageResource(R.drawable.rightg);
						controlwayNoDialog("2140b5", "314004");
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						selecteduSDKDevice.writeAttribute("2140b5", "314005", new IuSDKCallback() {

							@Override
							public void onCallback(uSDKErrorConst result) {
								if (proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
						});
						rightIV.setImageResource(R.drawable.right);
					}
					break;
			}

			return false;
		}
	};

	/**
	 * 控制吸尘
	 */
	private void control(final String attrName, String attrValue) {
		// Shows the busy dialog, then writes. Both the write callback and the timeout below check
		// isShowing, so whichever runs second skips the dismiss.
		proDialog.show();
		selecteduSDKDevice.writeAttribute(attrName, attrValue, new IuSDKCallback() {

			@Override
			public void onCallback(uSDKErrorConst result) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}

		});
		new Thread(new Runnable() {// 5秒后自动关闭加载框

			@Override
			public void run() {
				try {
					// Each call starts its own thread, so when calls overlap, an earlier timeout
					// can close a dialog that a later call opened.
					Thread.sleep(5 * 1000);

				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the dismiss below still runs.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					// 在主线程当中运行
					@Override
					public void run() {
						// 执行UI操作
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
					}
				});
			}

		}).start();
	}

	/**
	 * 设置工作状态
	 */
	private void setWorkStatus(String val) {
		// Maps each status value to a label resource and to start/stop and recharge icons. Unknown
		// values change nothing.
		if (val.equals("314001")) {
			workTV.setText(R.string.control_dormancy);
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			startStopIV.setImageResource(R.drawable.start);
			// stopRefersh ends the battery animation. Only 314006 and 31400a start it through
			// refershWind, and 314009 leaves a running animation untouched.
			stopRefersh();
		} else if (val.equals("314002")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText(R.string.control_standby);
			startStopIV.setImageResource(R.drawable.start);
			stopRefersh();
		} else if (val.equals("314003")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText(R.string.control_working);
			startStopIV.setImageResource(R.drawable.stop);
			stopRefersh();
		} else if (val.equals("314004")) {
			workTV.setText(R.string.control_work_finish);
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			startStopIV.setImageResource(R.drawable.stop);
			stopRefersh();
		} else if (val.equals("314005")) {
			Log.e("shmshmshm", "111111111111111");
			workTV.setText(R.string.control_back_charge);
			startStopIV.setImageResource(R.drawable.stop);
			// In this method, 314005 is the only status that shows the recharge drawable instead
			// of rechargewhite.
			RechargeIV.setImageResource(R.drawable.recharge);
			stopRefersh();
		} else if (val.equals("314006")) {
			workTV.setText(R.string.control_charge_in);
			startStopIV.setImageResource(R.drawable.start);
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			refershWind();
		} else if (val.equals("314007")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText(R.string.control_charge_completion);
			startStopIV.setImageResource(R.drawable.start);
			stopRefersh();
		} else if (val.equals("314008")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText(R.string.control_low_power);
			startStopIV.setImageResource(R.drawable.start);
			stopRefersh();
		} else if (val.equals("314009")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText(R.string.control_fault);
			startStopIV.setImageResource(R.drawable.start);
		} else if (val.equals("31400a")) {
			RechargeIV.setImageResource(R.drawable.rechargewhite);
			workTV.setText("直充中");
			startStopIV.setImageResource(R.drawable.start);
			// As with 314006, the battery icon animates, starting from the current pwr.
			refershWind();
		}
	}

	/**
	 * 设置电量显示
	 */
	private void setelectricity(String val) {
		// pwr keeps the raw value so refershWind can start from the last reported level. Only the
		// exact steps 0, 20, 40, 60, 80 and 100 change the icon; any other value only updates pwr.
		pwr = val;
		// At 0 the low-battery light and text appear. Every other listed step hides them.
		if (val.equals("0")) {
			electricityIV.setImageResource(R.drawable.electricity0);
			lightIV.setVisibility(View.VISIBLE);
			electricityTV.setVisibility(View.VISIBLE);
		} else if (val.equals("20")) {
			electricityIV.setImageResource(R.drawable.electricity1);
			lightIV.setVisibility(View.GONE);
			electricityTV.setVisibility(View.GONE);
		} else if (val.equals("40")) {
			lightIV.setVisibility(View.GONE);
			electricityTV.setVisibility(View.GONE);
			electricityIV.setImageResource(R.drawable.electricity2);
		} else if (val.equals("60")) {
			lightIV.setVisibility(View.GONE);
			electricityTV.setVisibility(View.GONE);
			electricityIV.setImageResource(R.drawable.electricity3);
		} else if (val.equals("80")) {
			lightIV.setVisibility(View.GONE);
			electricityTV.setVisibility(View.GONE);
			electricityIV.setImageResource(R.drawable.electricity4);
		} else if (val.equals("100")) {
			lightIV.setVisibility(View.GONE);
			electricityTV.setVisibility(View.GONE);
			electricityIV.setImageResource(R.drawable.electricity4);
		}
	}

	/**
	 * 错误提示框
	 */
	private void showIntDialog(int content) {
		// Builds a non-cancelable hint from a string resource and stores it in dialogB. This
		// replaces the reference to any earlier dialog without closing that dialog.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.control_hint);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.control_know, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming also hides the fault icon and text.
				dialog.cancel();
				faultIV.setVisibility(View.GONE);
				faultTV.setVisibility(View.GONE);
			}
		});
		dialogB = builder.create();
		dialogB.show();
	}

	/**
	 * 错误提示框
	 */
	private void showDialog(String content) {
		// Same as showIntDialog but takes text. onDeviceAlarm uses it so it can compare the
		// current alarm text and replace the dialog through dialogB.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.control_hint);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.control_know, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				faultIV.setVisibility(View.GONE);
				faultTV.setVisibility(View.GONE);
			}
		});
		dialogB = builder.create();
		dialogB.show();
	}

	/**
	 * 回充时判断发送返回状态
	 */
	private void controloutway(String attrName, String attrValue) {
		// A null workStatus sends directly, and each of five statuses shows its own hint. Any
		// other value, including the starting empty string, is sent through control with the busy
		// dialog.
		if (workStatus == null) {
			control(attrName, attrValue);
		} else if (workStatus.equals("314001")) {
			// 休眠
			showIntDialog(R.string.control_device_dormant_hint);
		} else if (workStatus.equals("314006")) {
			// 充电中
			showIntDialog(R.string.control_device_charge_hint);
		} else if (workStatus.equals("314007")) {
			// 充电完成
			showIntDialog(R.string.control_device_charge_finish_hint);
		} else if (workStatus.equals("314005")) {
			// 返回充电
			showIntDialog(R.string.control_device_recharge_hint);
		} else if (workStatus.equals("31400a")) {
			// 直充
			showIntDialog(R.string.control_device_direct_charge_hint);
		} else {
			control(attrName, attrValue);
		}
	}

	/**
	 * 控制方法
	 */
	private void controlway(String attrName, String attrValue) {
		// Same guard as controloutway, with the same five blocked statuses checked in a different
		// order.
		if (workStatus == null) {
			control(attrName, attrValue);
		} else if (workStatus.equals("314001")) {
			// 休眠
			showIntDialog(R.string.control_device_dormant_hint);
		} else if (workStatus.equals("314006")) {
			// 充电中
			showIntDialog(R.string.control_device_charge_hint);
		} else if (workStatus.equals("314007")) {
			// 充电完成
			showIntDialog(R.string.control_device_charge_finish_hint);
		} else if (workStatus.equals("31400a")) {
			// 直充
			showIntDialog(R.string.control_device_direct_charge_hint);
		} else if (workStatus.equals("314005")) {
			// 返回充电
			showIntDialog(R.string.control_device_recharge_hint);
		} else {
			control(attrName, attrValue);
		}
	}

	/**
	 * 控制方法
	 */
	private void controlwayNoDialog(String attrName, String attrValue) {
		// Blocks four statuses but not 314005. When allowed, it writes without showing the busy
		// dialog, but a null workStatus still goes through control, which shows it.
		if (workStatus == null) {
			control(attrName, attrValue);
		} else if (workStatus.equals("314001")) {
			// 休眠
			showIntDialog(R.string.control_device_dormant_hint);
		} else if (workStatus.equals("314006")) {
			// 充电中
			showIntDialog(R.string.control_device_charge_hint);
		} else if (workStatus.equals("314007")) {
			// 充电完成
			showIntDialog(R.string.control_device_charge_finish_hint);
		} else if (workStatus.equals("31400a")) {
			// 直充
			showIntDialog(R.string.control_device_direct_charge_hint);
		} else {
			// The callback only closes a busy dialog that some other command may have opened.
			selecteduSDKDevice.writeAttribute(attrName, attrValue, new IuSDKCallback() {

				@Override
				public void onCallback(uSDKErrorConst result) {
					if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Draws run attribute 2140b6. 314001 and 314003 set startstop true, so the next center tap
	 * sends 314002. 314002 sets it false, so the next tap sends 314001. Other values change
	 * nothing.
	 */
	public void setWork(String val) {
		Log.e("shmshmshm", "val = " + val);
		if (val.equals("314001")) {
			startstop = true;
			startStopIV.setImageResource(R.drawable.stop);
			RechargeIV.setImageResource(R.drawable.rechargewhite);
		} else if (val.equals("314002")) {
			startstop = false;
			startStopIV.setImageResource(R.drawable.start);
			RechargeIV.setImageResource(R.drawable.rechargewhite);
		} else if (val.equals("314003")) {
			startstop = true;
			startStopIV.setImageResource(R.drawable.stop);
			RechargeIV.setImageResource(R.drawable.recharge);
		}
	}

	/**
	 * 查询预约列表
	 */
	private void getTimeList() {
		// Posts the user id and device MAC to the task service. The size of the reply's data list
		// picks the booked or unbooked appointment display.
		UserBase user = new UserBase();
		user.setUserId(HaierApplication.openId);
		user.setMac(selecteduSDKDevice.getDeviceMac());
		final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSONS, JSON.toJSONString(user));
		Log.e("shmshmshm", "requestBody = " + JSON.toJSONString(requestBody));
		// Unlike rename, this request carries only a token header and no signature.
		Request request = new Request.Builder().addHeader("token", HaierApplication.accessToken).addHeader("Content-Type", "application/json;charset=UTF-8").url("https://service.example:7940/RobotManage/v1.0/robot/findTasks").post(requestBody).build();
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// Failures are only logged, so the appointment label keeps its previous text.
				Log.e("shmshmshm", "e = " + e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				body = response.body().string();
				Log.e("shmshmshm", "body = " + body);
				runOnUiThread(new Runnable() {
					// 在主线程当中运行
					@Override
					public void run() {
						// 执行UI操作
						ret = CommonUtil.fromJson(body, Return.class);
						if (ret != null && ret.getRetCode().equals("00000")) {
							Log.e("shmshmshm", "ret.getData().size() = " + ret.getData().size());
							// Empty data shows the plain icon and a black unbooked label. One or
							// more tasks switch the icon and show a green booked label.
							if (ret.getData().size() == 0) {
								appointmentIV.setImageResource(R.drawable.appointment);
								appointmentBTN.setText("未预约");
								appointmentBTN.setTextColor(Color.rgb(0, 0, 0));
							} else {
								appointmentIV.setImageResource(R.drawable.appointmentg);
								appointmentBTN.setText("预约中");
								appointmentBTN.setTextColor(Color.rgb(127, 195, 102));
							}
						} else if (ret != null) {
							Toast.makeText(getApplicationContext(), ret.getRetInfo().toString(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Cancelling the timer and setting it to null lets refershWind start a new one later. With no
	 * timer running, this does nothing.
	 */
	private void stopRefersh() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void refershWind() {
		// ele is reset from pwr on every call, even while the timer is running, so a new battery
		// report restarts the sweep from that level. pwr must parse as an integer.
		ele = Integer.parseInt(pwr);
		// Only one timer exists at a time, so later calls just reset ele.
		if (mTimer == null) {
			mTimer = new Timer();
			// Ticks every 500 ms starting immediately and posts each step to the UI thread.
			// Example: with pwr "40" it shows electricity2, electricity3, electricity3,
			// electricity4, then resets to 40 and repeats. A level outside the 20-step values from
			// 0 to 100 matches no branch, so the icon stays as it is.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						// 在主线程当中运行
						@Override
						public void run() {
							if (ele == 0) {
								electricityIV.setImageResource(R.drawable.electricity0);
								ele += 20;
							} else if (ele == 20) {
								electricityIV.setImageResource(R.drawable.electricity1);
								ele += 20;
							} else if (ele == 40) {
								electricityIV.setImageResource(R.drawable.electricity2);
								ele += 20;
							} else if (ele == 60) {
								electricityIV.setImageResource(R.drawable.electricity3);
								ele += 20;
							} else if (ele == 80) {
								electricityIV.setImageResource(R.drawable.electricity3);
								ele += 20;
							} else if (ele == 100) {
								electricityIV.setImageResource(R.drawable.electricity4);
								// Resetting from pwr instead of 0 makes the sweep restart at the
								// current battery level.
								ele = Integer.parseInt(pwr);
							}
						}
					});
				}
			}, 0, 500);
		}
	}

	private void initWind() {
		randomIV.setImageResource(R.drawable.random);
		alongIV.setImageResource(R.drawable.along);
		spiralIV.setImageResource(R.drawable.spiral);
		planningIV.setImageResource(R.drawable.planning);
	}

	/**
	 * Resets all four path icons, then highlights the one matching the 2140b4 value and sets
	 * modeTV. An unknown value leaves all four plain and modeTV unchanged.
	 */
	private void initWind(String vla) {
		randomIV.setImageResource(R.drawable.random);
		alongIV.setImageResource(R.drawable.along);
		spiralIV.setImageResource(R.drawable.spiral);
		planningIV.setImageResource(R.drawable.planning);
		if (vla.equals("314001")) {
			randomIV.setImageResource(R.drawable.randomg);
			modeTV.setText("随机清扫");
		} else if (vla.equals("314002")) {
			alongIV.setImageResource(R.drawable.alongg);
			modeTV.setText("沿边清扫");
		} else if (vla.equals("314003")) {
			spiralIV.setImageResource(R.drawable.spiralg);
			modeTV.setText("螺旋清扫");
		} else if (vla.equals("314004")) {
			planningIV.setImageResource(R.drawable.planningg);
			modeTV.setText("规划清扫");
		}
	}
}
