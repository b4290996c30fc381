package com.lansato.sip.httpssl.digest.fromhttpclient;

/**
 * Unsupported digest algorithm.
 */
public class UnsupportedDigestAlgorithmException extends IllegalStateException {
    /**
     * Unchecked, since it extends IllegalStateException, so callers need not declare it.
     */
    public UnsupportedDigestAlgorithmException(String s) {
        super(s);
    }
}
