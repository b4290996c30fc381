package com.lansato.sip.util;

public class MathUtil {

    /**
     * True for an intercom device number: 23 digits.
     */
    public static boolean isWrtumber(String number) {
        return number != null && number.matches("\\d{23}");
    }
}
