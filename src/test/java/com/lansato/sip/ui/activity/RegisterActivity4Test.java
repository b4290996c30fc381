/*
 * Checks that RegisterActivity4's private getImage can run on a plain thread with no Looper, as
 * the countdown timer's thread does. The test calls it through reflection and captures anything it
 * throws.
 */
package com.lansato.sip.ui.activity;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivity4Test {

    @Test
    public void theCountdownTimersThreadCanFetchANewPictureCode() throws Exception {
        final RegisterActivity4 activity = Robolectric.buildActivity(RegisterActivity4.class).setup().get();
        final Method getImage = RegisterActivity4.class.getDeclaredMethod("getImage");
        getImage.setAccessible(true);
        // The one-slot array lets the worker thread hand back its Throwable; join() makes that
        // write visible to the test thread before the assert.
        final Throwable[] thrown = new Throwable[1];
        // when its 180 s run out, CountdownTimerTask calls getImage on the timer's thread, which has no Looper
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reflection wraps any exception from getImage in InvocationTargetException,
                    // and any stored throwable fails the test.
                    getImage.invoke(activity);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        timerThread.start();
        timerThread.join();
        assertNull(thrown[0]);
    }
}
