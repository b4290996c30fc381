/*
 * Holds one static method taking a context, device code and location; calling it changes nothing.
 */
package com.lansato.sip;

import android.content.Context;

public class TalkInfoUtil {
    public static void updateDeviceCodeAndLocaion(Context context, String deviceCode, String deviceLocation) {
    }
}
