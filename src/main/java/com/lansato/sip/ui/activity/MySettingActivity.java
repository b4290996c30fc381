/*
 * Settings menu whose six rows all share this activity as their click listener. onClick maps each
 * row id to the screen it starts, and the left title button finishes the activity.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansato.sip.R;
import com.lansato.sip.view.TitleBarView;

/**
 * The settings list: one row for each settings screen.
 */
public class MySettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.row_setting);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A new row needs both a setOnClickListener call here and a matching case in onClick;
        // otherwise clicking it does nothing.
        findViewById(R.id.setting_audio).setOnClickListener(this);
        findViewById(R.id.setting_video).setOnClickListener(this);
        findViewById(R.id.setting_calling).setOnClickListener(this);
        findViewById(R.id.setting_safe).setOnClickListener(this);
        findViewById(R.id.setting_area_control).setOnClickListener(this);
        findViewById(R.id.setting_alarm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's resource id; each case starts one screen and breaks, so a
        // click opens exactly one activity.
        switch (v.getId()) {
            case R.id.setting_audio:
                startActivity(new Intent(this, AudioSettingActivity.class));
                break;
            case R.id.setting_video:
                startActivity(new Intent(this, VideoSettingActivity.class));
                break;
            case R.id.setting_calling:
                startActivity(new Intent(this, CallingSettingActivity.class));
                break;
            case R.id.setting_safe:
                startActivity(new Intent(this, SafeSettingActivity.class));
                break;
            case R.id.setting_area_control:
                startActivity(new Intent(this, AreaControlActivity.class));
                break;
            case R.id.setting_alarm:
                // The alarm row opens ConfigAlarm, which sits in the same package as the other
                // targets.
                startActivity(new Intent(this, ConfigAlarm.class));
                break;
            // Ids without a case, which cannot arise from the six rows registered above, are
            // ignored.
            default:
                break;
        }
    }
}
