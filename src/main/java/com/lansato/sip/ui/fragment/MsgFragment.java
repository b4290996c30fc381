/*
 * Shows a two-tab message screen in which the title bar's left and right labels act as tab
 * buttons. A label's enabled state marks that its tab is not currently shown. Clicking an enabled
 * label disables it, enables the other label, and replaces the content of rl_content with a new
 * AlarmFragment or ParkFragment. At the end of setup, a programmatic click on the left label opens
 * the alarm tab first.
 */
package com.lansato.sip.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansato.sip.R;
import com.lansato.sip.view.TitleBarView;

/**
 * 消息界面：报警信息与停车信息两个标签页
 */
public class MsgFragment extends Fragment {
	/**
	 * Kept as a field so findView can look up children after inflation.
	 */
	private View mBaseView;

	private TitleBarView mTitleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_constact_father, null);

		// findView must run before initTitleView, which uses mTitleBarView.
		findView();
		initTitleView();

		return mBaseView;
	}

	private void findView() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE);
		mTitleBarView.setTitleLeft(R.string.message);
		// Enabled here so that the performClick at the end passes the isEnabled check and loads
		// the first tab.
		mTitleBarView.getTitleLeft().setEnabled(true);
		mTitleBarView.getTitleMiddle().setVisibility(View.GONE);
		mTitleBarView.setTitleRight(R.string.parking_info);
		mTitleBarView.setBackgroundBlue();
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// A click on the tab already shown is ignored, so its fragment is not rebuilt.
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					AlarmFragment alarmFragment = new AlarmFragment();
					// A fresh child is created on every switch, so each tab change reloads that
					// tab's data from scratch.
					ft.replace(R.id.rl_content, alarmFragment);

					ft.commit();

				}

			}
		});

		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				if (mTitleBarView.getTitleRight().isEnabled()) {

					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ParkFragment parkFragment = new ParkFragment();
					ft.replace(R.id.rl_content, parkFragment);
					ft.commit();

				}

			}
		});


		// Selects the alarm tab as soon as the view is built.
		mTitleBarView.getTitleLeft().performClick();
	}

}
