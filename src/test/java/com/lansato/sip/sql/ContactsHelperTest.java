/*
 * Checks ContactsHelper's duplicate rule. Inserting a contact whose device id is already stored
 * returns the stored contact and writes nothing, while a new device id returns null.
 */
package com.lansato.sip.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lansato.sip.adapter.item.MyContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsHelperTest {

    @Test
    public void aSecondContactWithTheSameDeviceIdGivesBackTheStoredOneAndIsNotStored() {
        Context context = RuntimeEnvironment.getApplication();
        String devId = "07550002010010100100401";

        // First insert for this device id; null here means the row was stored.
        assertNull(ContactsHelper.insertContacts(context, "book", "Home", null, devId, false, "1 Phase"));
        // Same device id with a different name, flag and remark. The returned contact must still
        // carry the first row's values, so none of these are applied.
        MyContacts stored = ContactsHelper.insertContacts(context, "book", "Neighbour", null, devId, true, "");

        assertEquals("Home", stored.getName());
        assertEquals("1 Phase", stored.getRemark());
        // Only one row exists, and queryName still finds the first name.
        assertEquals(1, ContactsHelper.queryContacts(context, "book").size());
        assertEquals("Home", ContactsHelper.queryName(context, "book", devId));
    }
}
