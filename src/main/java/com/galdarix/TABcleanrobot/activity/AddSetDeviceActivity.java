/*
 * Shows the setup picture for the chosen device type and a button that continues to
 * AddWifiDeviceActivity. The "devicetype" extra selects one of three drawables. initView decodes
 * the chosen drawable only to read its size, then sets the image view height so the picture fills
 * the screen width at its own aspect ratio. The next button passes the same type on and finishes
 * this screen, so going back skips it.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galdarix.TABcleanrobot.R;

public class AddSetDeviceActivity extends TitleActivity {

	private Button nextBTN;
	private ImageView deviceIV;
	private String devicetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_set_device);
		setTitlt("添加设备");
		showBackBtn2(this);
		setbackground(R.color.white);
		devicetype = getIntent().getStringExtra("devicetype");
		Log.e("shmshmshm", "devicetype = " + devicetype);
		// The extra must be present, since equals is called on it; a type matching none of the
		// three strings skips initView and leaves the image view at its layout default.
		if (devicetype.equals("TAB-T320S")) {
			initView(R.drawable.modelone);
		} else if (devicetype.equals("TAB-T320SH")) {
			initView(R.drawable.modelthree);
		} else if (devicetype.equals("HB-X350B")) {
			initView(R.drawable.modeltwo);
		}
		findView();
		setListener();
	}

	private void initView(int re) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), re);
		int bwidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		Log.e("====", bwidth + " " + bHeight + " " + width);
		deviceIV = (ImageView) findViewById(R.id.addset_iv_device);
		// scale the image height to the screen width, keeping the aspect ratio
		int height = width * bHeight / bwidth;

		ViewGroup.LayoutParams para;

		para = deviceIV.getLayoutParams();
		para.height = height;
		deviceIV.setLayoutParams(para);
		deviceIV.setImageResource(re);
	}

	private void findView() {
		nextBTN = (Button) findViewById(R.id.addset_btn_next);
	}

	private void setListener() {
		nextBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSetDeviceActivity.this,
						AddWifiDeviceActivity.class);
				// The type is handed on unchanged, so the Wi-Fi step sees the same model string
				// chosen in the list.
				intent.putExtra("devicetype", devicetype);
				startActivity(intent);
				// Finishing here removes this screen from the back stack.
				AddSetDeviceActivity.this.finish();
			}
		});
	}
}
