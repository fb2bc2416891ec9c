/*
 * Shows a network setup failure notice whose text includes the model taken from the "devicetype"
 * extra. If the extra is missing, Java string concatenation prints it as "null".
 */
package com.galdarix.TABcleanrobot.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;

public class AddFailActivity extends TitleActivity {

	private TextView failTV;
	private String devicetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fail);
		setTitlt("配网失败");
		showBackBtn2(this);
		devicetype = getIntent().getStringExtra("devicetype");
		failTV = (TextView) findViewById(R.id.addfail_tv_fail);
		failTV.setText("海尔扫地机器人"+devicetype+"配网失败");
	}

}
