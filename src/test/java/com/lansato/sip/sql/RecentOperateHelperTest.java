/*
 * Checks that RecentOperateHelper.insertOperateLog leaves no database transaction open when an
 * insert throws.
 */
package com.lansato.sip.sql;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentOperateHelperTest {

    @Test
    public void anInsertThatFailsEndsItsTransaction() {
        Context context = RuntimeEnvironment.getApplication();
        RecentOperateHelper.insertOperateLog(context, "doors", new OperateLog()); // a row without device id
        try {
            // A second log without a device id may throw. Thrown or not, the writable database for
            // "doors" must be out of any transaction afterwards.
            RecentOperateHelper.insertOperateLog(context, "doors", new OperateLog());
        } catch (RuntimeException e) {
            // the row without device id fails the check for a repeat
        }
        assertFalse(DatabaseHelper.getInstance(context, "doors").getWritableDatabase().inTransaction());
    }
}
