package com.lansato.sip.sql;

import android.content.Context;

/**
 * Counts the "msgs" table, the push messages updateMessageTask stores (msg_Read 0 = unread).
 */
public class PushHelper {

    /**
     * {total, unread} push messages of the account.
     */
    public static int[] requestPushMsgNumber(Context context, String account) {
        return DatabaseHelper.getInstance(context, account).countWithUnread("msgs", "msg_Read");
    }
}
