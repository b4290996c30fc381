package com.lansato.sip.util;

/**
 * Decodes the payloads of engine events.
 */
public class NumberByteUtil {

    /**
     * The first four bytes as a big-endian int, the byte order of the engine link.
     */
    public static int bs2int(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * The text up to the first NUL byte, as C strings end.
     */
    public static String bytes2String(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end);
    }
}
