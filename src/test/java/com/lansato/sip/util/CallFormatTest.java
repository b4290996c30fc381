/*
 * Exercises CallFormat both ways: it turns a short room number plus a 23-digit host number into
 * the room's 23-digit device number, then turns that back into a readable label. The label's
 * community name comes from the CloudConfig entry stored under 07550002.
 */
package com.lansato.sip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lansato.sip.config.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aShortRoomNumberBecomesTheRoomsDeviceNumberAndItsLabel() {
        CloudConfig.getCloudConfig().putString(context, "07550002", "Garden");
        CallFormat.setCallFormat(context, 0, 0, 0, 0, 0, 2, 2);

        String number = CallFormat.roomNumberT23(context, "07550002010010100100401", "1201");

        // The host's first 15 digits (07550002 01 001 01) are kept, 1201 becomes floor 012 and
        // room 001, and the last two digits become 01, which the label reads as 12 Floor - 1 Room.
        assertEquals("07550002010010101200101", number);
        assertEquals("Garden - 1 Phase - 1 Building - 1 Unit - 12 Floor - 1 Room",
                CallFormat._23TroomNumber(context, number));
    }

    @Test
    public void otherInputIsLeftAlone() {
        CallFormat.setCallFormat(context, 0, 0, 0, 0, 0, 2, 2);

        // A three-digit room number, or a host number shorter than 23 digits, gives null rather
        // than a partial number.
        assertNull(CallFormat.roomNumberT23(context, "07550002010010100100401", "120"));
        assertNull(CallFormat.roomNumberT23(context, "0755", "1201"));
        // The reverse conversion returns a string that is not 23 digits long unchanged.
        assertEquals("1201", CallFormat._23TroomNumber(context, "1201"));
        assertEquals("00000000000000000000000", CallFormat._23TroomNumber(context, "00000000000000000000000"));
    }
}
