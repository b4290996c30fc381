/*
 * Inflates title_bar_view into itself and keeps references to its slots, so every screen drives
 * one shared layout. setCommonTitle sets the visibility of the four main slots in one call, other
 * setters fill in text or visibility, and the getters hand out views for callers to style or
 * attach listeners to. No state is kept beyond the view references, and each call goes straight to
 * the view it names.
 */
package com.lansato.sip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.sip.R;

/**
 * The common title bar: back button, centred title, a three-part segmented title, right button or
 * right text, a status text on the left and the community spinner (spLayout). Every slot starts
 * hidden; setCommonTitle and the other setters show them. A segment that is enabled is one that is
 * not showing; all three start enabled.
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private TextView tvLeftTxt;
	private TextView txtRight;
	private View titleGroup;
	private TextView titleLeft;
	private TextView titleMiddle;
	private TextView titleRight;
	private View spView;
	private TextView spTextView;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// calls below search them.
		LayoutInflater.from(context).inflate(R.layout.title_bar_view, this);
		// 48 density-independent pixels converted to pixels, e.g. 96 px at density 2.0; the cast
		// drops any fraction.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvLeftTxt = (TextView) findViewById(R.id.title_left_txt);
		txtRight = (TextView) findViewById(R.id.title_txt_right);
		titleGroup = findViewById(R.id.title_group);
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleRight = (TextView) findViewById(R.id.title_right);
		spView = findViewById(R.id.spLayout);
		spTextView = (TextView) findViewById(R.id.spTextView);
	}

	/**
	 * Each argument is a View visibility constant (VISIBLE, INVISIBLE or GONE), in the order left
	 * button, centred title, segmented title, right button. The right text, the left status text
	 * and the spinner have their own setters.
	 */
	public void setCommonTitle(int btnLeftVisibility, int titleTextVisibility, int titleGroupVisibility,
			int btnRightVisibility) {
		btnLeft.setVisibility(btnLeftVisibility);
		tvTitle.setVisibility(titleTextVisibility);
		titleGroup.setVisibility(titleGroupVisibility);
		btnRight.setVisibility(btnRightVisibility);
	}

	public void setBackgroundBlue() {
		setBackgroundColor(getResources().getColor(R.color.title_blue));
	}

	public void setTitleText(int resId) {
		tvTitle.setText(resId);
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setTitleLeft(int resId) {
		titleLeft.setText(resId);
	}

	public void setTitleMiddle(int resId) {
		titleMiddle.setText(resId);
	}

	public void setTitleRight(int resId) {
		titleRight.setText(resId);
	}

	/**
	 * The segments are handed out as Views so callers can change their state or attach click
	 * listeners.
	 */
	public View getTitleLeft() {
		return titleLeft;
	}

	public View getTitleMiddle() {
		return titleMiddle;
	}

	public View getTitleRight() {
		return titleRight;
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	/**
	 * The button itself is returned, for changes the setters do not cover.
	 */
	public Button getBtnRight() {
		return btnRight;
	}

	public void setTxtRightVisible(int visibility) {
		txtRight.setVisibility(visibility);
	}

	public TextView getTxtRight() {
		return txtRight;
	}

	public void setTitleLeftTxt(String text) {
		tvLeftTxt.setText(text);
	}

	public void setTitleLeftTxtVisibility(int visibility) {
		tvLeftTxt.setVisibility(visibility);
	}

	/**
	 * Shows or hides the whole spinner layout; its text is reached through getSpTextView.
	 */
	public void setTitleSpVisible(int visibility) {
		spView.setVisibility(visibility);
	}

	public View getSpView() {
		return spView;
	}

	public TextView getSpTextView() {
		return spTextView;
	}
}
