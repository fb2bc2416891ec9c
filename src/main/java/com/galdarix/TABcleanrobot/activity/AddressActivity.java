/*
 * Lets the user type an address and, on save, returns it to the caller with RESULT_OK under the
 * "result" extra, then closes.
 */
package com.galdarix.TABcleanrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galdarix.TABcleanrobot.R;

public class AddressActivity extends TitleActivity {
	
	private EditText addressET;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		setTitlt("修改地址");
		showBackBtn2(this);
		setRightTV("保存", new View.OnClickListener() {
            public void onClick(View v) {
            	Intent data=new Intent();   
            	data.putExtra("result", addressET.getText().toString()); 
            	setResult(RESULT_OK, data); 
            	finish();
            }
        });
		// Assigned after the save listener is set, which works because the listener reads the
		// field only when clicked.
		addressET=(EditText) findViewById(R.id.address_et_address);
	}
}
