package com.lansato.sip.xml.push;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The messages of one destination of a push document.
 */
public class Destination {
    private final ArrayList<Message> messages = new ArrayList<Message>();

    public Collection<Message> getMessages() {
        return messages;
    }
}
