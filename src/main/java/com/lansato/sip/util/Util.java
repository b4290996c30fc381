package com.lansato.sip.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.wrtsip;

/**
 * Network and screen checks.
 */
public class Util {

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a network is connected.
     */
    public static boolean checkNet(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /** The peer (user and domain) of a chat room, as the engine knows it. */
    public static UserInfo getName_Domain(int chatroomptr) {
        String uri = wrtsip.wrtsipchatroomuri(chatroomptr);
        if (uri == null) {
            return null;
        }
        String peer = uri.startsWith("sip:") ? uri.substring(4) : uri;
        UserInfo info = new UserInfo();
        info.username = peer.substring(0, peer.indexOf('@'));
        info.domain = peer.substring(peer.indexOf('@') + 1);
        return info;
    }
}
