package com.lansato.sip.xml.push;

/**
 * One push message: when it was sent, its type and its content, a Text, Picture or Video (null
 * for any other kind).
 */
public class Message {
    private final String time;
    private final String type;
    private final Object content;

    public Message(String time, String type, Object content) {
        this.time = time;
        this.type = type;
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
