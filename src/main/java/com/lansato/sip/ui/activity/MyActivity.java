/*
 * Shows the My screen: a title bar whose left button finishes the activity, and an account row
 * that opens BindedPhoneActivity. AreaMsgFragment is placed in the msg_types container.
 */
package com.lansato.sip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lansato.sip.R;
import com.lansato.sip.ui.fragment.AreaMsgFragment;
import com.lansato.sip.view.TitleBarView;

/**
 * "My": the account and security row (BindedPhoneActivity) and below it the message categories
 * (AreaMsgFragment).
 */
public class MyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.row_my);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyActivity.this, BindedPhoneActivity.class));
            }
        });
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the one already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.msg_types, new AreaMsgFragment()).commit();
        }
    }
}
