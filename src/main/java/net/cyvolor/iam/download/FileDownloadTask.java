/*
 * Couples an AsyncTask to a DownloadTask. The constructor builds the DownloadTask with an
 * anonymous writeData that streams the HTTP response into the file. doInBackground calls saveFile
 * on the worker thread, and onPostExecute hands the returned string to showResult on the main
 * thread.
 */
package net.cyvolor.iam.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.cyvolor.iam.extension.emulation.bridge.command.download.DownloadRequest;

/**
 * Downloads a URL into the public Downloads directory off the main thread. DownloadTask does the
 * saving and reports the outcome; the file's bytes come from an HTTP GET with the browser's
 * User-Agent.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, String> {

  private final DownloadTask task;

  public FileDownloadTask(final String fileName, final String url, final String userAgent, final Context context) {
    // The request carries only the file name. Its data is null and base64 is false, because the
    // bytes come from writeData.
    task = new DownloadTask(new DownloadRequest(fileName, null, false), context, null) {
      @Override
      protected void writeData(final OutputStream os) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        // try-with-resources closes the stream and finally disconnects, even when a read fails;
        // the IOException goes up to saveFile.
        try (InputStream in = connection.getInputStream()) {
          final byte[] buffer = new byte[8192];
          int count;
          // read returns -1 at end of stream and may fill less than the buffer, so only count
          // bytes are written each time.
          while ((count = in.read(buffer)) != -1) {
            os.write(buffer, 0, count);
          }
        } finally {
          connection.disconnect();
        }
      }
    };
  }

  @Override
  protected String doInBackground(final Void... params) {
    // Runs on AsyncTask's worker thread; the network and file work happen here.
    return task.saveFile();
  }

  @Override
  protected void onPostExecute(final String result) {
    task.showResult(result);
  }
}
