/*
 * A broadcast receiver that posts one reminder notification opening MainPage. If the app is opted
 * out, it clears the opt-out flag and posts nothing. On Android O and later it first registers a
 * high-importance "default" channel. The notification has a fixed ID, so a later broadcast
 * replaces the earlier one.
 */
package com.dorrabex.stepbysteppolicesuit.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorrabex.stepbysteppolicesuit.MainPage;
import com.dorrabex.stepbysteppolicesuit.R;

import helpers.AppUtils;

public class DrawNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An AppUtils is constructed with the context before its static opt-out accessors are
        // used.
        new AppUtils(context);
        if (AppUtils.isOptedOut()) {
          // Only one broadcast is skipped per opt-out, because clearing the flag lets the next one
          // post.
          AppUtils.setOptedOut(context, false);
          return;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(context, MainPage.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            // Android 12 and later require an explicit mutability flag on PendingIntents, so
            // IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0,
                        mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0,
                        mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);

                notificationChannel.setDescription("Channel description");
                // Creating a channel that already exists leaves it unchanged, so this is safe to
                // repeat on every broadcast.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.img_notification)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText("Draw step by step and coloring police using this amazing app")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);

            // The fixed ID 101 makes each post replace the previous reminder instead of adding
            // another.
            notificationManager.notify(101, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure is printed and no notification is posted.
            e.printStackTrace();
        }
    }
}
