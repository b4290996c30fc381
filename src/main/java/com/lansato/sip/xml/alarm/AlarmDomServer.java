/*
 * Parses an alarm XML source with the platform DOM parser and reads three values by tag name into
 * an AlarmXML.
 */
package com.lansato.sip.xml.alarm;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM parser of an alarm document, e.g.
 * {@code <alarm><alarmtype>1</alarmtype><alarmuri>sip:..</alarmuri><starttime>..</starttime></alarm>}.
 * A missing or non-numeric alarmtype gives type 0; a missing text gives "".
 */
public class AlarmDomServer {

    public AlarmXML parseXML(InputSource inputSource) throws ParserConfigurationException, SAXException,
            IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
        int alarmtype;
        try {
            // A missing tag gives "", and text such as "fire" is not a number; both throw
            // NumberFormatException, so either gives type 0. " 3 " is trimmed to "3" first and
            // gives 3.
            alarmtype = Integer.parseInt(text(document, "alarmtype"));
        } catch (NumberFormatException e) {
            alarmtype = 0;
        }
        return new AlarmXML(alarmtype, text(document, "alarmuri"), text(document, "starttime"));
    }

    /**
     * Takes the first element of that name anywhere in the document, at any depth, and returns its
     * text content with surrounding whitespace removed.
     */
    private static String text(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
