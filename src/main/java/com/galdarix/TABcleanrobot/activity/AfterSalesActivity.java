/*
 * Lists the account's bound devices from the shared HaierApplication.deviceStr as "name (id)"
 * lines in one TextView, or a no-device message when the array is null or empty.
 */
package com.galdarix.TABcleanrobot.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.HaierApplication;
import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.Return;

/**
 * 售后服务：列出账号下可报修的设备
 */
public class AfterSalesActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sales);
        setTitlt("售后服务");
        showBackBtn2(this);
        StringBuilder text = new StringBuilder();
        // deviceStr is read once here; devices bound later appear only when the screen is opened
        // again.
        if (HaierApplication.deviceStr == null || HaierApplication.deviceStr.length == 0) {
            text.append("您还没有绑定设备");
        } else {
            text.append("可报修的设备：\n");
            for (Return.DeviceInfo device : HaierApplication.deviceStr) {
                text.append(device.getDeviceName()).append("（").append(device.getDeviceId()).append("）\n");
            }
        }
        ((TextView) findViewById(R.id.aftersales_tv_devices)).setText(text);
    }
}
