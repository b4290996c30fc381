/*
 * Checks that UnlockedFragment hides its progress bar even when there are no communities, using
 * JobSupport's polling helper to wait for it.
 */
package com.lansato.sip.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lansato.sip.JobSupport;
import com.lansato.sip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockedFragmentTest {

	@Test
	public void withoutCommunitiesTheProgressBarGoes() throws Exception {
		JobSupport.startServer();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UnlockedFragment()).commitNow();
		View bar = activity.findViewById(R.id.pb_unlockShow);
		// Polls until the bar's visibility is GONE; bar is effectively final, so the lambda can
		// read it.
		JobSupport.waitUntil("the progress bar gone", () -> bar.getVisibility() == View.GONE);
	}
}
