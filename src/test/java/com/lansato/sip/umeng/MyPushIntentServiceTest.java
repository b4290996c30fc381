/*
 * Checks, under Robolectric, that the push service posts a notification using exactly the default
 * sound when it gets a message whose custom field is an empty JSON object.
 */
package com.lansato.sip.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {

    @Test
    public void thePushAlertPlaysTheDefaultSound() {
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onMessage(service, new Intent().putExtra("body", "{\"custom\":\"{}\"}"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing was posted under this id, the shadow returns null and the next line fails
        // with a NullPointerException rather than an assertion error.
        Notification notification = shadowOf(manager).getNotification(13399);
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
    }
}
