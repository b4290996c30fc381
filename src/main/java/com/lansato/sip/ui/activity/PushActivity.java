/*
 * Merges the push notices and push messages stored for the signed-in account into one list sorted
 * by time, largest first. It then marks both sources read and resets the application's missed-push
 * count to 0. The list is built once in onCreate and handed to PushMsgAdapter.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.PushMsgAdapter;
import com.lansato.sip.adapter.item.PushNotice;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.PushHelper;
import com.lansato.sip.sql.PushNoticesHelper;
import com.lansato.sip.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The stored push notices and push messages, newest first, through PushMsgAdapter; opening the list marks them read.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.push_msg);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<PushNotice> notices = new ArrayList<PushNotice>();
        String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        if (account != null) {
            // The notices query result replaces the empty list and is then extended with the
            // messages, so both kinds share one list of PushNotice.
            notices = PushNoticesHelper.queryNotices(getApplicationContext(), account);
            notices.addAll(PushHelper.queryMsgs(getApplicationContext(), account));
            // Sorting after the merge puts both kinds into a single time order.
            Collections.sort(notices, new Comparator<PushNotice>() {
                @Override
                public int compare(PushNotice a, PushNotice b) {
                    // Compares instead of subtracting, so large times cannot overflow; 200 sorts
                    // before 100, and equal times keep their merged order because Collections.sort
                    // is stable.
                    return a.getTime() < b.getTime() ? 1 : a.getTime() > b.getTime() ? -1 : 0;
                }
            });
            // Both sources are marked read only after they were queried, so this visit still shows
            // every item.
            PushNoticesHelper.markRead(getApplicationContext(), account);
            PushHelper.markRead(getApplicationContext(), account);
        }
        ((MyApplication) getApplication()).setMissPushNumber(0);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyHit));
        // With no account, the adapter gets an empty list and emptyHit is shown instead.
        listView.setAdapter(new PushMsgAdapter(this, notices));
    }
}
