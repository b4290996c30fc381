/*
 * Builds a title-less dialog from dialog_custom_progress and lets callers change its message text.
 * Instances come only from createDialog, since the constructor is private.
 */
package com.lansato.sip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lansato.sip.R;

/**
 * A waiting dialog: a spinning progress bar beside a message.
 */
public class CustomProgressDialog extends Dialog {

	private TextView message;

	private CustomProgressDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_progress);
		message = (TextView) findViewById(R.id.progress_message);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
