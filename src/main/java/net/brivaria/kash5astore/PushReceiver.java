/*
 * Turns each incoming push broadcast into a system notification. onReceive records in shared
 * preferences that a notification arrived and what its type was, decodes the launcher icon as the
 * large icon, and posts a notification whose tap opens MainActivity.
 */
package net.brivaria.kash5astore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import me.pushy.sdk.Pushy;

public class PushReceiver extends BroadcastReceiver {
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    //Stores the push type and shows a notification for each received push
    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationTitle = context.getString(R.string.app_name);
        sharedPrefs = context.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // Used as the text only when the intent carries no message extra.
        String notificationText = "Test notification";
        if (intent.getStringExtra("message") != null) {
            notificationText = intent.getStringExtra("message");
            Log.d("DEBUGAPI", "notification  >>> " + intent.getExtras().toString());
            Log.d("DEBUGAPI", "notificationText  >>> " + notificationText);
        }

        Intent i = new Intent(context, MainActivity.class);

        // Written with commit, which saves synchronously before the notification is built; a
        // broadcast without a type extra stores null.
        editor.putInt("is_notification", 1);
        editor.putString("type", intent.getStringExtra("type"));
        editor.commit();

        // Decoded directly: onReceive runs on the main thread, where a blocking load must not wait.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder;
        // The vibration pattern is a 0 ms wait, 400 ms on, 250 ms off and 400 ms on; the red light
        // blinks 1000 ms on and 1000 ms off.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setLargeIcon(bitmap)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setLights(Color.RED, 1000, 1000)
                .setVibrate(new long[]{0, 400, 250, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

        Pushy.setNotificationChannel(notificationBuilder, context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 means each new push replaces the previous notification instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
