/*
 * Unchecked exception, carrying only a message, for a digest algorithm that is not supported.
 */
package com.lansato.sip.httpssl.digest.fromhttpclient;

/**
 * Unsupported digest algorithm.
 */
public class UnsupportedDigestAlgorithmException extends IllegalStateException {
    public UnsupportedDigestAlgorithmException(String s) {
        super(s);
    }
}
