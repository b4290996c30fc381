/*
 * Lists the alarm records stored for the signed-in account as plain text rows. It then marks them
 * read and resets the application's missed-alarm count to 0. The rows are built once in onCreate,
 * so alarms stored while the screen is open appear only when it is created again.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.item.AlarmLog;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.AlarmHelper;
import com.lansato.sip.view.TitleBarView;

import java.util.ArrayList;

/**
 * The stored alarms, newest first; opening the list marks them read.
 */
public class AlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.alarm_msg);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<String> rows = new ArrayList<String>();
        // The account name keys the stored alarms; with no account the list stays empty, but the
        // missed count below is still reset.
        String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        if (account != null) {
            for (AlarmLog alarm : AlarmHelper.queryAlarms(getApplicationContext(), account)) {
                // Each row is the alarm_row format filled with start time, alarm type and URI, in
                // that order.
                rows.add(getString(R.string.alarm_row, alarm.getStarttime(), alarm.getAlarmtype(), alarm.getAlarmuri()));
            }
            // Alarms are marked read only after they were queried, so this visit still lists every
            // alarm it found.
            AlarmHelper.markRead(getApplicationContext(), account);
        }
        ((MyApplication) getApplication()).setMissAlarmNumber(0);
        ListView listView = (ListView) findViewById(R.id.listView);
        // emptyHit is shown in place of the list whenever rows is empty.
        listView.setEmptyView(findViewById(R.id.emptyHit));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
