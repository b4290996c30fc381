/*
 * Checks that QuickAlphabeticBar, wired to a ListView through ContactAdapter, scrolls the list to
 * the first contact whose name starts with the touched letter. It also checks that the bar shows
 * that letter in the R.id.fast_position overlay. The views are never attached to a window, so they
 * are measured and laid out by hand at 200 by 400. The bar needs that layout before a touch so its
 * height can give letter positions.
 */
package com.lansato.sip.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.ContactAdapter;
import com.lansato.sip.adapter.item.MyContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAlphabeticBarTest {

	/**
	 * Only the name is set; the other fields keep their defaults.
	 */
	private static MyContacts contact(String name) {
		MyContacts contacts = new MyContacts();
		contacts.setName(name);
		return contacts;
	}

	/**
	 * Touches the middle of one of 27 equal bands. With the bar's 270 px height each band is 10
	 * px, so index 2 lands at y = 25.
	 */
	private static void touch(View bar, int letterIndex) {
		float y = (letterIndex + 0.5f) * bar.getHeight() / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
	}

	/**
	 * Lays out the root at exactly 200 by 400: before the first touch so the bar has a height, and
	 * after each touch so the list applies its new position.
	 */
	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 200, 400);
	}

	@Test
	public void touchingALetterMovesTheListToTheFirstContactWithThatInitial() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(context);
		ListView listView = new ListView(context);
		QuickAlphabeticBar bar = new QuickAlphabeticBar(context, null);
		TextView overlay = new TextView(context);
		overlay.setId(R.id.fast_position);
		// The list is only 10 px tall, so its first visible position reads back the selected row.
		root.addView(listView, new FrameLayout.LayoutParams(200, 10));
		root.addView(bar, new FrameLayout.LayoutParams(20, 270));
		root.addView(overlay);

		ArrayList<MyContacts> list = new ArrayList<MyContacts>();
		ContactAdapter adapter = new ContactAdapter(context, list, bar);
		listView.setAdapter(adapter);
		// init is given the root that holds the overlay, and setListView connects the list. The
		// adapter's list is filled afterwards and the adapter notified.
		bar.init(root);
		bar.setListView(listView);
		// Names are added in this order and not sorted, so the first name starting with C is
		// "Carl" at index 1 and the non-Latin name sits at index 4.
		list.add(contact("anna"));
		list.add(contact("Carl"));
		list.add(contact("Bob"));
		list.add(contact("cathy"));
		list.add(contact("\u674e\u56db"));
		adapter.notifyDataSetChanged();
		layout(root);

		// Counting from A at index 0, band 2 is C.
		touch(bar, 2); // C
		layout(root);
		assertEquals("C", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(1, listView.getFirstVisiblePosition());

		touch(bar, 26); // # : a name that starts with no Latin letter
		layout(root);
		// Band 26 is "#", which moves the list to index 4, the only name with no Latin initial.
		assertEquals(4, listView.getFirstVisiblePosition());
	}
}
