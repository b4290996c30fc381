/*
 * Shows two tappable rows that send an arm or a disarm alarm command through the shared CmdHelper
 * instance, with a title bar whose left button closes the screen.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansato.sip.R;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.ui.TitleView;

public class AreaControlActivity extends Activity implements View.OnClickListener{

    private RelativeLayout arming;
    private RelativeLayout disarming;
    /**
     * Codes passed to SET_PROCESS_ALARM: arming sends 0x0f (15) and disarming sends 0x10 (16).
     */
    private static final int ARMING = 0x0f;
    private static final int DISARMING = 0x10;
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_control);
        titleView = findViewById(R.id.titleView);
        titleView.setTitle(R.string.defence_area_control);
        titleView.setLeftButton(R.string.return_, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                AreaControlActivity.this.finish();
            }
        });
        arming = findViewById(R.id.amring);
        disarming = findViewById(R.id.disarming);
        arming.setOnClickListener(this);
        disarming.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and any other id sends nothing. Each tap sends one
        // command and changes no local state.
        switch (v.getId()){
            case R.id.amring:
                CmdHelper.SET_PROCESS_ALARM(CmdHelper.getInstance(),ARMING);
                break;
            case R.id.disarming:
                CmdHelper.SET_PROCESS_ALARM(CmdHelper.getInstance(),DISARMING);
                break;
        }
    }
}
