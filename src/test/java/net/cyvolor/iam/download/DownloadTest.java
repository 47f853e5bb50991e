/*
 * Tests the download path from two entry points: a web-page download callback handled by
 * DownloadListener, and a DownloadRequest run directly through DownloadTask. The tests check the
 * saved files, the toasts and the notifications. Each test starts a local HttpServer in
 * startServer and stops it in stopServer. The server returns a fixed body under /files/ and a 500
 * under /broken/, and records the User-Agent header of the last request it served. Results appear
 * only through Robolectric's toast and notification shadows, so the main looper must be idled
 * after background work before any assertion.
 */
package net.cyvolor.iam.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.cyvolor.iam.extension.emulation.bridge.command.download.DownloadRequest;
import net.cyvolor.iam.util.notification.DownloadNotifier;
import net.intermedia.appid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

  /**
   * Mixes printable bytes with a zero byte and 0xff, so a save that decodes it as text would not
   * reproduce it; the binary DownloadRequest test expects its Base64 payload to decode to exactly
   * these bytes.
   */
  private static final byte[] BODY = {'h', 'i', 0, (byte) 0xff, '\n'};

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * All assertions look for saved files in this folder, and the third test also writes a file here
   * directly before downloading over it.
   */
  private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  private HttpServer server;
  private String userAgent;

  @Before
  public void startServer() throws Exception {
    // Port 0 makes the system choose a free port, so url() must read the real port back from
    // getAddress rather than assume one.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/files/", exchange -> {
      // Set only when a request reaches /files/, so it stays null while every download is refused
      // before any connection, which webPageDownloadRefusals relies on.
      userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
      // Passing the exact length sends a fixed-length response of five bytes rather than a chunked
      // one.
      exchange.sendResponseHeaders(200, BODY.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(BODY);
      }
    });
    server.createContext("/broken/", exchange -> {
      // A length of -1 sends no body, and the 500 status drives the download's writing-error path.
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url(final String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private String text(final int id) {
    return app.getString(id);
  }

  /** Runs the main looper until a toast other than the given one shows. */
  private String awaitToastAfter(final String shown) throws InterruptedException {
    // Gives up after 500 rounds of 10 ms, about five seconds, and then returns the unchanged
    // toast, so a stalled download fails on the caller's assertion rather than hanging.
    for (int i = 0; i < 500 && shown.equals(ShadowToast.getTextOfLatestToast()); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * The task's get call blocks until its background work ends, and the looper idle afterwards
   * delivers the toast posted back to the main thread, so the returned text is the final result.
   */
  private String run(final DownloadRequest request, final DownloadNotifier notifier) throws Exception {
    DownloadTask task = new DownloadTask(request, app, notifier);
    task.execute();
    task.get();
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void webPageDownloadSavesBodyUnderUrlOrHeaderName() throws Exception {
    // Without this grant the listener refuses before any request, as webPageDownloadRefusals
    // checks first.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    DownloadListener listener = new DownloadListener(app);

    // With no Content-Disposition the name comes from the URL path, "a.txt", and the starting
    // toast is already shown when the call returns, so it can be asserted at once.
    listener.onDownloadStart(url("/files/a.txt"), "TestAgent/1.0", null, "text/plain", BODY.length);
    assertEquals(text(R.string.download_file_toast) + "a.txt", ShadowToast.getTextOfLatestToast());
    assertEquals(text(R.string.download_finished_toast) + "a.txt", awaitToastAfter(text(R.string.download_file_toast) + "a.txt"));
    assertArrayEquals(BODY, Files.readAllBytes(new File(downloads, "a.txt").toPath()));
    assertEquals("TestAgent/1.0", userAgent);

    // The URL's last segment "get?id=7" is not the name used: the attachment header's filename,
    // report.pdf, is.
    listener.onDownloadStart(url("/files/get?id=7"), "TestAgent/1.0", "attachment; filename=report.pdf", "application/pdf", BODY.length);
    assertEquals(text(R.string.download_finished_toast) + "report.pdf", awaitToastAfter(text(R.string.download_file_toast) + "report.pdf"));
    assertArrayEquals(BODY, Files.readAllBytes(new File(downloads, "report.pdf").toPath()));
  }

  @Test
  public void webPageDownloadRefusals() throws Exception {
    DownloadListener listener = new DownloadListener(app);
    listener.onDownloadStart(url("/files/a.txt"), "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_missing_write_permission_toast), ShadowToast.getTextOfLatestToast());

    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    listener.onDownloadStart("blob:https://example.org/1234", "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_cannot_download_toast), ShadowToast.getTextOfLatestToast());
    listener.onDownloadStart("data:text/plain;base64,aGk=", "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_cannot_download_toast), ShadowToast.getTextOfLatestToast());
    listener.onDownloadStart(url("/"), "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_missing_filename_toast), ShadowToast.getTextOfLatestToast());
    // Confirms that the blob, data and nameless refusals never reached the server.
    assertNull(userAgent);

    // The starting toast still names b.txt, so the 500 is reported as a writing error only after
    // the request is made.
    listener.onDownloadStart(url("/broken/b.txt"), "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_error_writing_file_toast) + "b.txt", awaitToastAfter(text(R.string.download_file_toast) + "b.txt"));
    // With the server stopped the connection itself fails, and this gives the same writing-error
    // toast as the 500.
    server.stop(0);
    listener.onDownloadStart(url("/files/c.txt"), "TestAgent/1.0", null, "text/plain", 1);
    assertEquals(text(R.string.download_error_writing_file_toast) + "c.txt", awaitToastAfter(text(R.string.download_file_toast) + "c.txt"));
  }

  @Test
  public void downloadRequestSavesPayloadOrRefusesEscapingName() throws Exception {
    // A file with older contents is written first to prove that a download overwrites it instead
    // of picking a new name.
    File existing = new File(downloads, "plain.txt");
    downloads.mkdirs();
    Files.write(existing.toPath(), "old contents".getBytes(StandardCharsets.UTF_8));
    // A null notifier makes the task report its result as a toast, which run() returns.
    assertEquals(text(R.string.download_finished_toast) + "plain.txt", run(new DownloadRequest("plain.txt", "hello", false), null));
    assertEquals("hello", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));

    // The true flag marks the payload as Base64, so the saved bytes must equal BODY.
    run(new DownloadRequest("bytes.bin", "aGkA/wo=", true), null);
    assertArrayEquals(BODY, Files.readAllBytes(new File(downloads, "bytes.bin").toPath()));

    // A name leading out of the downloads folder fails with the name plus " Error", and nothing is
    // created in the parent folder.
    assertEquals(text(R.string.download_error_toast) + "../x Error", run(new DownloadRequest("../x", "hello", false), null));
    assertFalse(new File(downloads.getParentFile(), "x").exists());

    // With a notifier the task shows no toast, so the count must stay the same and the result
    // appears as the notification's content text.
    int toasts = ShadowToast.shownToastCount();
    run(new DownloadRequest("noted.txt", "hello", false), new DownloadNotifier(app));
    assertEquals(toasts, ShadowToast.shownToastCount());
    Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    assertEquals(text(R.string.download_finished_toast) + "noted.txt", shadowOf(notification).getContentText());
  }
}
