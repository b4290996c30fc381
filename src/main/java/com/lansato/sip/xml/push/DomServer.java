/*
 * Parses a push document from a string and groups its messages by destination. Each destination
 * element becomes a Destination, and each message element inside it becomes a Message. A Message's
 * time and type are read by tag name, and its content is chosen by content. Destinations and
 * messages keep document order, and a document with no destination gives an empty list.
 */
package com.lansato.sip.xml.push;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM parser of a push document, as the message server hands them out:
 * <pre>
 * &lt;messages&gt;
 *   &lt;destination&gt;
 *     &lt;message&gt;&lt;time&gt;..&lt;/time&gt;&lt;type&gt;..&lt;/type&gt;
 *       &lt;text&gt;&lt;desc/&gt;&lt;href/&gt;&lt;describe/&gt;&lt;/text&gt;
 *     &lt;/message&gt;
 *   &lt;/destination&gt;
 * &lt;/messages&gt;
 * </pre>
 * A message holds one text, picture or video element; picture and video also have a src. A
 * missing text gives "".
 */
public class DomServer {

    public ArrayList<Destination> parseXML(String xml) throws ParserConfigurationException, SAXException,
            IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        ArrayList<Destination> destinations = new ArrayList<Destination>();
        // getElementsByTagName matches at any depth, so destination elements need not be direct
        // children of the root.
        NodeList destinationNodes = document.getElementsByTagName("destination");
        for (int i = 0; i < destinationNodes.getLength(); i++) {
            Destination destination = new Destination();
            // Searches only below this destination, so each message is listed under the
            // destination that holds it.
            NodeList messageNodes = ((Element) destinationNodes.item(i)).getElementsByTagName("message");
            for (int j = 0; j < messageNodes.getLength(); j++) {
                Element message = (Element) messageNodes.item(j);
                destination.getMessages().add(new Message(text(message, "time"), text(message, "type"),
                        content(message)));
            }
            destinations.add(destination);
        }
        return destinations;
    }

    private static Object content(Element message) {
        // Walks direct children only, skipping whitespace text and comments. The first child
        // element named text, picture or video decides the content, and others such as time and
        // type are passed over. When none of the three is present, the content is null.
        for (Node node = message.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element) node;
            if (e.getTagName().equals("text")) {
                return new Text(text(e, "desc"), text(e, "href"), text(e, "describe"));
            } else if (e.getTagName().equals("picture")) {
                return new Picture(text(e, "src"), text(e, "desc"), text(e, "href"), text(e, "describe"));
            } else if (e.getTagName().equals("video")) {
                return new Video(text(e, "src"), text(e, "desc"), text(e, "href"), text(e, "describe"));
            }
        }
        return null;
    }

    /**
     * The first descendant of that name, trimmed, or "" when there is none; a picture's desc, for
     * example, is read from inside the picture element.
     */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
