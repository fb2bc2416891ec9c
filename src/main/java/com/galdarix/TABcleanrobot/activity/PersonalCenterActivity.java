/*
 * Shows the user's nickname taken from the JSON string passed in the "userInfo" extra and opens
 * the edit screens. Name and address screens are started for a result, and their "result" extra is
 * copied into the matching TextView when they finish with RESULT_OK. The password screen is
 * started without waiting for a result.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.data.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 个人中心：显示用户信息，进入修改昵称、修改地址、修改密码
 */
public class PersonalCenterActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which TextView to update.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_ADDRESS = 2;

    private TextView nameTV, addressTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        setTitlt("个人中心");
        showBackBtn2(this);
        nameTV = (TextView) findViewById(R.id.personal_tv_name);
        addressTV = (TextView) findViewById(R.id.personal_tv_address);
        findViewById(R.id.personal_rl_name).setOnClickListener(this);
        findViewById(R.id.personal_rl_address).setOnClickListener(this);
        findViewById(R.id.personal_rl_password).setOnClickListener(this);
        // userInfo is the user-info reply the settings screen received; it is null if none came
        String userInfo = getIntent().getStringExtra("userInfo");
        if (userInfo != null) {
            try {
                // Gson returns null for an empty string, so the null check covers a blank extra as
                // well as a missing one.
                UserInfo info = new Gson().fromJson(userInfo, UserInfo.class);
                if (info != null) {
                    nameTV.setText(info.getNickname());
                }
            } catch (JsonSyntaxException e) {
                // not a user-info reply: the nickname stays empty
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_rl_name:
                // Started for a result so the new nickname can be shown here without reloading
                // user info.
                startActivityForResult(new Intent(this, UserNameActivity.class), REQUEST_NAME);
                break;
            case R.id.personal_rl_address:
                startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_ADDRESS);
                break;
            case R.id.personal_rl_password:
                // No result is awaited, so nothing on this screen changes after a password edit.
                startActivity(new Intent(this, RevisePasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one that returns no Intent leaves both fields as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_NAME) {
            // A result Intent without the "result" extra sets the text to null, which shows as
            // empty.
            nameTV.setText(data.getStringExtra("result"));
        } else if (requestCode == REQUEST_ADDRESS) {
            addressTV.setText(data.getStringExtra("result"));
        }
    }
}
