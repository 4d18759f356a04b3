/*
 * Builds and posts a notification when its broadcast arrives, taking the id, title, body and an
 * optional url from the intent extras. Tapping it opens MainActivity with that url and a marker
 * that the launch came from a notification.
 */
package gr.valrorio.crossgenerarion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the reminder alarm that ReserveActivity schedules and posts its notification, which
 * opens MainActivity.
 */
public class NotificationService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0. The id keys both the PendingIntent and the notification, so
        // broadcasts with equal ids replace each other.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("url", intent.getStringExtra("url"));
        mainIntent.putExtra("isnotificationclick", "1");
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // running MainActivity by closing whatever sits above it.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts this broadcast's extras into any PendingIntent already held for
        // the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on; creating one with an existing id keeps the
            // existing channel, so repeating this on every broadcast changes nothing.
            manager.createNotificationChannel(new NotificationChannel("my_notification_channel", "My Notifications", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_notification_channel")
                .setSmallIcon(R.drawable.ic_stat_state)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("messageBody"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(notificationId, builder.build());
    }
}
