/*
 * Lists devices grouped under header rows, each entry being a string list of code, display name
 * and, for item rows, a marker in the third slot. Callers append items and headers in display
 * order with addItem and addSeparatorItem, and the header positions recorded in separatorPositions
 * decide the row type in getItemViewType and getView. Tapping an item row's left area unlocks the
 * device and logs the action. Tapping its right area hands the row position to the caller's
 * MyClickListener through the view tag.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.OperateLog;
import com.lansato.sip.sql.RecentOperateHelper;
import com.lansato.sip.util.MasterOperationUtils;
import com.lansato.sip.util.Number23Util;

import java.util.ArrayList;
import java.util.TreeSet;

public class MyCustomAdapter extends BaseAdapter {
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Entry layout: index 0 is the device code, 1 the display name and 2 the recent marker for
     * item rows; getView reads these indices directly, so item rows need three elements and
     * headers two.
     */
    private ArrayList<ArrayList<String>> data = new ArrayList<>();


    private boolean isManager = false;
    private LayoutInflater inflater;
    /**
     * Absolute indices of header rows in data; they stay right only while data changes solely by
     * appending, since getData exposes the list itself.
     */
    private TreeSet<Integer> separatorPositions = new TreeSet<>();
    private MyClickListener mListener;
    private Context context;

    public MyCustomAdapter(Context context, MyClickListener mClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mListener = mClickListener;
    }

    public void addItem(final ArrayList<String> item) {
        data.add(item);
    }

    /**
     * Read when each item row is built, so rows already shown change only after they are rebound.
     */
    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void addSeparatorItem(final ArrayList<String> item) {
        // Records the index just taken; for example adding a header after three items stores 3.
        data.add(item);
        separatorPositions.add(data.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return separatorPositions.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    public ArrayList<ArrayList<String>> getData() {
        return data;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("devlog3", "adapter中的position:" + position);
        // Every call inflates a new view and holder and ignores convertView, so nothing from a
        // recycled row carries over.
        int type = getItemViewType(position);
        ViewHolder holder = new ViewHolder();
        switch (type) {
            case TYPE_ITEM:
                convertView = inflater.inflate(R.layout.fragment_unlocks_item_foot, null);
                holder.tv_head_name = (TextView) convertView.findViewById(R.id.tv_name_head_show);
                holder.img_left = (ImageView) convertView.findViewById(R.id.img_left);
                holder.rel_left = (RelativeLayout) convertView.findViewById(R.id.rel_left);
                holder.tv_foot_name = (TextView) convertView.findViewById(R.id.tv_name_foot_show);
                holder.rel_right_click = (RelativeLayout) convertView.findViewById(R.id.rel_right_click);
                holder.rel_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads data by position at click time: unlocks the device, resolves its
                        // machine type from the code and records an operation log with code and
                        // name.
                        MasterOperationUtils.unlock(context , data.get(position).get(0));
                        final int type = Number23Util.machineType(context, data.get(position).get(0));
                        insertLog(data.get(position).get(0),data.get(position).get(1),type);
                    }
                });
                // The shared listener gets the row position from the tag set below.
                holder.rel_right_click.setOnClickListener(mListener);
                if (isManager) {
                    holder.img_left.setImageResource(R.drawable.call_green);
                }

                break;

            case TYPE_SEPARATOR:
                convertView = inflater.inflate(R.layout.fragment_unlocks_item_head, null);
                holder.tv_head_name = (TextView) convertView.findViewById(R.id.tv_communityName);
                break;
        }


        convertView.setTag(holder);
        // The recent marker overrides the manager icon set above, so a recent row shows the red
        // unlock icon either way; img_left exists only on item rows, so headers skip the
        // third-slot check.
        if (holder.img_left != null && data.get(position).get(2).equals("recent")) {
            holder.img_left.setImageResource(R.drawable.unlock_red);
        }
        if (holder.rel_right_click != null) {
            holder.rel_right_click.setTag(position);
        }
        if (holder.tv_head_name != null) {
            holder.tv_head_name.setTag(data.get(position).get(0));
        }
        // The head name shows the display name and carries the device code as its tag.
        holder.tv_head_name.setText(data.get(position).get(1));
        final String code = data.get(position).get(0);
        Log.e("devlog", "");
        // Codes 0 and 1 get no looked-up footer name; any other code replaces the footer text only
        // when nameWith23 returns a name.
        if(!code.equals("0") && !code.equals("1")){
            String name = Number23Util.nameWith23(context, code);
            if(name != null) {
                holder.tv_foot_name.setText(name);
            }
        }
        return convertView;

    }

    /**
     * Saves a log entry stamped with the current time in milliseconds, under the stored user name.
     */
    private void insertLog(String deviceCode, String deivceName, int callType) {
        String userName = CloudConfig.getCloudConfig().getString(context, "key_username");
        OperateLog log = new OperateLog();
        log.setDate(String.valueOf(System.currentTimeMillis()));
        log.setDisplayName(deivceName);
        log.setNumber(deviceCode);
        log.setType(callType);
        RecentOperateHelper.insertOperateLog(context, userName , log);
    }


    public class ViewHolder {
        public TextView tv_head_name;
        private ImageView img_left;
        public RelativeLayout rel_left;
        private RelativeLayout rel_right_click;
        public TextView tv_foot_name;
    }

    /**
     * Turns a click into myOnClick(position, view); the clicked view's tag must be an Integer,
     * which getView sets on rel_right_click.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
