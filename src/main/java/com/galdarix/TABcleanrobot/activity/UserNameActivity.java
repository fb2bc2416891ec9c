/*
 * Shows one text field for a new nickname. When the right-hand title-bar action ("保存", save) is
 * tapped, it returns the field's text to the calling activity under the extra key "result" with
 * RESULT_OK, then closes.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galdarix.TABcleanrobot.R;

public class UserNameActivity extends TitleActivity {
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        setTitlt("修改昵称");
        showBackBtn2(this);
        setbackground(R.color.btn_white_normal);
        // The listener reads name only at click time, so the field may be assigned after this
        // registration; the text is returned as typed, even when empty.
        setRightTV("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result", name.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        name= (EditText) findViewById(R.id.username_et_name);
    }
}
