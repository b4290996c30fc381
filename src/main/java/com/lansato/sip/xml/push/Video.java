/*
 * Holds the trimmed texts that DomServer reads from a video element's src, desc, href and describe
 * children, with "" for any absent child. All four are final and set once in the constructor.
 */
package com.lansato.sip.xml.push;

/**
 * The content of a video push message: its source address and texts.
 */
public class Video {
    private final String src;
    private final String desc;
    private final String href;
    private final String describe;

    public Video(String src, String desc, String href, String describe) {
        this.src = src;
        this.desc = desc;
        this.href = href;
        this.describe = describe;
    }

    public String getSrc() {
        return src;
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
