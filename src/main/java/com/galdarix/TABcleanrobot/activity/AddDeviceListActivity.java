/*
 * Lists the supported device types. Each row starts AddSetDeviceActivity with a "devicetype" extra
 * that names the chosen model, and that screen passes the extra on to the Wi-Fi step. Like
 * AddDeviceActivity, this screen keeps its latest instance in a public static field and has a
 * title-bar button that opens TaTaHomeActivity.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdarix.TABcleanrobot.R;

public class AddDeviceListActivity extends TitleActivity {

	private RelativeLayout t320RL;
	private RelativeLayout j3500RL;
	private RelativeLayout seaRL;
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_list);
		// Overwritten on every onCreate, so it holds only the newest instance.
		activity = this;
		setTitlt("设备类型");
		setRightBtn(R.drawable.customer, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceListActivity.this,
						TaTaHomeActivity.class);
				startActivity(intent);
			}
		});
		showBackBtn2(this);
		findView();
		setListener();
	}

	private void findView() {
		t320RL = (RelativeLayout) findViewById(R.id.adddevice_rl_t230s);
		j3500RL = (RelativeLayout) findViewById(R.id.adddevice_rl_j3500);
		seaRL = (RelativeLayout) findViewById(R.id.adddevice_rl_sea);
	}

	private void setListener() {
		t320RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceListActivity.this,
						AddSetDeviceActivity.class);
				// These strings must match exactly the values AddSetDeviceActivity compares
				// against; any other value gets no picture on that screen.
				intent.putExtra("devicetype", "TAB-T320S");
				startActivity(intent);
			}
		});
		j3500RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceListActivity.this,
						AddSetDeviceActivity.class);
				// The row held in j3500RL sends "TAB-T320SH"; the field name and the model string
				// differ, and the string is what later screens use.
				intent.putExtra("devicetype", "TAB-T320SH");
				startActivity(intent);
			}
		});
		seaRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceListActivity.this,
						AddSetDeviceActivity.class);
				intent.putExtra("devicetype", "HB-X350B");
				startActivity(intent);
			}
		});
	}
}
