/*
 * Shows three summary rows: push notices, IM messages and alarms, each with a total and an unread
 * count for the stored account. UpdateUI reads those counts from the database helpers off the main
 * thread and swaps them into a list shared with MsgTypeAdapter. A reload runs on every onResume
 * and whenever one of three broadcast actions arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. Tapping a row opens the matching activity, chosen by its position in
 * the list.
 */
package com.lansato.sip.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lansato.sip.R;
import com.lansato.sip.adapter.MsgTypeAdapter;
import com.lansato.sip.adapter.item.ChatType;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.AlarmHelper;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.sql.PushNoticesHelper;
import com.lansato.sip.ui.activity.AlarmActivity;
import com.lansato.sip.ui.activity.IMActivity;
import com.lansato.sip.ui.activity.PushActivity;

import java.util.ArrayList;

public class AreaMsgFragment extends Fragment implements AdapterView.OnItemClickListener {
    private MsgTypeAdapter chatTypeAdapter;
    private MyBroadcastReceive myBroadcastReceive;
    /**
     * Shared by reference with chatTypeAdapter and refilled in place by onPostExecute.
     */
    private ArrayList<ChatType> items = new ArrayList<>();
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lansato.sip.action.pushMsg");
        intentFilter.addAction("com.lansato.sip.action.newMsg");
        intentFilter.addAction("com.lansato.sip.action.alarm.receive");
        // Registered on the host activity here and unregistered in onDestroy. The two calls must
        // stay paired: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(myBroadcastReceive, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_chat, null);
        chatTypeAdapter = new MsgTypeAdapter(getActivity(), items);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        listView.setAdapter(chatTypeAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        // Safe to start here because onCreateView has already set progressBar, which the UpdateUI
        // constructor touches.
        new UpdateUI().execute(null, null);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same activity the receiver was registered on in onCreate.
        getActivity().unregisterReceiver(myBroadcastReceive);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order rows are added in doInBackground: 0 push, 1 IM, 2 alarm.
        // Reordering one means reordering the other.
        switch (position){
            case 0:
                //通知
                Intent itPush = new Intent(getActivity(), PushActivity.class);
                startActivity(itPush);
                break;
            case 1:
                //消息
                Intent itIm = new Intent(getActivity(), IMActivity.class);
                startActivity(itIm);
                break;
            case 2:
                //告警
                Intent itAlarm = new Intent(getActivity(), AlarmActivity.class);
                startActivity(itAlarm);
                break;
            default:
                break;
        }
    }

    private class MyBroadcastReceive extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.lansato.sip.action.pushMsg")
                    || action.equals("com.lansato.sip.action.newMsg")
                    || action.equals("com.lansato.sip.action.alarm.receive")){
                // Each matching broadcast starts a separate task, and each task replaces all rows,
                // so the last result applied is what stays on screen.
                new UpdateUI().execute(null, null);
            }
        }
    }

    /**
     * Produces the three rows; execute gets nulls because doInBackground reads no parameters.
     */
    private class UpdateUI extends AsyncTask<String, String, ArrayList<ChatType>>{
        // Taken on the main thread: the fragment may be detached before the worker runs.
        private final Context context = getActivity().getApplicationContext();
        /**
         * Runs on the thread that creates the task (onResume or onReceive, both on the main
         * thread), so showing the progress bar here is allowed.
         */
        public UpdateUI(){
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected ArrayList<ChatType> doInBackground(String... params) {
            String account = CloudConfig.getCloudConfig().getString(context, "key_username");
            // For each helper's array, index 0 feeds setMsgCount and index 1 feeds setUnread
            // below.
            int[] pushInts = PushNoticesHelper.questPushNoticeNumber(context, account);
            int[] imInts = IMHelper.requestIMMsgNumber(context, account);
            int[] alarmInts = AlarmHelper.requestNumber(context, account);

            // The add order here fixes the row positions that onItemClick switches on.
            ArrayList<ChatType> chatTypes = new ArrayList<ChatType>();
            ChatType pushChatType = new ChatType();
            pushChatType.setName(context.getString(R.string.push_msg));
            pushChatType.setImage(R.drawable.push_msg);
            pushChatType.setMsgCount(pushInts[0]);
            pushChatType.setUnread(pushInts[1]);
            chatTypes.add(pushChatType);
            ChatType imChatType = new ChatType();
            imChatType.setName(context.getString(R.string.im_msg));
            imChatType.setImage(R.drawable.im_48);
            imChatType.setMsgCount(imInts[0]);
            imChatType.setUnread(imInts[1]);
            chatTypes.add(imChatType);
            ChatType alarmChatType = new ChatType();
            alarmChatType.setName(context.getString(R.string.alarm_msg));
            alarmChatType.setImage(R.drawable.alarm_48);
            alarmChatType.setMsgCount(alarmInts[0]);
            alarmChatType.setUnread(alarmInts[1]);
            chatTypes.add(alarmChatType);

            return chatTypes;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatType> result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, hiding the bar and replacing all rows
            // before notifying the adapter.
            progressBar.setVisibility(View.INVISIBLE);
            items.clear();
            items.addAll(result);
            chatTypeAdapter.notifyDataSetChanged();
        }
    }

}
