package com.lansato.sip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.lansato.sip.R;

/**
 * An on/off switch: a tap toggles it; it reads "on" on green and "off" on grey.
 */
public class UISwitchButton extends CompoundButton {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.switch_button_bg);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setText(checked ? R.string.switch_on : R.string.switch_off);
	}
}
