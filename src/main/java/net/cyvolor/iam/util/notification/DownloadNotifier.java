/*
 * Each showMessage posts a new notification on the downloads channel. On Android O and later it
 * creates the channel first. Ids come from a static counter, so one message never replaces
 * another.
 */
package net.cyvolor.iam.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.intermedia.appid.R;

/**
 * Shows download messages as status-bar notifications.
 */
public class DownloadNotifier {

  private static final String CHANNEL_ID = "downloads";
  /**
   * Shared by all instances and incremented on each message: 0, 1, 2 and so on, so each message is
   * its own notification.
   */
  private static int nextId;

  private final Context context;

  public DownloadNotifier(final Context context) {
    this.context = context;
  }

  public void showMessage(final String message) {
    final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels need Android O; creating one with an id that already exists keeps a single
      // channel.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
    manager.notify(nextId++, new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download_done)
      .setContentTitle(context.getString(R.string.download_channel_name)).setContentText(message).build());
  }
}
