/*
 * Creates a notification channel on Android 8.0 and later, where channels are required, then puts
 * the service in the foreground with a notification that shows the caller's text. START_NOT_STICKY
 * means the system does not restart the service after killing it.
 */
package com.bellelor.cloxxy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started by AdminHome: runs in the foreground with a notification whose text is the
 * "inputExtra" extra. It binds to nothing.
 */
public class IService extends Service {

    private static final String CHANNEL_ID = "IServiceChannel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra("inputExtra");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id has no effect, so repeated
            // starts are harmless.
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Cloxxy Service", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(serviceChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Cloxxy Admin")
                .setContentText(input)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .build();
        // Id 1 names this notification, and a later start with the same id replaces its text
        // rather than adding a second one.
        startForeground(1, notification);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
