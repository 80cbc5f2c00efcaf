/*
 * Checks that, once the main screen is paused, the waiting customers are reported in a
 * notification, and that tapping it leads back to the main screen for the same taxi.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class BildirimServisTest extends AppTestBase {

    @Test
    public void whileTheMainScreenIsAwayWaitingCustomersAreNotified() throws Exception {
        openMain("7", 40.99, 29.03);
        advance(15);
        main.pause();
        settle();
        // Fifteen seconds is exactly one BildirimServis interval, so its first check has run by
        // the end of this.
        advance(15);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bekleyen Yolcu Sayısı: 2", shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the Intent inside the PendingIntent, so its target and extra can be
        // checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TaksiAnasayfa.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("taksiid"));
    }
}
