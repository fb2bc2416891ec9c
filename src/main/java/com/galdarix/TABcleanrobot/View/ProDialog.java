/*
 * Builds a centred progress dialog with its own theme and layout. Each createDialog call makes a
 * new instance and overwrites the static field, so the field only ever holds the most recent
 * dialog.
 */
package com.galdarix.TABcleanrobot.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.galdarix.TABcleanrobot.R;

public class ProDialog extends Dialog implements DialogInterface {
	private static ProDialog customDialog = null;

	protected ProDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ProDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProDialog createDialog(Context context) {
		// Touches outside the window do not close the dialog; cancelling with back is left as the
		// Dialog default.
		customDialog = new ProDialog(context, R.style.CustomProgressDialog);
		customDialog.setContentView(R.layout.progress_dialog);
		customDialog.setCanceledOnTouchOutside(false);
		
		customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customDialog;
	}

}
