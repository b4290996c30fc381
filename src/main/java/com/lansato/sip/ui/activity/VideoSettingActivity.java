/*
 * Lets the user turn two video options on or off. Each switch starts as the inverse of a stored
 * boolean. Each change sends a command through CmdHelper and then stores the inverse of the new
 * state, so the stored flag and the switch stay opposite. For example, a stored "video_enable" of
 * true shows the camera switch off. Turning it on sends the enable command and stores false.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.view.TitleBarView;
import com.lansato.sip.view.UISwitchButton;

public class VideoSettingActivity extends Activity {
	private UISwitchButton openCameraSwitch,frontCameraSwitch;
	private TitleBarView mTitleBarView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_setting);
		mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
		openCameraSwitch=(UISwitchButton)findViewById(R.id.openCameraSwitch);
		frontCameraSwitch=(UISwitchButton)findViewById(R.id.frontCameraSwitch);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.video_setup);
		mTitleBarView.setBackgroundBlue();
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The listeners are attached only after these setChecked calls, so restoring the stored
		// state sends no commands and does not rewrite the stored values.
		openCameraSwitch.setChecked(!(CloudConfig.getCloudConfig().getBoolean(getApplicationContext(),"video_enable")));
		frontCameraSwitch.setChecked(!(CloudConfig.getCloudConfig().getBoolean(getApplicationContext(), "video_preview_swith")));
		openCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					CmdHelper.SET_VIDEO_ENABLE_CMD(CmdHelper.getInstance());
				} else {
					CmdHelper.SET_VIDEO_DISABLE_CMD(CmdHelper.getInstance());
				}
				CloudConfig.getCloudConfig().putBoolean(getApplicationContext(),"video_enable",!isChecked);
			}
	    });
		frontCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("AppLog","isChecked:"+isChecked);
				// Checked passes 1 to SET_VIDEO_DEVICE_CMD and unchecked passes 0.
				// "video_preview_swith" is then stored as the inverse of the switch.
				if (isChecked) {
					CmdHelper.SET_VIDEO_DEVICE_CMD(CmdHelper.getInstance(), 1);
				} else {
					CmdHelper.SET_VIDEO_DEVICE_CMD(CmdHelper.getInstance(), 0);
				}
				CloudConfig.getCloudConfig().putBoolean(getApplicationContext(),"video_preview_swith",!isChecked);
			}
		});
	}



}
