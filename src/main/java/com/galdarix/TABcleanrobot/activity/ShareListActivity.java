/*
 * Lists the user's devices from the device-list endpoint, shows each one's live uSDK connection
 * state, and lets the user share a device they own. onCreate starts the first fetch, and a pull to
 * refresh runs it again. Every successful reply rebuilds list and replaces ret, and taps read both
 * by the same index. While the screen is resumed, a Timer updates each entry's status from the
 * uSDK device manager every 3 seconds and redraws the list. list is shared by the timer thread and
 * the main thread, so both change it only while holding its lock.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.adapter.DeviceListAdapter;
import com.galdarix.TABcleanrobot.common.AppConstants;
import com.galdarix.TABcleanrobot.data.DeviceList;
import com.galdarix.TABcleanrobot.data.Return;
import com.galdarix.TABcleanrobot.util.CommonUtil;
import com.galdarix.TABcleanrobot.zxing.MipcaActivityCapture;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享列表
 */
public class ShareListActivity extends TitleActivity {
	private ListView deviceLV;
	private RelativeLayout addRL;
	private ImageView moveIV;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DeviceListAdapter deviceListAdapter;
	/**
	 * Backs the adapter; its order matches ret.getDeviceinfos(), since both come from the same
	 * reply.
	 */
	private List<DeviceList> list = new ArrayList<DeviceList>();
	private String body;
	private Timer mTimer;
	/**
	 * Last reply with retCode "00000"; taps look up permissions in it, so it stays null until such
	 * a reply arrives.
	 */
	private Return ret;
	/**
	 * Process-wide uSDK manager, used only to look up each device's live status by id.
	 */
	private uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();

	private Handler mHandler;

	private ImageView addIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
		setTitlt("设备列表");
		showBackBtn2(this);

		findView();
		setListener();
		// 请求数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDeviceInfo();
			}
		}).start();

		// Created on the main thread, so handleMessage runs there; message 1 stops the refresh
		// spinner.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					swipeRefreshLayout.setRefreshing(false);
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps a second resume from starting another timer. onPause cancels and
		// clears it, and a cancelled Timer cannot be scheduled again, so each resume creates a new
		// one.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread every 3000 ms with no delay before the first run;
					// maps each device's uSDK status to 2 connected, 1 connecting, 4 ready, 3
					// offline, 5 other. Devices not known to the manager, or without a status,
					// keep their previous value. The list is held while it is read, as a reply
					// on the main thread refills it.
					synchronized (list) {
					for (int i = 0; i < list.size(); i++) {
						uSDKDevice selecteduSDKDevice = deviceManager
								.getDevice(list.get(i).getDeviceId());
						if (selecteduSDKDevice != null
								&& selecteduSDKDevice.getStatus() != null) {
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
					}
					// Each tick builds a new adapter over the same list and sets it, so the list
					// view redraws the updated statuses.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 设置适配器
							deviceListAdapter = new DeviceListAdapter(
									getApplicationContext(), true);
							deviceLV.setAdapter(deviceListAdapter);
							deviceListAdapter.deviceListAdapter(list);
						}
					});
				}
			}, 0, 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not visible; a run already in progress may still post
		// one redraw.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void findView() {
		deviceLV = (ListView) findViewById(R.id.share_lv_device);
		addRL = (RelativeLayout) findViewById(R.id.deviceshare_rl_add);
		moveIV = (ImageView) findViewById(R.id.deviceshare_iv_move);
		addIV = (ImageView) findViewById(R.id.deviceshare_iv_adddevice);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

		// Binds an adapter over the list, which is still empty here, so the view exists before any
		// reply arrives.
		deviceListAdapter = new DeviceListAdapter(getApplicationContext(), true);
		deviceListAdapter.deviceListAdapter(list);
		deviceLV.setAdapter(deviceListAdapter);

		// Slides moveIV from 100 pixels above its place back down, over 2000 ms, repeating for as
		// long as the view is shown.
		Animation animationTranslate = new TranslateAnimation(0.0F, 0.0F,
				-100.0F, 0.0F);
		// 设置动画播放时长
		animationTranslate.setDuration(2000);
		// 无限重复播放
		animationTranslate.setRepeatCount(Animation.INFINITE);
		moveIV.startAnimation(animationTranslate);
	}

	private void setListener() {
		addIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareListActivity.this,
						AddDeviceListActivity.class);
				startActivity(intent);
			}
		});

		deviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// 仅设备管理者可分享
				if (ret.getDeviceinfos()[i].getPermissions()[0].getAuthType()
						.equals("owner")) {
					Intent intent = new Intent(ShareListActivity.this,
							MipcaActivityCapture.class);
					// The scanner screen gets the device's name and id, which it uses to share
					// that device.
					intent.putExtra("name", list.get(i).getName());
					intent.putExtra("deviceId", list.get(i).getDeviceId());
					startActivity(intent);
				} else {
					Toast.makeText(ShareListActivity.this,
							"您不是该设备的管理者，无法分享此设备", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});

		swipeRefreshLayout.setColorSchemeResources(R.color.orange,
				R.color.orange, R.color.orange, R.color.orange);
		swipeRefreshLayout
		.setSize(SwipeRefreshLayout.LARGE);
		swipeRefreshLayout.setProgressBackgroundColor(R.color.btn_blue_normal);
		swipeRefreshLayout.setProgressViewEndTarget(true, 200);
		swipeRefreshLayout
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重新获取设备列表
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
	}

	private void getDeviceInfo() {
		// The request is a GET with no body, so the empty string is what gets signed as the body.
		String postJson = "";
		long timeStamp = new Date().getTime();

		// The one timestamp is used three times: in the signature, as sequenceId and as the
		// timestamp header, so all three agree.
		String sign = CommonUtil.getSign(HaierApplication.APP_ID,
				HaierApplication.APP_KEY, Long.toString(timeStamp), postJson,
				AppConstants.DEVICE_LIST);

		// clientId joins the device IMEI and MAC with a hyphen, as in "imei-mac".
		Request request = new Request.Builder()
				.addHeader("appId", HaierApplication.APP_ID)
				.addHeader("appVersion", HaierApplication.appVersion)
				.addHeader("clientId",
						HaierApplication.iMei + "-" + HaierApplication.mac)
						.addHeader("sequenceId", Long.toString(timeStamp))
						.addHeader("accessToken", HaierApplication.accessToken)
						.addHeader("sign", sign)
						.addHeader("timestamp", Long.toString(timeStamp))
						.addHeader("language", "zh-cn").addHeader("timezone", "8")
						.addHeader("Content-Type", "application/json;charset=UTF-8")
						.url(AppConstants.DEVICE_LIST).get().build();

		Log.e("shmshmshm", "111111111111111");
		HaierApplication.sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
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
				// Read on the OkHttp thread; only parsing and view updates are moved to the main
				// thread.
				body = response.body().string();
				Log.e("shmshmshm", "body = " + body);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Return reply = CommonUtil.fromJson(body, Return.class);
						// Only retCode "00000" replaces the list and the devices a tap reads; any
						// other code, or a body that isn't such a reply, leaves the previous
						// devices on screen.
						if (reply != null && reply.getRetCode().equals("00000")) {
							ret = reply;
							// Held while the list is cleared and refilled, so a timer tick never
							// walks a half-built list.
							synchronized (list) {
							// 清空List数据
							list.clear();
							// With no device array the list is only cleared; the adapter and
							// visibility here are left as they were, and the next timer tick
							// redraws the list as empty.
							if (ret.getDeviceinfos() != null) {
								for (int i = 0; i < ret.getDeviceinfos().length; i++) {
									DeviceList deviceList = new DeviceList();
									deviceList.setName(ret.getDeviceinfos()[i]
											.getDeviceName());
									deviceList.setDeviceId(ret.getDeviceinfos()[i]
											.getDeviceId());
									list.add(deviceList);
								}
								// 设置适配器
								deviceListAdapter = new DeviceListAdapter(
										getApplicationContext(), true);
								deviceListAdapter.deviceListAdapter(list);
								deviceLV.setAdapter(deviceListAdapter);
								// An empty account hides the refreshable list and shows the
								// add-device panel instead; any devices bring the list back.
								if (list.size() == 0) {
									swipeRefreshLayout.setVisibility(View.GONE);
									addRL.setVisibility(View.VISIBLE);
								} else {
									swipeRefreshLayout.setVisibility(View.VISIBLE);
									addRL.setVisibility(View.GONE);
								}
							}
							}
						}
					}
				});
			}
		});
	}
}
