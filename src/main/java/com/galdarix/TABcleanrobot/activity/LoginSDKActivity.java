/*
 * Hosts the activity_login_sdk layout in a FragmentActivity and keeps the soft keyboard hidden
 * whenever its window is shown.
 */
package com.galdarix.TABcleanrobot.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.galdarix.TABcleanrobot.R;

public class LoginSDKActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sdk);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}
