/*
 * Checks the unread counters of three stores: pushed messages, instant messages and notices. Each
 * store is filled through its normal insert path, and its counts are read back as two-element
 * arrays that the assertions treat as {total, unread}. Each test uses its own database name, so
 * counts from one test do not reach another.
 */
package com.lansato.sip.sql;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.json.GetMsgReponseJson;
import com.lansato.sip.xml.push.DomServer;
import com.lansato.sip.xml.push.updateMessageTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnreadCountsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedPushMessagesCountAsUnread() throws Exception {
        // Sets the user name "push" both in default preferences and in CloudConfig; the same name
        // is later passed to requestPushMsgNumber.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("username", "push").commit();
        CloudConfig.getCloudConfig().putString(context, CloudConfig.KEY_USERNAME, "push");
        String xml = "<messages><destination>"
                + "<message><time>2026-01-02 08:00:00</time><type>notice</type><text><desc>Water</desc></text></message>"
                + "<message><time>2026-01-02 09:00:00</time><type>advert</type><picture><src>http://a/p.png</src></picture></message>"
                + "</destination></messages>";

        // Parses the XML with DomServer and stores the first destination's messages. Both the text
        // notice and the picture advert count, giving 2 total and 2 unread.
        updateMessageTask.insertMessage2SQL(context, new DomServer().parseXML(xml).get(0));

        assertArrayEquals(new int[]{2, 2}, PushHelper.requestPushMsgNumber(context, "push"));
    }

    @Test
    public void openingAChatReadsOnlyThatPeersMessages() {
        // Three messages from two peers; the first assertion fixes two of them as unread.
        IMHelper.add2SQL(context, "im", "1001", "talk.example", "hello", false, 0, 0);
        IMHelper.add2SQL(context, "im", "1001", "talk.example", "hi", true, 1, 2);
        IMHelper.add2SQL(context, "im", "1002", "talk.example", "door open", false, 0, 0);
        assertArrayEquals(new int[]{3, 2}, IMHelper.requestIMMsgNumber(context, "im"));

        // Reading 1001's history marks only that peer's messages read, so unread drops from 2 to 1
        // while the total stays 3.
        IMHelper.queryHistory(context, "im", "1001");

        assertArrayEquals(new int[]{3, 1}, IMHelper.requestIMMsgNumber(context, "im"));
    }

    @Test
    public void noticesStayUnreadUntilMarkedRead() throws Exception {
        GetMsgReponseJson reply = GetMsgReponseJson.parse(new JSONObject(
                "{\"values\":[{\"messageid\":7,\"messagetype\":1,\"time\":1767340800000,\"textContents\":[\"Lift works\"]}]}"));
        // A single notice taken from a parsed GetMsgReponseJson reply counts as unread until
        // markRead runs.
        PushNoticesHelper.insertNotice(context, "notices", reply.getValues().get(0));
        assertArrayEquals(new int[]{1, 1}, PushNoticesHelper.questPushNoticeNumber(context, "notices"));

        PushNoticesHelper.markRead(context, "notices");

        assertArrayEquals(new int[]{1, 0}, PushNoticesHelper.questPushNoticeNumber(context, "notices"));
    }
}
