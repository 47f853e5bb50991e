/*
 * Static helpers for downloads: a file name taken from a URL, the run-time storage permission
 * check, and showing a result as a notification or as a toast.
 */
package net.cyvolor.iam.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import net.cyvolor.iam.util.notification.DownloadNotifier;

public final class DownloadUtils {

  private DownloadUtils() {}

  /**
   * The URL's last path segment; null where it has none.
   */
  public static String getFileNameFromUrl(final String url) {
    return Uri.parse(url).getLastPathSegment();
  }

  public static boolean hasWritePermission(final Context context) {
    // True only while WRITE_EXTERNAL_STORAGE is granted at run time.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Shows the message through the notifier where one is given, else as a toast.
   */
  public static void showMessage(final DownloadNotifier notifier, final Context context, final String message) {
    if (notifier != null) {
      notifier.showMessage(message);
    } else {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }
}
