/*
 * Checks that RecentCallHelper keeps at most 500 call rows and returns them newest first.
 */
package com.lansato.sip.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecentCallHelperTest {

    @Test
    public void keepsTheNewest500Calls() {
        Context context = RuntimeEnvironment.getApplication();
        // Inserts 501 calls (i = 0 to 500) whose dates rise by 1 ms each, so n0 is the oldest and
        // must be the one dropped.
        for (int i = 0; i <= 500; i++) {
            CallLog log = new CallLog();
            log.setUsername("13800000001");
            log.setNumber("n" + i);
            log.setDate(String.valueOf(1700000000000L + i));
            log.setType(2);
            RecentCallHelper.insertCallLog(context, "calls", log);
        }

        ArrayList<CallLog> logs = RecentCallHelper.querycallLogList(context, "calls");
        assertEquals(500, logs.size());
        // Newest first: index 0 is n500 and index 499 is n1, so n0 is gone.
        assertEquals("n500", logs.get(0).getNumber());
        assertEquals("n1", logs.get(499).getNumber());
    }
}
