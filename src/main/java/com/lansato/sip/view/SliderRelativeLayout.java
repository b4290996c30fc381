package com.lansato.sip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout; UnlockedFragment only declares a field of this type.
 */
public class SliderRelativeLayout extends RelativeLayout {

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
