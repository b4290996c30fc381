/*
 * Parses inline XML with the push parser DomServer and the alarm parser AlarmDomServer, and checks
 * the model objects they build. A push document gives one Destination per destination element,
 * each holding its Message objects. Each message's content is a Text or a Video, chosen by its
 * child element. An alarm document gives one AlarmXML carrying its type, URI and start time.
 */
package com.lansato.sip.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansato.sip.xml.alarm.AlarmDomServer;
import com.lansato.sip.xml.alarm.AlarmXML;
import com.lansato.sip.xml.push.Destination;
import com.lansato.sip.xml.push.DomServer;
import com.lansato.sip.xml.push.Message;
import com.lansato.sip.xml.push.Text;
import com.lansato.sip.xml.push.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

    @Test
    public void pushDocumentGivesEachDestinationItsMessages() throws Exception {
        // DomServer takes the XML as a string, while AlarmDomServer further down takes a SAX
        // InputSource.
        ArrayList<Destination> destinations = new DomServer().parseXML("<messages>"
                + "<destination><message><time>2026-01-02 08:00:00</time><type>notice</type>"
                + "<text><desc>Water</desc><href>http://n/1</href><describe>Off at noon</describe></text></message></destination>"
                + "<destination><message><time>2026-01-03 08:00:00</time><type>advert</type>"
                + "<video><src>http://v/1.mp4</src><desc>Ad</desc></video></message></destination>"
                + "</messages>");

        assertEquals(2, destinations.size());
        Message notice = destinations.get(0).getMessages().iterator().next();
        assertEquals("2026-01-02 08:00:00", notice.getTime());
        assertEquals("notice", notice.getType());
        // The content is cast to the class matching its child element, so a text message built as
        // the wrong class would throw a ClassCastException here.
        Text text = (Text) notice.getContent();
        assertEquals("Water", text.getDesc());
        assertEquals("http://n/1", text.getHref());
        assertEquals("Off at noon", text.getDescribe());
        Iterator<Message> second = destinations.get(1).getMessages().iterator();
        Video video = (Video) second.next().getContent();
        assertEquals("http://v/1.mp4", video.getSrc());
        // A video with no href element gives an empty string, not null.
        assertEquals("", video.getHref());
        // Each destination holds only its own messages, so the second one has exactly one.
        assertTrue(!second.hasNext());
    }

    @Test
    public void alarmDocumentGivesTypeSourceAndStartAndNoTypeGivesZero() throws Exception {
        AlarmXML alarm = new AlarmDomServer().parseXML(new InputSource(new StringReader(
                "<alarm><alarmtype>3</alarmtype><alarmuri>sip:07550002010010100100401@talk.example</alarmuri>"
                        + "<starttime>2026-01-02 08:00:00</starttime></alarm>")));
        assertEquals(3, alarm.getAlarmtype());
        assertEquals("sip:07550002010010100100401@talk.example", alarm.getAlarmuri());
        assertEquals("2026-01-02 08:00:00", alarm.getStarttime());

        // An alarm document with no alarmtype element gives type 0 instead of failing.
        assertEquals(0, new AlarmDomServer().parseXML(new InputSource(new StringReader("<alarm/>"))).getAlarmtype());
    }
}
