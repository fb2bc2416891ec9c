/*
 * Shows the About screen, with a row that opens the version screen and a row showing the size of
 * the app's external cache folder. Tapping the cache row clears that folder. showcache measures
 * the folder and writes the formatted size into the text view. It runs in onCreate and again right
 * after each clear, so the shown size follows the folder. The progress dialog opened while
 * clearing is closed by a background thread half a second after cleaning returns.
 */
package com.galdarix.TABcleanrobot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.TABcleanrobot.R;
import com.galdarix.TABcleanrobot.util.DataCleanManager;

import java.io.File;

public class AboutActivity extends TitleActivity {

	private RelativeLayout versionRL;
	private RelativeLayout cacheRL;
	private TextView cacheTV;
	private ProgressDialog progressDialog;
	/**
	 * Last formatted cache size; if measuring throws, the previous value stays in place and is
	 * shown again.
	 */
	private String size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitlt("关于");
		showBackBtn2(this);
		setbackground(R.color.btn_white_normal);
		findView();
		setListener();
		Log.e("shmshmshm", "Context.getExternalCacheDir() = " + getApplicationContext().getExternalCacheDir().toString());
		showcache();
	}

	private void findView() {
		versionRL = (RelativeLayout) findViewById(R.id.about_rl_version);
		cacheRL = (RelativeLayout) findViewById(R.id.about_rl_cache);
		cacheTV = (TextView) findViewById(R.id.about_tv_cache);
	}

	private void setListener() {
		versionRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, APPVersionsActivity.class));
			}
		});
		cacheRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(AboutActivity.this);
				progressDialog.setMessage("清除缓存中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Cleaning runs here on the UI thread before the timer thread starts, so the
				// showcache call below already measures the emptied folder.
				DataCleanManager.cleanExternalCache(getApplicationContext());
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The dialog stays up at least 500 ms, even when cleaning finished at
							// once.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				});
				t.start();
				showcache();
			}
		});
	}

	private void showcache() {
		File file = getApplicationContext().getExternalCacheDir();  
		try {
			size = DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheTV.setText(size);
	}
}
