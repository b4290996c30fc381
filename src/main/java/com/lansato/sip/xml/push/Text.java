/*
 * Holds the trimmed texts DomServer reads from a text element's desc, href and describe children,
 * with "" for any absent one. They are set once in the constructor.
 */
package com.lansato.sip.xml.push;

/**
 * The content of a text push message.
 */
public class Text {
    private final String desc;
    private final String href;
    private final String describe;

    public Text(String desc, String href, String describe) {
        this.desc = desc;
        this.href = href;
        this.describe = describe;
    }

    public String getDesc() {
        return desc;
    }

    public String getHref() {
        return href;
    }

    public String getDescribe() {
        return describe;
    }
}
