package com.lansato.sip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An EditText whose keyboard input goes through mInputConnecttion, which refuses Chinese
 * characters.
 */
public class LimitEditText extends EditText {

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new mInputConnecttion(super.onCreateInputConnection(outAttrs), false, getContext());
	}
}
