/*
 * Writes a payload carried in a DownloadRequest into a file in the public Downloads directory on a
 * background thread, then reports the outcome. doInBackground runs saveFile, which checks the
 * target path, removes any old file and streams the data through writeData. onPostExecute passes
 * saveFile's result to showResult, which turns it into a message through DownloadUtils.showMessage
 * and the DownloadNotifier.
 */
package net.cyvolor.iam.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.cyvolor.iam.extension.emulation.bridge.command.download.DownloadRequest;
import net.cyvolor.iam.util.notification.DownloadNotifier;

import org.xwalk.core.R;

public class DownloadTask extends AsyncTask<String, String, String> {

    private String data;
    private String fileName;
    private Boolean base64;
    private Context context;
    private DownloadNotifier listener;

    protected String doInBackground(String... params) {
        return saveFile(params);
    }

    protected void onPostExecute(String result) {
        showResult(result);
    }

    public DownloadTask(final DownloadRequest downloadRequest, final Context context, final DownloadNotifier downloaderNotifier) {
        fileName = downloadRequest.getFileName();
        base64 = downloadRequest.isBase64();
        data = downloadRequest.getData();
        this.context = context;
        listener = downloaderNotifier;
    }

    // Returns null on success, otherwise an error code handled by showResult
    protected String saveFile(String... params) {
        String result = null;

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        // A name that resolves outside Downloads, such as one containing ../, is rejected before
        // anything on disk is touched.
        if (!isInsideDirectory(dir, file)) {
            return "Error";
        }
        // An existing file of the same name is deleted first; if deletion fails the old file stays
        // and nothing is written.
        if (file.exists()) {
            boolean success = file.delete();
            if (!success) {
                return "CannotDeleteExistingFile";
            }
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            writeData(os);
        } catch (IOException ex) {
            Log.e("DownloadAnchorE", "Error closing file stream", ex);
            result = "ErrorWritingToFile";
        } catch (Throwable th) {
            Log.e("DownloadAnchorE", "General error downloading file", th);
            result = "Error";
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e("DownloadAnchorE", "Error closing output file stream", e);
                }
            }
        }
        return result;
    }

    // Writes the request's payload; FileDownloadTask writes a URL's body instead.
    protected void writeData(OutputStream os) throws IOException {
        if (base64) {
            // With the base64 flag set the data is decoded before writing; otherwise the string's
            // bytes are written in the platform's default charset.
            os.write(Base64.decode(data, Base64.DEFAULT));
        } else {
            os.write(data.getBytes());
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Canonical paths resolve .. and symbolic links before the comparison. Appending the
            // separator keeps a sibling from passing: for /sdcard/Download the prefix becomes
            // /sdcard/Download/, which /sdcard/Download2/a.txt does not start with.
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            Log.e("DownloadAnchorE", "Error resolving file path", e);
            return false;
        }
    }
    
    /**
     * A null reason means success. The two known codes get their own messages, and any other code,
     * such as Error, is appended to the generic error text after the file name.
     */
    protected void showResult(final String reason) {
        if (reason == null) {
            DownloadUtils.showMessage(listener, context, context.getString(R.string.download_finished_toast) + fileName);
        } else {
            switch (reason) {
                case "ErrorWritingToFile":
                    DownloadUtils.showMessage(listener, context, context.getString(net.intermedia.appid.R.string.download_error_writing_file_toast) + fileName);
                    break;
                case "CannotDeleteExistingFile":
                    DownloadUtils.showMessage(listener, context, context.getString(net.intermedia.appid.R.string.download_cannot_delete_existing_file_toast) + fileName);
                    break;
                default:
                    DownloadUtils.showMessage(listener, context, context.getString(net.intermedia.appid.R.string.download_error_toast) + fileName + " " + reason);
                    break;
            }
        }
    }
}
