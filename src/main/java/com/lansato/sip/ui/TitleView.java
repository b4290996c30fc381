/*
 * Title bar that inflates its own layout into itself and looks up its two buttons and title once
 * in the constructor. Each button setter takes text (or a string resource), makes the button
 * visible and forwards its clicks to the caller's listener. The int overloads only resolve the
 * string and delegate to the String versions.
 */
package com.lansato.sip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.sip.R;

/**
 * The older title bar: a centred title and a left and a right button (right_btn). A button shows
 * once its text and listener are set.
 */
public class TitleView extends RelativeLayout {

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}

	private Button leftButton;
	private Button rightButton;
	private TextView titleText;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout's views to this view, which is why
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.title_view, this);
		// Converts 48 dp to pixels; at density 2.0 this is 96 px, and the cast truncates any
		// fraction.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		setBackgroundColor(getResources().getColor(R.color.title_blue));
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		titleText = (TextView) findViewById(R.id.title_text);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setLeftButton(int resId, OnLeftButtonClickListener listener) {
		setLeftButton(getContext().getString(resId), listener);
	}

	public void setLeftButton(String text, final OnLeftButtonClickListener listener) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
		// The listener is not checked for null; it is dereferenced only when the button is
		// clicked, and it receives the clicked button view.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setRightButton(int resId, OnRightButtonClickListener listener) {
		setRightButton(getContext().getString(resId), listener);
	}

	public void setRightButton(String text, final OnRightButtonClickListener listener) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
