/*
 * Shows the stored username and appid read once from CloudConfig in onCreate. The modify button
 * opens ModifyPhone1Activity and finishes this screen.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.view.TitleBarView;

public class BindedPhoneActivity extends Activity
{
    private TitleBarView mTitleBarView;
    private TextView nameTextView;
    private TextView appidTextView;
    private Button modifyButton;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binded_phone);

        nameTextView = (TextView) findViewById(R.id.nameTxt);
        appidTextView = (TextView) findViewById(R.id.appIdTxt);
        modifyButton = (Button) findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                modify();
            }
        });

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.count_and_safe);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BindedPhoneActivity.this.finish();
            }
        });

        // Read only here, so values saved elsewhere show up only when the activity is created
        // again.
        String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        String appid = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_appid");
        nameTextView.setText(username);
        appidTextView.setText(appid);

    }

    /**
     * Calling finish() right after starting the next screen removes this one from the back stack,
     * so pressing back there does not return here.
     */
    private void modify()
    {
        Intent intent = new Intent(getApplicationContext(), ModifyPhone1Activity.class);
        startActivity(intent);
        finish();
    }
}
