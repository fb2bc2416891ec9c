/*
 * Shows the add-device screen, whose single image opens AddDeviceActivity when tapped.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.TABcleanrobot.R;

public class FirstAddDeviceActivity extends TitleActivity {

    private ImageView addIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_add_device);
        setTitlt("添加设备");
        addIV = (ImageView) findViewById(R.id.first_iv_add);
        // Each tap starts a new AddDeviceActivity; this screen is not finished here.
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstAddDeviceActivity.this,AddDeviceActivity.class));
            }
        });
    }
}
