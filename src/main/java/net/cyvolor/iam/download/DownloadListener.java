/*
 * Handles downloads started in the Crosswalk web view. It picks a file name from the
 * Content-Disposition header if present, or else from the URL, then checks write permission and
 * URL type. It tells the user through DownloadUtils.showMessage or a toast, and hands acceptable
 * downloads to FileDownloadTask, which runs asynchronously.
 */
package net.cyvolor.iam.download;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.intermedia.appid.R;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.xwalk.core.XWalkDownloadListener;

public class DownloadListener extends XWalkDownloadListener {

    private static final String tag = DownloadListener.class.getSimpleName();
    private final Context context;

    public DownloadListener(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        Log.i(tag, String.format("url = %s\n userAgent = %s\n contentDisposition = %s\n mimetype = %s\n contentLength = %d", url, userAgent, contentDisposition, mimetype, contentLength));

        String fileName = DownloadUtils.getFileNameFromUrl(url);

        // A filename given in the Content-Disposition header wins over the one taken from the URL
        if (contentDisposition != null && contentDisposition.toLowerCase().contains("filename")) {
            BasicHeader header = new BasicHeader("content-disposition", contentDisposition);
            HeaderElement[] headerElements = header.getElements();
            NameValuePair filename = null;
            // Only the first header element is searched; for example attachment;
            // filename="report.pdf" yields report.pdf, while a header with no filename parameter
            // leaves the URL-derived name in place.
            if (headerElements.length > 0) {
                filename = headerElements[0].getParameterByName("filename");
            }
            if (filename != null) {
                fileName = filename.getValue();
            }
        }

        // Without write permission nothing else is checked and only a message is shown.
        if (DownloadUtils.hasWritePermission(context)) {
            // URLs starting with blob or data, in any letter case, are refused with a toast and
            // never passed to FileDownloadTask.
            if (url.toLowerCase().startsWith("blob") || url.toLowerCase().startsWith("data")) {
                final String msg = "Standard Android downloader cannot download URL of type ";

                Log.e(tag, msg + url);
                Toast.makeText(context, context.getString(R.string.download_cannot_download_toast), Toast.LENGTH_SHORT).show();
            } else {
                // A null or empty name, from both the header and the URL, stops the download
                // before any task starts.
                if (fileName == null || fileName.isEmpty()) {
                    Log.e(tag, "Standard Android downloader cannot establish filename from download URL " + url);
                    DownloadUtils.showMessage(null, context, context.getString(R.string.download_missing_filename_toast));
                } else {
                    DownloadUtils.showMessage(null, context, context.getString(R.string.download_file_toast) + fileName);

                    new FileDownloadTask(fileName, url, userAgent, context).execute();
                }
            }
        } else {
            DownloadUtils.showMessage(null, context, context.getString(R.string.download_missing_write_permission_toast));
        }
    }
}
