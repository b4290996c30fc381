package com.lansato.sip.view;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Toast;

class mInputConnecttion extends InputConnectionWrapper implements InputConnection {
    /**
     * Used only to show the toast.
     */
    private Context context;

    public mInputConnecttion(InputConnection target, boolean mutable, Context context) {
        super(target, mutable);
        this.context = context;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Stays false on rejection, so the editor sees a failed commit.
        boolean result = false;
        // Reject text made up only of CJK ideographs
        if (text.toString().matches("[\u4e00-\u9fa5]+")) {
            Log.e("devuser", "fdsfdsjfhsdjfhdsnj");
            Toast.makeText(context, "不能输入汉字，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            // Mixed text such as "a中" fails the whole-string match and is committed, as is empty
            // text, since + needs one character.
            result = super.commitText(text, newCursorPosition);
        }
        return result;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return super.setSelection(start, end);
    }
}
