/*
 * Background service that, every 15 seconds, reads the waiting customers stored in the local
 * Database and, when there is at least one, posts a single notification with their count. onCreate
 * schedules the first run, each run schedules the next one on the same Handler, and onDestroy
 * removes the pending run, so the polling loop lasts as long as the service does. Tapping the
 * notification opens TaksiAnasayfa with the stored taxi ID as the taksiid extra.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class BildirimServis extends Service {

    private static final String KANAL = "bekleyen_yolcular";
    /**
     * Fixed notification ID, so each new count replaces the earlier notification instead of adding
     * a second one.
     */
    private static final int BILDIRIM = 1;

    private Handler mTimer = new Handler();
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            Database db = new Database(getApplicationContext());
            ArrayList<TaksiBekleyenMusteri> musteriler = db.MusteriKonumlari();
            // An empty table posts nothing but does not remove a notification already shown; the
            // reschedule below runs whatever the count is, so one empty check does not stop the
            // loop.
            if (!musteriler.isEmpty()) {
                bildir(musteriler.size(), String.valueOf(db.IDmiGetir()));
            }
            mTimer.postDelayed(this, interval * 1000);
        }
    };

    /**
     * Read each time a run is scheduled and turned into milliseconds, e.g. 15 * 1000 = 15000.
     */
    private int interval = 15; // seconds between checks

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        mTimer.postDelayed(mTask, interval * 1000);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // Without this the runnable would keep re-posting itself after the service is
            // destroyed.
            mTimer.removeCallbacks(mTask);
        }
    }

    private void bildir(int sayi, String taksiid) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; creating a channel again with the same
        // ID does not add a second channel, so doing it before every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(KANAL, "Bekleyen Yolcular", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(getApplicationContext(), TaksiAnasayfa.class);
        intent.putExtra("taksiid", taksiid);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and refresh its extras,
        // so a tap delivers the most recent taksiid.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, KANAL)
                .setSmallIcon(R.drawable.taxi2)
                .setContentTitle("Enn Taksi")
                .setContentText("Bekleyen Yolcu Sayısı: " + sayi)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(BILDIRIM, builder.build());
    }
}
