/*
 * Gives the pager four pages whose fragment types and titles sit at matching indexes in TYPES and
 * TITLES. For instance, page 2 is CALLLOG_TYPE_MISSED under R.string.calllog_missed.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lansato.sip.R;
import com.lansato.sip.ui.fragment.CallLogFragment;

/**
 * The call-log pager: all, incoming, missed and outgoing calls, one CallLogFragment each.
 */
public class CallLogFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The page count comes from TYPES alone, so TITLES must keep the same length and order.
	 */
	private static final int[] TYPES = { CallLogFragment.CALLLOG_TYPE_ALL, CallLogFragment.CALLLOG_TYPE_INCOMING,
			CallLogFragment.CALLLOG_TYPE_MISSED, CallLogFragment.CALLLOG_TYPE_OUT };
	private static final int[] TITLES = { R.string.calllog_all, R.string.calllog_incoming, R.string.calllog_missed,
			R.string.calllog_out };

	private Context context;

	public CallLogFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
		// each page is built once per manager.
		return CallLogFragment.newInstance(TYPES[position]);
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(TITLES[position]);
	}
}
