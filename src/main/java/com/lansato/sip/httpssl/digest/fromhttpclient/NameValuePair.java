package com.lansato.sip.httpssl.digest.fromhttpclient;

/**
 * A simple class encapsulating an attribute/value pair.
 */
public interface NameValuePair {
    /**
     * Returns the name.
     *
     * @return The name
     */
    String getName();

    /**
     * Returns the value.
     *
     * @return The value (may be {@code null})
     */
    String getValue();
}
