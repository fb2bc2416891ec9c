/*
 * Entry screen for adding a device, with two routes. One opens the QR scanner; the other opens a
 * list of device types. The title bar's right button opens TaTaHomeActivity. The activity keeps
 * its latest instance in a public static field that any class can reach.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.zxing.MipcaActivityCapture;

public class AddDeviceActivity extends TitleActivity {

	private RelativeLayout qrLL;
	private static final int REQUEST_CODE_SCAN = 0x0000;
	private RelativeLayout classificationLL;
	private ImageView deviceIV;
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitlt("选择添加设备");
		// Each onCreate overwrites this static reference, so it points at the most recently
		// created instance, even after that instance is finished.
		activity = this;
		setRightBtn(R.drawable.customer, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceActivity.this,
						TaTaHomeActivity.class);
				startActivity(intent);
			}
		});
		showBackBtn2(this);
		setContentView(R.layout.activity_adddevice);
		initView();
		findView();
		setListener();
	}

	private void initView() {
	}

	private void findView() {
		qrLL = (RelativeLayout) findViewById(R.id.adddevice_ll_qr);
		classificationLL = (RelativeLayout) findViewById(R.id.adddevice_ll_classification);
	}

	private void setListener() {
		// The scanner is started with plain startActivity, so its outcome never returns to this
		// screen as a result.
		qrLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceActivity.this,
						MipcaActivityCapture.class);
				startActivity(intent);

			}
		});
		classificationLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddDeviceActivity.this,
						AddDeviceListActivity.class));
			}
		});
	}
}
