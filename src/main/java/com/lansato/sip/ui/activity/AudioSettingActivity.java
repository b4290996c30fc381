/*
 * Lets the user switch audio on or off and start echo calibration, sending each action as a
 * command through the shared CmdHelper instance. The switch state is saved in CloudConfig under
 * "audio_enable" in inverted form, so the stored flag is true when audio is off. onCreate reads
 * that flag back negated to set the switch.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.view.TitleBarView;
import com.lansato.sip.view.UISwitchButton;

public class AudioSettingActivity extends Activity {

    private TitleBarView mTitleBarView;
    private UISwitchButton audioEnable;
    private RelativeLayout echoTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_setting);
        mTitleBarView =  findViewById(R.id.title_bar);
        audioEnable = findViewById(R.id.openAudioSwitch);
        echoTest = findViewById(R.id.echo_test_rel);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.audio_setup);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {
                AudioSettingActivity.this.finish();
            }
        });

        // The negation mirrors the write in the listener: a stored true shows the switch off, and
        // a stored false shows it on.
        audioEnable.setChecked(!CloudConfig.getCloudConfig().getBoolean(getApplicationContext(),"audio_enable"));
        audioEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The command is chosen from the new switch state, and the flag is then saved
                // negated. For example, turning the switch on sends the enable command and stores
                // false.
                if (isChecked){
                   CmdHelper.SET_AUDIO_ENABLE_CMD(CmdHelper.getInstance());
                }else {
                    CmdHelper.SET_AUDIO_DISABLE_CMD(CmdHelper.getInstance());
                }
                CloudConfig.getCloudConfig().putBoolean(getApplicationContext(),"audio_enable",!isChecked);
            }
        });

        // Each tap sends a new calibration command, with nothing tracking whether one is already
        // running.
        echoTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmdHelper.SET_START_EC_CALIBRATION(CmdHelper.getInstance());
            }
        });

    }



}
