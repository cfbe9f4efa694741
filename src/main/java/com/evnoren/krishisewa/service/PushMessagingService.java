/*
 * Handles each incoming message by its data payload alone. Title and body are saved to
 * NotificationStore first and are then shown as a notification whose tap opens DetailActivity.
 * That intent carries the title, the body and a solution flag reduced to "yes" or "no". Each
 * message takes a fresh id, which serves both as the notification id and as the PendingIntent
 * request code. Because of this, a new message never replaces an earlier notification, and each
 * notification keeps its own extras.
 */
package com.evnoren.krishisewa.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.DetailActivity;
import com.evnoren.krishisewa.database.NotificationStore;
import com.evnoren.krishisewa.model.NotificationItem;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives pushed messages (data title, body, solution): keeps each in NotificationStore and posts
 * a notification whose tap opens DetailActivity with them.
 */
public class PushMessagingService extends FirebaseMessagingService {

    // one id (and request code) per notification, so each keeps its own extras
    private static final AtomicInteger nextId = new AtomicInteger((int) System.currentTimeMillis());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        // Anything other than a case-insensitive "yes", including a missing key, becomes "no".
        String solution = "yes".equalsIgnoreCase(data.get("solution")) ? "yes" : "no";

        NotificationItem item = new NotificationItem();
        item.setTitle(title);
        item.setBody(body);
        new NotificationStore(this).saveNotification(item);

        // Ids count up by one from a seed taken from the clock, so two messages in one process do
        // not share an id.
        int id = nextId.incrementAndGet();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("solution", solution);
        // Required because the intent starts an activity from a service context, outside any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel with an id that already
        // exists does not add a second one, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.crop1)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
