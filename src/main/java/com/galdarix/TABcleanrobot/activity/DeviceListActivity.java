/*
 * Shows the user's robots in a list, merging devices bound in the cloud with unbound ones the
 * device SDK sees on the local network, and lets the user open, refresh or unbind them.
 * getDeviceInfo fetches the bound list over HTTP, rebuilds the list field on the UI thread, hands
 * the bound devices to the SDK's remote gateway through ToGateway, and redraws the adapter. A
 * timer started in onStart and cancelled in onPause re-reads each device's SDK status every three
 * seconds. Tapping a connected or ready device asks it for all properties and opens the control
 * screen with its attribute map. A long press leads through a dialog to unbind, which fetches the
 * list again on success.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvidor.log.LogcatHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.View.ProDialog;
import com.galdarix.TABcleanrobot.adapter.DeviceListAdapter;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.DeviceList;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.data.SerMap;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceListActivity extends TitleActivity {
	private ImageView moveIV, addIV;
	private ListView deviceLV;
	private Context mContext;
	private LinearLayout addLL;
	private RelativeLayout addRL;
	/**
	 * Rows shown by the adapter; getDeviceInfo replaces it with a new list on a successful reply,
	 * and the click, unbind and timer code read the field each time, so they see the latest one.
	 */
	private List<DeviceList> list = new ArrayList<DeviceList>();
	private DeviceListAdapter deviceListAdapter;
	private String body;
	private JSONObject jsonObject;
	/**
	 * Last parsed server reply, shared by the list and unbind callbacks; each response overwrites
	 * it.
	 */
	private Return ret = null;
	private uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
	/**
	 * Set to the running instance in onCreate.
	 */
	public static Activity activity;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Handler mHandler;
	/**
	 * Also reused as a scratch variable: the status loops and the timer set it to each listed
	 * device in turn, so afterwards it holds the last one looked up, not necessarily the one the
	 * user tapped.
	 */
	public static uSDKDevice selecteduSDKDevice;
	/**
	 * Non-null only while status polling runs; refershDevice and stopRefersh use null to mean not
	 * running.
	 */
	private Timer mTimer;
	private ProDialog proDialog;

	/**
	 * 功能介绍：页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DeviceListActivity.this;
		activity = DeviceListActivity.this;
		setTitlt("设备列表");
		setLeftBtn(R.drawable.setting, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceListActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		setRightBtn(R.drawable.customer, new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DeviceListActivity.this, TaTaHomeActivity.class);
				startActivity(intent);
			}
		});
		// findView and setListener must come after this call, since they look up views in this
		// layout.
		setContentView(R.layout.activity_device_list);
		findView();
		setListener();
		proDialog = ProDialog.createDialog(mContext);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		// 顶部刷新的样式
		swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange, R.color.orange, R.color.orange);
		// 设置进度视图的大小，SwipeRefreshLayout.DEFAULT或SwipeRefreshLayout.LARGE
		swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		// 设置显示刷新视图的背景颜色
		swipeRefreshLayout.setProgressBackgroundColor(R.color.btn_blue_normal);
		// 设置手动刷新时，刷新视图最后停顿的垂直偏移量
		swipeRefreshLayout.setProgressViewEndTarget(true, 200);
		// 添加一个刷新时的监听器
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// The pull-to-refresh starts getDeviceInfo on its own thread and at once posts
				// message 1, so the spinner stops right after the fetch starts; the list itself is
				// redrawn later by the HTTP callback.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new Thread(new Runnable() {

							@Override
							public void run() {
								getDeviceInfo();
							}
						}).start();
						mHandler.sendEmptyMessage(1);
					}
				}).start();

			}
		});

		// Runs on the main thread; message 1 hides the refresh spinner and other codes are
		// ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					swipeRefreshLayout.setRefreshing(false);
					break;
				default:
					break;
				}
			}
		};
		// First load; onStart also calls getDeviceInfo, so two list requests go out when the
		// screen opens.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getDeviceInfo();
			}
		}).start();

	}

	/**
	 * 功能介绍：findview
	 */
	private void findView() {
		moveIV = (ImageView) findViewById(R.id.devicelist_iv_move);
		addIV = (ImageView) findViewById(R.id.devicelist_iv_adddevice);
		deviceLV = (ListView) findViewById(R.id.devicelist_lv_device);
		addLL = (LinearLayout) findViewById(R.id.devicelist_ll_add);
		addRL = (RelativeLayout) findViewById(R.id.devicelist_rl_add);

		// All three areas stay hidden until the first list reply or network failure decides which
		// to show.
		addLL.setVisibility(View.GONE);
		addRL.setVisibility(View.GONE);
		deviceLV.setVisibility(View.GONE);
		addLL.setBackgroundColor(Color.WHITE);
		// Seeded with the still-empty list so the ListView has an adapter before data arrives.
		deviceListAdapter = new DeviceListAdapter(mContext, false);
		deviceListAdapter.deviceListAdapter(list);
		deviceLV.setAdapter(deviceListAdapter);
		// 创建一个平移动画
		TranslateAnimation animationTranslate = new TranslateAnimation(0, 0f, -100, 0);
		// Slides the image from 100 pixels above its place down to it over 2000 ms; a repeat count
		// of -1 is Animation.INFINITE, so it loops.
		animationTranslate.setDuration(2000);
		animationTranslate.setRepeatCount(-1);
		moveIV.startAnimation(animationTranslate);

	}

	/**
	 * 功能介绍：setLister
	 */
	private void setListener() {
		// The add icon and the add bar both open the add-device screen.
		addIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DeviceListActivity.this, AddDeviceListActivity.class);
				startActivity(intent);
			}
		});
		addLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DeviceListActivity.this, AddDeviceListActivity.class);
				startActivity(intent);
			}
		});
		// A tap proceeds only when the SDK knows the device and reports it connected or ready; any
		// other status, or none, shows the not-connected toast.
		deviceLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				selecteduSDKDevice = deviceManager.getDevice(list.get(position).getDeviceId());
				if (selecteduSDKDevice == null) {
					Toast.makeText(getApplicationContext(), "设备未连接!", Toast.LENGTH_SHORT).show();
				} else if ((selecteduSDKDevice.getStatus() != null
						&& selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTED)
						|| selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {
					selecteduSDKDevice = deviceManager.getDevice(list.get(position).getDeviceId());
					// The tapped device and entry are kept for the reply, as the timer or a refresh
					// can change the shared field and the list before it comes.
					final uSDKDevice device = selecteduSDKDevice;
					final DeviceList item = list.get(position);
					// The dialog stays up until the getAllProperty callback, which dismisses it
					// whatever the error code.
					proDialog.show();
					List<uSDKArgument> mAttrs = new ArrayList<uSDKArgument>();
					mAttrs.add(new uSDKArgument("2000ZZ", ""));
					selecteduSDKDevice.execOperation("getAllProperty", mAttrs, new IuSDKCallback() {
						@Override
						public void onCallback(uSDKErrorConst uSDKErrorConst) {
							Log.e("shmshmshm", "uSDKErrorConst = " + uSDKErrorConst.toString());
							// 隐藏进度条
							if (proDialog.isShowing()) {
								proDialog.dismiss();
							}
							// The control screen opens only when attribute 2140b6 exists with a
							// non-empty value; otherwise the timeout toast is shown, whatever
							// error code came back.
							if (device.getAttributeMap().get("2140b6") != null) {
								if (device.getAttributeMap().get("2140b6").getAttrValue() != null
										&& !"".equals(device.getAttributeMap().get("2140b6").getAttrValue())) {
									Intent intent = new Intent(DeviceListActivity.this, DeviceControlActivity.class);
									// 将设备名称传过去
									intent.putExtra("name", item.getName());
									intent.putExtra("deviceId", item.getDeviceId());
									// The whole attribute map is wrapped in SerMap so it can
									// travel in the Bundle as a Serializable under KEY.
									SerMap serMap = new SerMap();
									serMap.setMap(device.getAttributeMap());
									Bundle bundle = new Bundle();
									bundle.putSerializable("KEY", serMap);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(), "查询设备状态超时，请重试!", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "查询设备状态超时，请重试!", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "设备未连接!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		deviceLV.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				dialog(position);
				// Returning true consumes the long press, so the tap handler does not also run for
				// it.
				return true;
			}
		});
	}

	/**
	 * 功能介绍：页面恢复
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the list is fetched again and the status timer
		// restarted after onPause stopped it.
		getDeviceInfo();
		refershDevice();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the timer so no status polling runs while the screen is not in front.
		stopRefersh();
	}

	/**
	 * 功能介绍：获取设备列表
	 * 
	 */
	private void getDeviceInfo() {
		// The same millisecond time goes into the sign and the sequenceId and timestamp headers,
		// so all three come from this one value.
		long time = new Date().getTime();
		String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), "",
				AppConstants.DEVICE_LIST);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
		Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID)
				.addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
				.addHeader("sequenceId", Long.toString(time)).addHeader("accessToken", HaierApplication.accessToken)
				.addHeader("sign", sign).addHeader("timestamp", Long.toString(time)).addHeader("language", "zh-cn")
				.addHeader("timezone", "8").addHeader("Content-Type", "application/json;charset=UTF-8")
				.url(AppConstants.DEVICE_LIST).get().build();
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read on the OkHttp thread; parsing and every change to the list and
				// views happen on the UI thread.
				body = response.body().string();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Gson gson = new Gson();
						Log.e("shmshmshm", " body = " + body);
						try {
							// If Gson throws, the error is only logged and ret keeps the value
							// left by the previous reply, possibly null.
							ret = gson.fromJson(body, Return.class);
						} catch (IllegalStateException | JsonSyntaxException exception) {
							Log.e("shmshmshm", " exception = " + exception);
						}
						Log.e("shmshmshm", "ret = " + JSON.toJSONString(ret));
						if (ret != null) {
							// Code 00000 rebuilds the list from the returned devices and passes
							// them to ToGateway; code A00001-01003 clears both the list and the
							// app-wide deviceStr; any other code shows retInfo and leaves the list
							// as it was.
							if (ret.getRetCode().equals("00000")) {
								HaierApplication.deviceStr = ret.getDeviceinfos();
								if (HaierApplication.deviceStr != null && HaierApplication.deviceStr.length > 0) {
									// A new list object is built rather than clearing the old one;
									// the adapter is replaced further down anyway.
									list = new ArrayList<DeviceList>();
									for (int i = 0; i < HaierApplication.deviceStr.length; i++) {
										DeviceList deviceList = new DeviceList();
										deviceList.setName(HaierApplication.deviceStr[i].getDeviceName());
										deviceList.setDeviceId(HaierApplication.deviceStr[i].getDeviceId());
										list.add(deviceList);
									}
									ToGateway();
								} else {// 设备列表为空
									list.clear();

								}
							} else if (ret.getRetCode().equals("A00001-01003")) {
								HaierApplication.deviceStr = null;
								list.clear();
							} else {
								Toast.makeText(DeviceListActivity.this.getApplicationContext(), ret.getRetInfo(),
										Toast.LENGTH_SHORT).show();
							}
						}
						// Appends sighted devices not already listed, provided the SDK returns the
						// device and its net type is NET_LOCAL; num numbers them in order, so two
						// such robots are named 扫地机器人1 and 扫地机器人2.
						int num = 0;
						if (HaierApplication.allSightedDevices != null) {
							for (int i = 0; i < HaierApplication.allSightedDevices.size(); i++) {
								boolean flag = true;
								// The inner loop only clears flag on an id match and does not stop
								// early.
								for (int j = 0; j < list.size(); j++) {
									if (list.get(j).getDeviceId()
											.equals(HaierApplication.allSightedDevices.get(i).getDeviceId())) {
										flag = false;
									}
								}
								if (flag && deviceManager
										.getDevice(HaierApplication.allSightedDevices.get(i).getDeviceId()) != null) {
									if (HaierApplication.allSightedDevices.get(i).getNetType().toString()
											.equals("NET_LOCAL")) {
										num++;
										DeviceList deviceList = new DeviceList();
										deviceList.setName("扫地机器人" + num);
										deviceList.setDeviceId(
												HaierApplication.allSightedDevices.get(i).getDeviceId());
										list.add(deviceList);
									}
								}
							}
						}

						// Maps SDK status to the adapter's codes: connecting 1, connected 2,
						// offline 3, ready 4, anything else 5; a device the SDK does not know, or
						// one with null status, keeps its current code.
						for (int i = 0; i < list.size(); i++) {
							selecteduSDKDevice = deviceManager.getDevice(list.get(i).getDeviceId());
							if (selecteduSDKDevice != null && selecteduSDKDevice.getStatus() != null) {
								if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTED) {
									list.get(i).setStatus(2);
								} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTING) {
									list.get(i).setStatus(1);
								} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {
									list.get(i).setStatus(4);
								} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE) {
									list.get(i).setStatus(3);
								} else {
									list.get(i).setStatus(5);
								}
							}
						}

						// A fresh adapter is set each time rather than notifying the old one.
						deviceListAdapter = new DeviceListAdapter(mContext, false);
						deviceLV.setAdapter(deviceListAdapter);
						deviceListAdapter.deviceListAdapter(list);
						// A non-empty list shows the list with the add bar; an empty one shows
						// only the addRL view.
						if (list.size() > 0) {
							addLL.setVisibility(View.VISIBLE);
							addRL.setVisibility(View.GONE);
							deviceLV.setVisibility(View.VISIBLE);
						} else {
							addLL.setVisibility(View.GONE);
							addRL.setVisibility(View.VISIBLE);
							deviceLV.setVisibility(View.GONE);
						}
					}
				});

			}

			@Override
			public void onFailure(Request failedRequest, IOException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(DeviceListActivity.this.getApplicationContext(), "网络异常，请确认!",
								Toast.LENGTH_SHORT).show();
						// On network failure the list and add bar are shown with whatever rows the
						// list already holds.
						addLL.setVisibility(View.VISIBLE);
						addRL.setVisibility(View.GONE);
						deviceLV.setVisibility(View.VISIBLE);
					}
				});

			}
		});

	}

	/**
	 * 功能介绍：刷新设备状态
	 */
	private void refershDevice() {
		// The null check keeps a repeated onStart from starting a second timer.
		if (mTimer == null) {
			mTimer = new Timer();
			// First run after 3000 ms, then every 3000 ms; statuses are written to the list on the
			// timer thread and only the adapter swap is posted to the UI thread.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						selecteduSDKDevice = deviceManager.getDevice(list.get(i).getDeviceId());
						if (selecteduSDKDevice != null && selecteduSDKDevice.getStatus() != null) {
							if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTED) {
								list.get(i).setStatus(2);
							} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_CONNECTING) {
								list.get(i).setStatus(1);
							} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_READY) {
								list.get(i).setStatus(4);
							} else if (selecteduSDKDevice.getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE) {
								list.get(i).setStatus(3);
							} else {
								list.get(i).setStatus(5);
							}
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							deviceListAdapter = new DeviceListAdapter(mContext, false);
							deviceLV.setAdapter(deviceListAdapter);
							deviceListAdapter.deviceListAdapter(list);
						}
					});
				}
			}, 3000, 3000);
		}
	}

	private void stopRefersh() {
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared to let
			// refershDevice create a new one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops LogcatHelper when this screen is destroyed.
		LogcatHelper.stop();
	}

	/**
	 * 功能介绍：弹出窗口提示是否解除绑定
	 * 
	 */
	protected void dialog(final int i) {
		// Asks for confirmation; only the positive button calls unbind with the row index, and the
		// negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要解除绑定吗?");
		builder.setPositiveButton("解除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// 解除绑定
				unbind(i);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});
		builder.create().show();
	}

	// 将云端绑定的设备连接到远程网关
	private void ToGateway() {
		// Reads the app-wide deviceStr, so it must run only after a successful list reply has set
		// it non-null, as getDeviceInfo ensures.
		final List<uSDKDeviceInfo> remotedCtrledDeviceCollection = new ArrayList<uSDKDeviceInfo>();
		for (int i = 0; i < HaierApplication.deviceStr.length; i++) {
			// Each bound device is described to the SDK by its id, wifi type and online flag.
			uSDKDeviceInfo remoteCtrledDeviceInfo = new uSDKDeviceInfo(HaierApplication.deviceStr[i].getDeviceId(),
					HaierApplication.deviceStr[i].getWifiType(), HaierApplication.deviceStr[i].isOnline());
			remotedCtrledDeviceCollection.add(remoteCtrledDeviceInfo);
		}

		// Registers them all with the remote gateway under the user's access token; the result is
		// only logged, so the user is never told of a failure.
		deviceManager.connectToGateway(HaierApplication.accessToken, "gateway.example", 56811,
				remotedCtrledDeviceCollection, new IuSDKCallback() {
					@Override
					public void onCallback(uSDKErrorConst result) {
						Log.e("shmshmshm", "connectToGateway = " + result);

					}
				});
	}

	/**
	 * 功能介绍：解绑设备
	 * 
	 */
	private void unbind(final int i) {
		long time = new Date().getTime();
		// The sign and the request URL both use the UNBIND_DEVICE path with {deviceId} replaced by
		// the row's id, so the two must change together.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID, HaierApplication.APP_KEY, Long.toString(time), "",
				AppConstants.UNBIND_DEVICE.replace("{deviceId}", list.get(i).getDeviceId()));
		// The POST carries an empty JSON body.
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
		Request request = new Request.Builder().addHeader("appId", HaierApplication.APP_ID)
				.addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId", HaierApplication.iMei + "-" + HaierApplication.mac)
				.addHeader("sequenceId", Long.toString(time)).addHeader("accessToken", HaierApplication.accessToken)
				.addHeader("sign", sign).addHeader("timestamp", Long.toString(time)).addHeader("language", "zh-cn")
				.addHeader("timezone", "8").addHeader("Content-Type", "application/json;charset=UTF-8")
				.url(AppConstants.UNBIND_DEVICE.replace("{deviceId}", list.get(i).getDeviceId())).post(requestBody)
				.build();
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				body = response.body().string();
				Log.e("shmshmshm", "body = " + body);
				// Unlike getDeviceInfo, parsing goes through CommonUtil.fromJson and happens on
				// the network thread.
				ret = CommonUtil.fromJson(body, Return.class);
				Log.e("shmshmshm", "ret = " + ret);
				// On code 00000 the SDK connection is dropped, the server message shown and the
				// list fetched again; any other parsed code only shows retInfo, and a null ret
				// shows nothing.
				if (ret != null && ret.getRetCode().equals("00000")) {
					selecteduSDKDevice = deviceManager.getDevice(list.get(i).getDeviceId());
					// A robot that the SDK never found on the network has no connection to close.
					if (selecteduSDKDevice != null) {
					selecteduSDKDevice.disconnect(new IuSDKCallback() {

						@Override
						public void onCallback(uSDKErrorConst result) {

						}
					});
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), ret.getRetInfo(), Toast.LENGTH_SHORT).show();
							// The fetch runs on a new thread, though getDeviceInfo itself only
							// enqueues the call.
							new Thread(new Runnable() {
								@Override
								public void run() {
									getDeviceInfo();
								}
							}).start();
						}
					});
				} else if (ret != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), ret.getRetInfo(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onFailure(Request failedRequest, IOException e) {
				// Network failure shows a generic toast and leaves the list unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				});

			}
		});

	}

}
