/*
 * Feeds FireIDService one push message built directly from a data Bundle and checks the
 * notification it posts: the app's name as title, the message as expanded text, and a tap that
 * opens the splash screen.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.bridera.laundry.service.FireIDService;
import com.bridera.laundry.ui.activity.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationTest extends LaundryTestCase {

    @Test
    public void pushMessageShowsNotificationThatOpensSplash() {
        Bundle data = new Bundle();
        data.putString("message", "Your dryer is done");
        // The text travels under the "message" data key; the service is called directly, with no
        // delivery involved.
        Robolectric.setupService(FireIDService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        // Built without a channel: Android 8 and later drop it unless the app targets SDK 25 or lower.
        assertTrue(app.getApplicationInfo().targetSdkVersion <= 25);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your dryer is done", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The tap target is read from the PendingIntent's saved Intent.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
