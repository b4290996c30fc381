/*
 * Builds the personal-center screen and routes its rows to other screens. onCreateView inflates
 * the layout, sets up the title bar, and registers this fragment as the click listener of six
 * rows. onClick dispatches by view id to helpers that each start one activity. The exit row first
 * asks for confirmation. On confirm it stores false under "key_logined", calls CmdHelper, opens
 * LoginActivity and finishes the host activity.
 */
package com.lansato.sip.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.ui.activity.AboutAcvity;
import com.lansato.sip.ui.activity.BindDeviceListActivity;
import com.lansato.sip.ui.activity.LoginActivity;
import com.lansato.sip.ui.activity.MyActivity;
import com.lansato.sip.ui.activity.MySettingActivity;
import com.lansato.sip.ui.activity.UnlockLogActivity;
import com.lansato.sip.view.TitleBarView;

/**
 * 个人中心界面
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

	private TitleBarView mTitleBarView;
	/**
	 * All six rows share this fragment as their listener, so onClick tells them apart by view id
	 * rather than by these fields.
	 */
	private RelativeLayout my, setting, bind, about, exit, unlock;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_usercenter, null);
		mTitleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar);
		// Must run after mTitleBarView is looked up above, because initTitleBar dereferences it.
		initTitleBar();

		my = (RelativeLayout) rootView.findViewById(R.id.user_my);
		setting = (RelativeLayout) rootView.findViewById(R.id.user_setting);
		bind = (RelativeLayout) rootView.findViewById(R.id.user_bind);
		about = (RelativeLayout) rootView.findViewById(R.id.user_about);
		exit = (RelativeLayout) rootView.findViewById(R.id.user_quite);
		unlock = (RelativeLayout) rootView.findViewById(R.id.user_unlock);
		my.setOnClickListener(this);
		bind.setOnClickListener(this);
		setting.setOnClickListener(this);
		about.setOnClickListener(this);
		exit.setOnClickListener(this);
		unlock.setOnClickListener(this);

		return rootView;
	}

	private void initTitleBar() {
		// Only the second of the four title-bar positions is made visible; the TitleBarView
		// argument order defines which one that is.
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText(R.string.center);
		mTitleBarView.setBackgroundBlue();

	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.user_my:
			my();
			break;
		case R.id.user_setting:
			accountConfig();
			break;
		case R.id.user_bind:
			bind();
			break;
		case R.id.user_about:
			about();
			break;
		// The exit row's layout id is spelled user_quite, and the view is held in the field exit.
		case R.id.user_quite:
			logout();
			break;
		case R.id.user_unlock:
			unlock();
			break;
		default:
			break;
		}
	}

	/**
	 * Each navigation helper starts a new activity on top of the host, which stays in the back
	 * stack so Back returns here.
	 */
	private void unlock() {
		Intent intent = new Intent(getActivity(), UnlockLogActivity.class);
		startActivity(intent);
	}

	private void my() {
		Intent intent = new Intent(getActivity(), MyActivity.class);
		startActivity(intent);
	}

	private void bind() {
		Intent intent = new Intent(getActivity(), BindDeviceListActivity.class);
		startActivity(intent);
	}

	private void accountConfig() {
		Intent intent = new Intent(getActivity(), MySettingActivity.class);
		startActivity(intent);
	}

	private void about() {
		Intent intent = new Intent(getActivity(), AboutAcvity.class);
		startActivity(intent);
	}

	private void logout() {
		// Logout happens only from the positive button; the negative button leaves everything
		// unchanged.
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.waring_48)
				.setTitle(getString(R.string.loginout))
				.setMessage(R.string.loginout_hint)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The flag is written before navigating, so any later read of
								// "key_logined" sees false once the login screen appears.
								CloudConfig.getCloudConfig().putBoolean(
										getActivity(),
										"key_logined", false);
								CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper
										.getInstance());
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);
								// Finishing the host removes it from the back stack, so pressing
								// Back on the login screen does not return to this screen.
								getActivity().finish();
							}
						})
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							// Left empty because the dialog already dismisses itself when a button
							// is pressed.
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
}
