/*
 * Starts and stops PlayService, a foreground service whose only job is to show one notification.
 * startPlayService puts the name, source and playing flag into the intent. Each start reaches
 * onStartCommand, which builds the notification and calls startForeground with the same id, so a
 * later call replaces the notification shown. stopPlayService ends the service, and the
 * notification with it.
 */
package com.lantelor.xiaozaokjmain.widget.broadcast.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.hzqszx.ddyk.R;

/**
 * The background-play notification: while a video or live stream plays with the app in the
 * background, PlayService runs in the foreground showing the content's name and source.
 */
public class NotificationBroadcastAndSend {

    /**
     * Extra keys shared by the sending side and PlayService; both must use the same strings.
     */
    private static final String KEY_CONTENT_NAME = "contentName";
    private static final String KEY_CONTENT_SOURCE = "contentSource";
    private static final String KEY_IS_PLAYING = "isPlaying";

    /**
     * The same channel id is registered on Android 8+ and given to the builder. A single fixed
     * notification id means each start replaces the notification shown rather than adding another.
     */
    private static final String CHANNEL_ID = "background_play";
    private static final int NOTIFICATION_ID = 3001;

    /**
     * Shows the notification, or replaces the one shown, with the content's name and source.
     */
    public static void startPlayService(Activity activity, String contentName, String contentSource,
                                        String contentCover, boolean isPlaying, boolean isLiveMode,
                                        boolean isLiving, Bundle allParams) {
        Intent intent = new Intent(activity, PlayService.class);
        intent.putExtra(KEY_CONTENT_NAME, contentName);
        intent.putExtra(KEY_CONTENT_SOURCE, contentSource);
        intent.putExtra(KEY_IS_PLAYING, isPlaying);
        // On Android 8+, startForegroundService requires the service to call startForeground soon
        // after it starts. onStartCommand does this for every non-null intent.
        ContextCompat.startForegroundService(activity, intent);
    }

    /**
     * Stops the service, which removes the notification. Nothing happens when none is shown.
     */
    public static void stopPlayService(Activity activity) {
        activity.stopService(new Intent(activity, PlayService.class));
    }

    public static class PlayService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent leaves nothing to show, so the service stops itself instead of going
            // to the foreground.
            if (intent == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            startForeground(NOTIFICATION_ID, buildNotification(intent));
            // START_NOT_STICKY means the system does not recreate the service after its process is
            // killed.
            return START_NOT_STICKY;
        }

        /**
         * Title: the content's name; text: its source. While playing it cannot be swiped away.
         * A tap brings the app back.
         */
        private Notification buildNotification(Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // this can run on every start. IMPORTANCE_LOW shows the notification without
                // sound.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Without a launch intent the notification has no tap action. FLAG_IMMUTABLE is
            // required for PendingIntents when targeting Android 12 or later.
            PendingIntent contentIntent = launchIntent == null ? null
                    : PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            // setOngoing follows isPlaying, which defaults to true when the extra is missing, so
            // only paused content gives a notification that can be swiped away.
            return new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(intent.getStringExtra(KEY_CONTENT_NAME))
                    .setContentText(intent.getStringExtra(KEY_CONTENT_SOURCE))
                    .setOngoing(intent.getBooleanExtra(KEY_IS_PLAYING, true))
                    .setContentIntent(contentIntent)
                    .build();
        }
    }
}
