/*
 * Checks that Number23Util labels a 23-digit host number with its community, phase, building, unit
 * and entrance unit. It also checks that nameWith23B, which is given the community name directly,
 * agrees with nameWith23, which is run after the name is stored in CloudConfig.
 */
package com.lansato.sip.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lansato.sip.config.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Number23UtilTest {

    @Test
    public void aHostIsNamedByItsNumberInBothNamings() {
        Context context = RuntimeEnvironment.getApplication();
        CloudConfig.getCloudConfig().putString(context, "07550002", "Garden");
        // phase 1, building 1, unit 1, host 02
        String host = "07550002" + "01" + "001" + "01" + "000" + "000" + "02";

        assertEquals("Garden - 1 Phase - 1 Building - 1 Unit - Entrance unit 2",
                Number23Util.nameWith23(context, host));
        assertEquals(Number23Util.nameWith23(context, host), Number23Util.nameWith23B(context, host, "Garden"));
    }
}
