/*
 * Checks that the call-log pager adapter, built on a bare Robolectric activity's support fragment
 * manager, reports four pages whose fragments carry the call types all, incoming, missed and
 * outgoing in that order, and that page 2 is titled Missed.
 */
package com.lansato.sip.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.lansato.sip.ui.fragment.CallLogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogFragmentAdapterTest {

	@Test
	public void theFourPagesCarryTheFourCallTypes() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		CallLogFragmentAdapter adapter = new CallLogFragmentAdapter(activity, activity.getSupportFragmentManager());
		int[] types = { CallLogFragment.CALLLOG_TYPE_ALL, CallLogFragment.CALLLOG_TYPE_INCOMING,
				CallLogFragment.CALLLOG_TYPE_MISSED, CallLogFragment.CALLLOG_TYPE_OUT };
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < 4; i++) {
			// "ARG" is the key CallLogFragment.newInstance stores the type under
			assertEquals(types[i], adapter.getItem(i).getArguments().getInt("ARG"));
		}
		// getPageTitle returns a CharSequence, so it is turned into a String before being compared
		// with the literal.
		assertEquals("Missed", adapter.getPageTitle(2).toString());
	}
}
