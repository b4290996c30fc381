/*
 * Checks that EditTextWithDate writes a chosen date as text that parses back to the same instant
 * with the pattern yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.lansato.sip.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTextWithDateTest {

	@Test
	public void onDateSetWritesWhatWeixinShareActivityParses() throws Exception {
		EditTextWithDate field = new EditTextWithDate(RuntimeEnvironment.getApplication(), null);
		// The instant must be in whole seconds because the pattern has no milliseconds, so any
		// fraction would be lost and the round trip would not be equal.
		Date date = new Date(1700000000000L); // whole seconds
		field.onDateSet(date);
		// the format WeixinShareActivity.judgeTimeDiffer parses the field with
		assertEquals(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(field.getText().toString()));
	}
}
