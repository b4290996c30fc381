/*
 * Checks DialerView's digit entry across its single-digit fields edt_8 onward. Digit keys fill the
 * next field, delete clears the last filled field and steps back, and touching a field makes it
 * the target of the next digit.
 */
package com.lansato.sip.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lansato.sip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerViewTest {

    @Test
    public void deleteClearsTheLastDigitAndTheNextDigitTakesItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialerView dialer = new DialerView(activity);
        activity.setContentView(dialer);
        // Three digits land in edt_8, edt_9 and edt_10, in that order.
        dialer.findViewById(R.id.no1).performClick();
        dialer.findViewById(R.id.no2).performClick();
        dialer.findViewById(R.id.no3).performClick();
        EditText third = (EditText) dialer.findViewById(R.id.edt_10);
        assertEquals("3", third.getText().toString());

        // Delete empties only edt_10; edt_9 keeps "2".
        dialer.findViewById(R.id.delete).performClick();
        assertEquals("", third.getText().toString());
        assertEquals("2", ((EditText) dialer.findViewById(R.id.edt_9)).getText().toString());

        // The next digit refills edt_10 rather than moving on to edt_11.
        dialer.findViewById(R.id.no4).performClick();
        assertEquals("4", third.getText().toString());
        assertEquals("", ((EditText) dialer.findViewById(R.id.edt_11)).getText().toString());

        EditText first = (EditText) dialer.findViewById(R.id.edt_8);
        // This delete empties edt_10 again. Touching edt_8 at (1, 1) must then make "5" replace
        // its "1" instead of going to edt_10.
        dialer.findViewById(R.id.delete).performClick();
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dialer.findViewById(R.id.no5).performClick();
        assertEquals("a tapped field takes the digit after a delete", "5", first.getText().toString());
    }
}
