package com.lansato.sip.util;

/**
 * A size in pixels, the camera preview's in CallingActivity.
 */
public class WidthHeight {
    public int width;
    public int height;
}
